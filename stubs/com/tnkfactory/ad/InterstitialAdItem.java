package com.tnkfactory.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for the ad SDK's interstitial. load() answers later on the main looper, as a network
 * reply would; show() puts up a plain full-screen placeholder. Closing it once VIDEO_LENGTH_MS
 * has passed counts as a watched video; the close type is 1 after a click, else 0.
 */
public class InterstitialAdItem implements AdItem {
    public static final long VIDEO_LENGTH_MS = 3000;

    private final Activity activity;
    private final String placementId;
    private final AdListener listener;
    private boolean loaded = false;

    public InterstitialAdItem(Activity activity, String placementId, AdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void setValue(String key, String value) {
        Logger.d("item " + placementId + " setValue " + key + " = " + value);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(InterstitialAdItem.this, new AdError("placement id is empty"));
                } else {
                    loaded = true;
                    listener.onLoad(InterstitialAdItem.this);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        final long shownAt = SystemClock.uptimeMillis();
        final boolean[] clicked = {false};
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.rgb(30, 70, 150));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked[0] = true;
                listener.onClick(InterstitialAdItem.this);
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                boolean watched = SystemClock.uptimeMillis() - shownAt >= VIDEO_LENGTH_MS;
                listener.onVideoCompletion(InterstitialAdItem.this, watched ? AdListener.VIDEO_VERIFY_SUCCESS_SELF : 0);
                listener.onClose(InterstitialAdItem.this, clicked[0] ? 1 : 0);
            }
        });
        dialog.show();
        listener.onShow(this);
    }
}
