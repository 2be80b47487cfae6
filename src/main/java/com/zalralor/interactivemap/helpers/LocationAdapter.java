package com.zalralor.interactivemap.helpers;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener with empty bodies: subclasses override what they need.
 */
public class LocationAdapter implements LocationListener {

	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
