package com.tnkfactory.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner: a plain solid view of banner height. load() answers later on
 * the main looper, as a network reply would. With no listener set, events go nowhere.
 */
public class BannerAdView extends View implements AdItem {
    private final String placementId;
    private AdListener listener = new AdListener() {
    };

    public BannerAdView(Activity activity, String placementId) {
        super(activity);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(230, 140, 20));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(BannerAdView.this);
            }
        });
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void setValue(String key, String value) {
        Logger.d("banner " + placementId + " setValue " + key + " = " + value);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(BannerAdView.this, new AdError("placement id is empty"));
                } else {
                    listener.onLoad(BannerAdView.this);
                    listener.onShow(BannerAdView.this);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
