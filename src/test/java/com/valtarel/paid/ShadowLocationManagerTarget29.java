package com.valtarel.paid;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * LocationManager as an app that targets SDK 29 (as this one does, manifest) sees it: GPS status
 * listeners are still accepted. Robolectric's shadow refuses them on every host above API 30,
 * whatever the app's target, which would stop the map screen's boat overlay from being built.
 */
@Implements(LocationManager.class)
public class ShadowLocationManagerTarget29 extends ShadowLocationManager {

    /** The GPS status listeners added and not removed since. */
    public final java.util.Set<GpsStatus.Listener> gpsStatusListeners = new java.util.HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
