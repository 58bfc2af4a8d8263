package com.valtarel.util;

import android.location.LocationManager;

import org.osmdroid.LocationListenerProxy;

/**
 * Location listener proxy of the app: osmdroid's LocationListenerProxy (registers one listener
 * on every enabled provider, GPS first).
 */
public class mLocationListenerProxy extends LocationListenerProxy {

    public mLocationListenerProxy(LocationManager locationManager) {
        super(locationManager);
    }
}
