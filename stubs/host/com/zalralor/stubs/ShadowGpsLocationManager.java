package com.zalralor.stubs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device's GPS status (host only, named in robolectric.properties): Robolectric's
 * location manager refuses GPS status listeners above API 30, a device targeting 30 keeps them.
 * This shadow keeps them, so the map's LocationHelper can register its listener; locations and
 * providers are Robolectric's own (simulateLocation, setProviderEnabled).
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> gpsStatusListeners = new CopyOnWriteArrayList<GpsStatus.Listener>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    /** The listeners this shadow keeps, for the host to send GPS status events to. */
    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return gpsStatusListeners;
    }
}
