/*
 * Bridges Unity script calls to an Android ad SDK. Each ad entry point queues its work on the
 * current Unity activity's UI thread, creates an interstitial item or banner view, and stores it
 * in a static map keyed by placement id so later show or remove calls can find it. Listeners
 * forward SDK callbacks to a named Unity GameObject through UnitySendMessage, and on load they
 * copy the shared custom-data map onto the loaded item. Banner placement combines a gravity chosen
 * from a numeric position with display-cutout safe insets. An interstitial must be prepared and
 * finish loading before showInterstitialAd has any effect.
 */
package com.tnkfactory.ad.unity;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.tnkfactory.ad.AdConfiguration;
import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.BannerAdView;
import com.tnkfactory.ad.InterstitialAdItem;
import com.tnkfactory.ad.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class TnkPubUnityPlugin {
    /**
     * Keyed by placement id. Preparing the same id again replaces the earlier item, so a show call
     * uses the newest one. In the shown code it is only read or written inside UI-thread
     * runnables.
     */
    private static HashMap<String, InterstitialAdItem> interstitialAdMap = new HashMap<>();
    /**
     * An entry means a banner view for that id is attached to the activity content. Repeat show
     * calls are ignored until removeBannerAd deletes the entry.
     */
    private static HashMap<String, BannerAdView> bannerAdMap = new HashMap<>();
    /**
     * Key/value pairs copied onto an item when its listener receives onLoad. Because updates are
     * queued on the UI thread, they keep their order relative to the prepare and show calls.
     */
    private static HashMap<String, String> customDataMap = new HashMap<>();


      /*
    ===========================================================================================================================================================
                                                                               set (public)
    ===========================================================================================================================================================
    COPPA 설정
    */
    public static void setCOPPA(boolean isCOPPA) {
        Logger.d("plugin setCOPPA() isCOPPA = " + isCOPPA);

        // Runs on the caller's thread and uses whichever activity is current at that moment,
        // unlike the ad methods below, which post to the UI thread.
        AdConfiguration.setCOPPA(UnityPlayer.currentActivity, isCOPPA);
    }
    /*
    GDPR 설정
    */
    public static void setGDPR(boolean isGDPR) {
        Logger.d("plugin setGDPR() isGDPR = " + isGDPR);

        AdConfiguration.setGDPRConsent(UnityPlayer.currentActivity, isGDPR);
    }


    /*
    ===========================================================================================================================================================
                                                                             Interstitial (public)
    ===========================================================================================================================================================
    전면광고 준비
    */
    public static void prepareInterstitialAd(final String placementId) {
        // Creating the item and updating the map both happen on the UI thread, so the map is only
        // touched from that one thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("plugin prepareInterstitalAd() placementId = "+placementId);

                // Without a handler name the listener still applies custom data on load, but it
                // sends nothing back to Unity.
                InterstitialAdItem interstitialAdItem = new InterstitialAdItem(UnityPlayer.currentActivity, placementId, new UnityTnkPubAdListener());
                interstitialAdItem.load();

                // Stored before loading completes. If showInterstitialAd runs too early, the
                // isLoaded check makes it do nothing, and nothing retries the show.
                interstitialAdMap.put(placementId, interstitialAdItem);
            }
        });

    }

    /*
    전면광고 준비 (AdListener bind)
    */
    public static void prepareInterstitialAd(final String placementId, final String handlerName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("plugin prepareInterstitalAd() placementId = "+placementId+", handlerName = "+handlerName);

                // handlerName is the Unity GameObject that receives the ...Binding callbacks for
                // this item.
                InterstitialAdItem interstitialAdItem = new InterstitialAdItem(UnityPlayer.currentActivity, placementId, new UnityTnkPubAdListener(handlerName));
                interstitialAdItem.load();

                interstitialAdMap.put(placementId, interstitialAdItem);
            }
        });
    }

    /*
    전면광고 노출
    */
    public static void showInterstitialAd(final String placementId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("plugin showInterstitialAd() placementId = "+placementId);

                // An unknown id or an item that is still loading is skipped silently, and Unity
                // gets no message about it.
                if (interstitialAdMap.containsKey(placementId)) {
                    InterstitialAdItem interstitialAdItem = interstitialAdMap.get(placementId);
                    if (interstitialAdItem != null && interstitialAdItem.isLoaded()) {
                        interstitialAdItem.show();
                    }
                }
            }
        });

    }





    /*
    ===========================================================================================================================================================
                                                                            Banner Ad (public)
    ===========================================================================================================================================================
    배너광고 노출
    */
    public static void showBannerAd(final String placementId,final int position) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("plugin showBannerAd() placementId = "+placementId+", position = "+position);

                // A second call with the same id does nothing, even with a different position. To
                // move a banner, remove it and then show it again.
                if (!bannerAdMap.containsKey(placementId)) {
                    BannerAdView bannerAd = new BannerAdView(UnityPlayer.currentActivity, placementId);
                    // An invalid position makes getLayoutGravityForPosition throw inside this
                    // UI-thread runnable, so the view is never added, loaded or stored.
                    UnityPlayer.currentActivity.addContentView(bannerAd, getLayoutParams(position));
                    bannerAd.load();

                    bannerAdMap.put(placementId, bannerAd);
                }
            }
        });

    }

    /*
    배너광고 노출 (AdListener bind)
    */
    public static void showBannerAd(final String placementId,final int position,final String handlerName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("plugin showBannerAd() placementId = "+placementId+", position = "+position+", handlerName = "+handlerName);

                if (!bannerAdMap.containsKey(placementId)) {
                    BannerAdView bannerAd = new BannerAdView(UnityPlayer.currentActivity, placementId);
                    // The listener is attached before load so it receives the callbacks from the
                    // load that follows.
                    bannerAd.setListener(new UnityTnkPubAdListener(handlerName));
                    UnityPlayer.currentActivity.addContentView(bannerAd, getLayoutParams(position));
                    bannerAd.load();

                    bannerAdMap.put(placementId, bannerAd);
                }
            }
        });
    }

    /*
    배너광고 제거
    */
    public static void removeBannerAd(final String placementId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("plugin removeBannerAd() placementId = "+placementId);
                // Detaching the view and dropping the entry lets a later showBannerAd with the
                // same id build a new banner.
                if (bannerAdMap.containsKey(placementId)) {
                    BannerAdView bannerAd = bannerAdMap.get(placementId);
                    ((ViewGroup)bannerAd.getParent()).removeView(bannerAd);

                    bannerAdMap.remove(placementId);
                }
            }
        });
    }

      /*
    ===========================================================================================================================================================
                                                                        Custom Data (public)
    ===========================================================================================================================================================
    Custom Data 정보 설정
    */
    public static void setCustomData(final String key, final String value) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A later value for the same key overwrites the earlier one. Items that already
                // loaded keep the values copied at their own onLoad.
                customDataMap.put(key, value);
            }
        });
    }

    /*
    Custom Data 항목 삭제
    */
    public static void deleteCustomData(final String key) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Affects only items whose onLoad comes after this runnable runs.
                customDataMap.remove(key);
            }
        });
    }

    /*
    Custom Data 삭제
    */
    public static void clearCustomData() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaves no custom data for later loads. Items already loaded are untouched.
                customDataMap.clear();
            }
        });
    }




    private static FrameLayout.LayoutParams getLayoutParams(int position) {
        // The banner fills the parent's width and wraps its own height, and the gravity then
        // places it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.gravity = getLayoutGravityForPosition(position);

        Insets insets = getSafeInsets();

        // position 0 = top
        if (position == 0) {
            params.topMargin = insets.top;
        }
        // The top margin applies only to position 0, but the left, right and bottom margins apply
        // to every position. For example, insets of top 80 and bottom 40 give position 0 topMargin
        // 80 and bottomMargin 40, and give position 1 topMargin 0 and bottomMargin 40.
        params.leftMargin = insets.left;
        params.rightMargin = insets.right;
        params.bottomMargin = insets.bottom;

        return params;
    }

    private static Insets getSafeInsets() {
        Insets insets = new Insets();
        // DisplayCutout needs API 28 (P). Below that, and at each early return below, the result
        // stays all zeros, which means no margins.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return insets;
        }

        Activity activity = UnityPlayer.currentActivity;
        Window window = activity.getWindow();
        if (window == null) {
            return insets;
        }
        // getRootWindowInsets returns null while the decor view is not attached to a window.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return insets;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return insets;
        }

        // These are the cutout's safe insets in pixels, not the general system-bar insets.
        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.right = displayCutout.getSafeInsetRight();
        insets.bottom = displayCutout.getSafeInsetBottom();

        return insets;
    }

    /**
     * Mutable holder whose fields start at zero, so a partly failed lookup still yields usable
     * margins.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    // position: 0 = top, 1 = bottom, 2 = center
    private static int getLayoutGravityForPosition(int position)
    {
        // Position 2 centers the banner on both axes. Any value other than 0, 1 or 2 throws
        // IllegalArgumentException.
        switch (position)
        {
            case 0:
                return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            case 1:
                return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            case 2:
                return Gravity.CENTER;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
    }

    private static class UnityTnkPubAdListener extends AdListener {
        /**
         * When null, every callback only logs. Otherwise it names the Unity GameObject that
         * receives the messages.
         */
        protected String handler = null;
        public UnityTnkPubAdListener() {
        }
        public UnityTnkPubAdListener(String handler) {
            this.handler = handler;
        }

        @Override
        public void onError(AdItem adItem, AdError adError) {
            String errMessage = adError.getMessage();
            Logger.d("plugin TnkPubAdListener.onError() errMessage = "+errMessage);

            if (handler != null) {
                // The SDK's error message is passed through unchanged as the string argument.
                sendUnityMessage(handler, "onFailureBinding", errMessage);
            }
        }

        @Override
        public void onLoad(AdItem adItem) {
            Logger.d( "plugin TnkPubAdListener.onLoad() ");

            // The custom data is applied here, at load time, so only keys present when onLoad runs
            // reach this item.
            for (Map.Entry<String, String> entry : customDataMap.entrySet()) {
                adItem.setValue(entry.getKey(), entry.getValue());
            }

            if (handler != null) {
                // Sends the placement id so one Unity handler can tell apart several placements
                // that share it.
                sendUnityMessage(handler, "onLoadBinding", adItem.getPlacementId());
            }
        }

        @Override
        public void onShow(AdItem adItem) {
            Logger.d( "plugin TnkPubAdListener.onShow() ");
            if (handler != null) {
                sendUnityMessage(handler, "onShowBinding", "");
            }
        }

        @Override
        public void onClick(AdItem adItem) {
            Logger.d( "plugin TnkPubAdListener.onClick() ");
            if (handler != null) {
                sendUnityMessage(handler, "onClickBinding", "");
            }
        }

        @Override
        public void onClose(AdItem adItem, int adType) {
            // UnitySendMessage takes only strings, so the numeric ad type is sent as its decimal
            // text.
            String typeStr = String.valueOf(adType);
            Logger.d( "plugin TnkPubAdListener.onClose()  typeStr = "+typeStr);

            if (handler != null) {
                sendUnityMessage(handler, "onCloseBinding", typeStr);
            }
        }

        @Override
        public void onVideoCompletion(AdItem adItem, int verifyCode) {

            Logger.d( "plugin TnkPubAdListener.onVideoCompleted() verifyCode = "+verifyCode);

            // Codes at or above VIDEO_VERIFY_SUCCESS_SELF, a constant inherited from AdListener,
            // count as completed and are sent as "Y". Lower codes are sent as "N".
            boolean isVideoCompletion = verifyCode >= VIDEO_VERIFY_SUCCESS_SELF;

            if (handler != null) {
                sendUnityMessage(handler, "onVideoCompletedBinding", isVideoCompletion ? "Y" : "N");
            }
        }
    }

    private static void sendUnityMessage(String gameObject, String method, String value) {
        try {
            // Exceptions are caught and logged so a failed delivery does not propagate out of the
            // SDK callback that called it.
            UnityPlayer.UnitySendMessage(gameObject, method, value);
        } catch (Exception e) {
            Logger.e("sendUnityMessage error (" + gameObject + "," + method + "," + value + ") " + e.getMessage());
        }
    }


}
