package com.belvalix.wallpaper.color;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrilor.view.plugplay.InterstitialAd;
import com.elrilor.view.plugplay.errors.AdException;

/**
 * Keeps the ad type and the one interstitial that RedAppWallpaper and RedDialog show. Failed loads
 * are counted in the app's preferences file, which both screens check before loading or showing.
 */
public class AdManager {
    private static String adType;
    private static InterstitialAd interstitial;

    /**
     * Readies a new launch: an ad left from an earlier one is dropped.
     */
    public static void prepare() {
        destroy();
    }

    public static void setAdType(String type) {
        adType = type;
    }

    public static void loadAd(String key, Activity activity) {
        destroy();
        interstitial = new InterstitialAd(activity, adType, key);
        try {
            interstitial.load();
        } catch (AdException e) {
            Log.e("AdManager", "Failed to load ad: " + e.getMessage());
            interstitial = null;
            SharedPreferences prefs = preferences(activity);
            prefs.edit().putLong("adAttemptCount", prefs.getLong("adAttemptCount", 0) + 1).apply();
        }
    }

    public static long getAttemptCount(Context context) {
        return preferences(context).getLong("adAttemptCount", 0);
    }

    public static boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    /**
     * An interstitial is shown once: the network reports none loaded afterwards.
     */
    public static void showAd() {
        interstitial.show();
    }

    public static void destroy() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_versionCode), Context.MODE_PRIVATE);
    }
}
