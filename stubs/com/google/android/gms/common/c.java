// Stand-in for Google Play services availability (a device's service), under the short name the
// app calls: the stand-in device has the services.
package com.google.android.gms.common;

import android.content.Context;

public class c {
    private static final c instance = new c();

    public static c tV() {
        return instance;
    }

    /** 0: available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
