// Stand-in for the ad network (an ad service, not rebuilt here): a plain interstitial that loads
// for an ad type and a key, and logs when it is shown.
package com.elrilor.view.plugplay;

import android.content.Context;
import android.util.Log;

import com.elrilor.view.plugplay.errors.AdException;

public class InterstitialAd {
    private final Context context;
    private final String adType;
    private final String key;
    private boolean loaded;

    public InterstitialAd(Context context, String adType, String key) {
        this.context = context;
        this.adType = adType;
        this.key = key;
    }

    public void load() throws AdException {
        if (key == null || key.isEmpty()) {
            throw new AdException("No ad key");
        }
        if (adType == null || adType.isEmpty()) {
            throw new AdException("No ad type");
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", adType + " ad " + key + " shown over " + context.getPackageName());
        loaded = false;
    }

    public void destroy() {
        loaded = false;
    }
}
