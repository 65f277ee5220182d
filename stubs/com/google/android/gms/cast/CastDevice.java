/*
 * Stand-in for Google Play services' CastDevice (play-services-cast, not served): the device
 * behind a route, read from the route's extras.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    public static final String EXTRA_FRIENDLY_NAME = "com.google.android.gms.cast.EXTRA_FRIENDLY_NAME";

    private final String _friendlyName;

    private CastDevice(String friendlyName) {
        _friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : new CastDevice(extras.getString(EXTRA_FRIENDLY_NAME, ""));
    }

    public String getFriendlyName() {
        return _friendlyName;
    }
}
