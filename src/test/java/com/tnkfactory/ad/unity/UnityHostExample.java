/*
 * Runs one session as a game would. It sets the privacy flags and custom data, plays a clicked and
 * fully watched interstitial, shows and removes a banner, and ends with a load that fails on an
 * empty placement id.
 */
package com.tnkfactory.ad.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Does the Unity game's part: calls the plugin as the game's scripts would and prints the log, so
 * the messages that reach Unity can be read off the run. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playAsUnity() {
        // Sends Robolectric's captured log, both the Unity messages and the AdSdk setValue lines,
        // to standard output.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        TnkPubUnityPlugin.setCOPPA(true);
        TnkPubUnityPlugin.setGDPR(false);
        TnkPubUnityPlugin.setCustomData("user", "player1");

        TnkPubUnityPlugin.prepareInterstitialAd("interstitial_main", "AdHandler");
        // Lets the posted load answer arrive; before this the show below would put up nothing.
        shadowOf(Looper.getMainLooper()).idle();
        TnkPubUnityPlugin.showInterstitialAd("interstitial_main");
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Four seconds exceeds the stub's 3000 ms video length, so the dismiss reports a watched
        // video, and the click makes the close type 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        TnkPubUnityPlugin.showBannerAd("banner_main", 1, "BannerHandler");
        // Delivers the banner's load and show before the banner is removed.
        shadowOf(Looper.getMainLooper()).idle();
        TnkPubUnityPlugin.removeBannerAd("banner_main");

        // An empty placement id makes the load fail, so AdHandler receives onFailureBinding.
        TnkPubUnityPlugin.prepareInterstitialAd("", "AdHandler");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
