// Stand-in for Google Play services availability (a device's service), under the names the app
// calls: the stand-in device has the services.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** 0: available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
