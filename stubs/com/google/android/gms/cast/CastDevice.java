/*
 * Stand-in for Google Play services' CastDevice (play-services-cast, not served): the device
 * behind a route, read from the route's extras.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    private CastDevice() {
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : new CastDevice();
    }
}
