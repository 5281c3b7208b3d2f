package com.tnkfactory.ad;

/**
 * Stand-in for the ad SDK's listener: each event does nothing unless overridden. A verify code
 * below VIDEO_VERIFY_SUCCESS_SELF means the video was not watched through.
 */
public abstract class AdListener {
    public static final int VIDEO_VERIFY_SUCCESS_SELF = 1;

    public void onError(AdItem adItem, AdError adError) {
    }

    public void onLoad(AdItem adItem) {
    }

    public void onShow(AdItem adItem) {
    }

    public void onClick(AdItem adItem) {
    }

    public void onClose(AdItem adItem, int adType) {
    }

    public void onVideoCompletion(AdItem adItem, int verifyCode) {
    }
}
