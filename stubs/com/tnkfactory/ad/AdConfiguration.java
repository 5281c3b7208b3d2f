package com.tnkfactory.ad;

import android.content.Context;

/**
 * Stand-in for the ad SDK's settings: the privacy flags are stored in the app's SharedPreferences.
 */
public class AdConfiguration {
    public static final String PREFERENCES = "ad_configuration";

    public static void setCOPPA(Context context, boolean isCOPPA) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("coppa", isCOPPA).apply();
    }

    public static void setGDPRConsent(Context context, boolean isGDPR) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("gdpr_consent", isGDPR).apply();
    }
}
