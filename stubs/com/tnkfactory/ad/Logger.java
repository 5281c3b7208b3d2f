package com.tnkfactory.ad;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger: writes to Android's log under one tag.
 */
public class Logger {
    private static final String TAG = "AdSdk";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
