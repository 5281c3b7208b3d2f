/*
 * Drives TnkPubUnityPlugin's static entry points against the stub ad SDK and checks the results in
 * two ways. The first is the messages sent toward Unity, which the UnityPlayer stub writes to the
 * log under the tag "Unity". The second is the state left behind, such as SharedPreferences,
 * dialogs and the children of the content frame. Stub loads answer on the main looper, so each
 * test idles it before checking anything a load produces. setUp gives every test a fresh activity
 * and points UnityPlayer.currentActivity at it before any plugin call.
 */
package com.tnkfactory.ad.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.InsetsState;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.FrameLayout;

import com.tnkfactory.ad.AdConfiguration;
import com.tnkfactory.ad.InterstitialAdItem;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calls the plugin as the game does and checks what reaches Unity. The plugin's maps are static
 * and outlive each test, so every test uses its own placement ids.
 */
@RunWith(RobolectricTestRunner.class)
public class TnkPubUnityPluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This static field outlives a test, so it is overwritten each time to keep the previous
        // test's activity out of use.
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Runs every task queued on the paused main looper, which is where the stub load() posts its
     * answer; without it no load or failure would reach Unity.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects, in log order, the messages under the tag that contain the given text; an empty
     * string matches every message for that tag.
     */
    private static List<String> logs(String tag, String containing) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(containing)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void privacyFlagsAreStoredAndChanged() {
        SharedPreferences preferences = activity.getSharedPreferences(AdConfiguration.PREFERENCES, Context.MODE_PRIVATE);
        TnkPubUnityPlugin.setCOPPA(true);
        TnkPubUnityPlugin.setGDPR(false);
        // Each default is the opposite of the expected value, so a check fails if its key was
        // never written.
        assertTrue(preferences.getBoolean("coppa", false));
        assertFalse(preferences.getBoolean("gdpr_consent", true));

        TnkPubUnityPlugin.setCOPPA(false);
        TnkPubUnityPlugin.setGDPR(true);
        assertFalse(preferences.getBoolean("coppa", true));
        assertTrue(preferences.getBoolean("gdpr_consent", false));
    }

    @Test
    public void interstitialSendsItsEventsToTheLatestHandler() {
        // Two prepares on one placement: each load reports to the handler named in its own call,
        // but every later event for the placement goes only to the latest handler, H.
        TnkPubUnityPlugin.prepareInterstitialAd("full", "Old");
        TnkPubUnityPlugin.prepareInterstitialAd("full", "H");
        idle();
        TnkPubUnityPlugin.showInterstitialAd("full");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Advances the clock by exactly VIDEO_LENGTH_MS, so the stub's elapsed >= 3000 check on
        // dismiss holds and the video is reported as Y.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAdItem.VIDEO_LENGTH_MS));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // Shown again without a new prepare and dismissed at once with no click, so 0 ms elapsed
        // gives N and close type 0.
        TnkPubUnityPlugin.showInterstitialAd("full");
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        assertEquals(Arrays.asList("Old.onLoadBinding(full)", "H.onLoadBinding(full)",
                "H.onShowBinding()", "H.onClickBinding()", "H.onVideoCompletedBinding(Y)", "H.onCloseBinding(1)",
                "H.onShowBinding()", "H.onVideoCompletedBinding(N)", "H.onCloseBinding(0)"), logs("Unity", ""));
    }

    @Test
    public void interstitialShowsNothingUnlessLoadedAndReportsFailure() {
        // The three cases are an id never prepared, one prepared without a handler, and one shown
        // before idle() lets its load finish; none of them may open a dialog.
        TnkPubUnityPlugin.showInterstitialAd("never");
        TnkPubUnityPlugin.prepareInterstitialAd("quiet");
        TnkPubUnityPlugin.showInterstitialAd("quiet");
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Only H's failure is logged, which also shows that the handler-less "quiet" load sent
        // nothing to Unity.
        TnkPubUnityPlugin.prepareInterstitialAd("", "H");
        idle();
        assertEquals(Arrays.asList("H.onFailureBinding(placement id is empty)"), logs("Unity", ""));
    }

    @Test
    public void bannerIsAddedOnceAtItsPositionUntilRemoved() {
        // A display cutout of 80 px at the top and 40 px at the bottom.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Copies the window's current insets state and pushes it back with the cutout set, then
        // idles so the new insets are dispatched before any banner is placed.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 40), null, null, null, null));
        root.getInsetsController().onStateChanged(state);
        idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        int[] gravities = {Gravity.CENTER_HORIZONTAL | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Gravity.CENTER};
        // Positions 0, 1 and 2 map to top, bottom and centre, each centred horizontally, and each
        // new banner becomes the next child of content. Only the top banner takes the 80 px top
        // margin, while all three take the 40 px bottom margin.
        for (int position = 0; position < 3; position++) {
            TnkPubUnityPlugin.showBannerAd("banner" + position, position, "H");
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(position).getLayoutParams();
            assertEquals(gravities[position], params.gravity);
            assertEquals(position == 0 ? 80 : 0, params.topMargin);
            assertEquals(40, params.bottomMargin);
        }
        // Re-showing banner0 at another position adds no view. The idle here delivers the loads
        // queued by the loop, including H's for banner0.
        TnkPubUnityPlugin.showBannerAd("banner0", 1);
        idle();
        assertEquals(3, content.getChildCount());
        assertTrue(logs("Unity", "").contains("H.onLoadBinding(banner0)"));

        // Removal takes the view out at once, without idling, and frees the id so banner0 can be
        // added again.
        TnkPubUnityPlugin.removeBannerAd("banner0");
        assertEquals(2, content.getChildCount());
        TnkPubUnityPlugin.showBannerAd("banner0", 0);
        assertEquals(3, content.getChildCount());

        // Position 3 is outside 0 to 2 and throws. Showing the same id right after succeeds, so
        // the rejected call left no banner behind under that id.
        assertThrows(IllegalArgumentException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                TnkPubUnityPlugin.showBannerAd("wrong", 3);
            }
        });
        TnkPubUnityPlugin.showBannerAd("wrong", 2);
        assertEquals(4, content.getChildCount());
    }

    @Test
    public void customDataIsCopiedIntoEachItemAtLoad() {
        // Each load takes the custom data as it stands at that moment. data1 gets a and b, data2
        // gets only b after a is deleted, and data3 gets nothing after the clear. The stub items
        // log each setValue under AdSdk, in the order compared below.
        TnkPubUnityPlugin.setCustomData("a", "1");
        TnkPubUnityPlugin.setCustomData("b", "2");
        TnkPubUnityPlugin.prepareInterstitialAd("data1");
        idle();
        TnkPubUnityPlugin.deleteCustomData("a");
        TnkPubUnityPlugin.prepareInterstitialAd("data2");
        idle();
        TnkPubUnityPlugin.clearCustomData();
        TnkPubUnityPlugin.prepareInterstitialAd("data3");
        idle();

        assertEquals(Arrays.asList("item data1 setValue a = 1", "item data1 setValue b = 2", "item data2 setValue b = 2"),
                logs("AdSdk", "setValue"));
    }
}
