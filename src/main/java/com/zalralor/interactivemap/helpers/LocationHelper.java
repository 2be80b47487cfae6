/*
 * Keeps one static location session that turns device fixes into map coordinates and drives the
 * location arrow and the HUD buttons. initialize stores the LocationManager, the map and its
 * geographic bounds and registers a GPS status listener. startLocationUpdates then requests
 * fine-accuracy updates; each fix passes through isBetterLocation into updateGeoCoordinates and
 * convertCoordinates. Two background threads watch the session, one waiting for a first fix and
 * one polling the fix and out-of-bounds flags, and either can end it through stopLocationUpdates,
 * with toasts posted to the main looper. All state is static and shared between these threads and
 * the listener callbacks, so initialize must run before updates start or coordinates are
 * converted.
 */
package com.zalralor.interactivemap.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.zalralor.interactivemap.AbstractInteractiveMap;
import com.zalralor.interactivemap.R;
import com.zalralor.interactivemap.managers.LocationArrowManager;
import com.zalralor.interactivemap.objects.HUDObject;
import com.zalralor.interactivemap.views.MapView;

/**
 * A lightweight wrapper for handing your GPS location data to the interactive map
 * 
 */
public class LocationHelper {

	public static final String TAG = LocationHelper.class.getName();

	/**
	 * Milliseconds (120000), compared against differences of Location.getTime values in
	 * isBetterLocation.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * True between a successful startLocationUpdates and stopLocationUpdates or destroy;
	 * setGPSButton reads it so a newly set button matches the session.
	 */
	private static boolean updatingLocation = false;
	/**
	 * Written only by convertCoordinates when isUser is true; the GPS timeout thread ends the
	 * session as soon as it becomes true.
	 */
	private static boolean locationOutOfBounds = false;
	/**
	 * Last accepted fix. Null means no fix yet in this session: the timer thread waits on it, and
	 * isBetterLocation accepts any fix against it.
	 */
	private static Location recentLocation = null;
	/**
	 * Each array is {latitude, longitude}, matching the order updateGeoCoordinates builds from a
	 * Location.
	 */
	private static double[] topLeft, bottomRight;
	private static LocationManager myLocationManager;
	private static MyGPSListener myGPSListener = null;
	private static HUDObject gpsButton = null;
	private static HUDObject nearMeButton = null;
	private static Thread locationTimerThread = null;
	private static Thread gpsTimeoutThread = null;
	/**
	 * Elapsed-realtime stamp of the last accepted fix. Zero means none, which keeps
	 * satellite-status events from recomputing isGPSFix.
	 */
	private static long mLastLocationMillis = 0;
	private static Context context = null;
	private static double lat, lon = 0;
	private static AbstractInteractiveMap interactiveMap = null;

	private LocationHelper() {
	}

    
	/**
	 * Initialize the location helper with the given context, interactive map
	 * instance and the geolocation bounds of the map.
	 * 
	 * @param mContext
	 * @param mInteractiveMap
	 * @param mTopLeft
	 * @param mBottomRight
	 */
	public static void initialize(Context mContext, AbstractInteractiveMap mInteractiveMap, double[] mTopLeft, double[] mBottomRight) {
		// a second initialize replaces the listener rather than adding another
		if (myGPSListener != null)
			myLocationManager.removeGpsStatusListener(myGPSListener);
		myLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		context = mContext;
		interactiveMap = mInteractiveMap;
		myGPSListener = new MyGPSListener();
	    // The status listener lets MyGPSListener notice when accepted fixes stop arriving.
	    myLocationManager.addGpsStatusListener(myGPSListener);
		topLeft = mTopLeft;
		bottomRight = mBottomRight;
	}

	public static double getLon() {
		return lon;
	}

	public static double getLat() {
		return lat;
	}

	public static float[] convertCoordinates(double[] inCoords) {
		return convertCoordinates(inCoords, false);
	}

	/**
	 * If updates are already running, the new button is shown pressed at once so it reflects the
	 * session.
	 */
	public static void setGPSButton(HUDObject mGPSButton) {
		gpsButton = mGPSButton;
		if (updatingLocation)
			gpsButton.setClicked(true);
	}
	
	/**
	 * The near-me button starts hidden; the timer thread shows it once an in-bounds fix has
	 * arrived.
	 */
	public static void setNearMeButton(HUDObject mNearMeButton) {
		nearMeButton = mNearMeButton;
		nearMeButton.getImageButton().setVisibility(View.GONE);
	}
	
	public static HUDObject getNearMeButton() {
		return nearMeButton;
	}
	

	// Converts geolocation to map coordinates based on the supplied top-left
	// and bottom-right geolocation points
	public static float[] convertCoordinates(double[] inCoords, boolean isUser) {
		float coords[] = null;
		double diffXSupplied = Math.abs(topLeft[0] - bottomRight[0]);
		double diffYSupplied = Math.abs(topLeft[1] - bottomRight[1]);

		boolean latInBounds = false;
		boolean lonInBounds = false;

		// Bounds may be supplied in either order, so each axis tests inclusion between its two
		// values whichever is smaller; points on an edge count as inside.
		if (topLeft[0] < bottomRight[0]) {
			if (inCoords[0] >= topLeft[0] && inCoords[0] <= bottomRight[0])
				latInBounds = true;
		} else {
			if (inCoords[0] <= topLeft[0] && inCoords[0] >= bottomRight[0])
				latInBounds = true;
		}

		if (topLeft[1] < bottomRight[1]) {
			if (inCoords[1] >= topLeft[1] && inCoords[1] <= bottomRight[1])
				lonInBounds = true;
		} else {
			if (inCoords[1] <= topLeft[1] && inCoords[1] >= bottomRight[1])
				lonInBounds = true;
		}

		if (latInBounds && lonInBounds) {

			// Only the user's own position touches locationOutOfBounds, so converting other points
			// never affects the session.
			if (isUser)
				locationOutOfBounds = false;

			double diffX = Math.abs(topLeft[0] - inCoords[0]);
			double diffY = Math.abs(topLeft[1] - inCoords[1]);

			float worldSize[] = { MapView.WORLD_SIZE_X, MapView.WORLD_SIZE_Y };

			// x scales with the longitude offset and y is inverted from the latitude offset.
			// Example: topLeft {10, 20}, bottomRight {0, 40}, input {5, 25} gives x = 5/20 of
			// WORLD_SIZE_X and y = WORLD_SIZE_Y minus 5/10 of it, both before the deltas are
			// added.
			float x = worldSize[0] * (float) (diffY / diffYSupplied);
			float y = worldSize[1] - (worldSize[1] * (float) (diffX / diffXSupplied));

			x += MapView.X_DELTA;
			y += MapView.Y_DELTA;

			coords = new float[] { x, y };
		} else {
			if (isUser)
				locationOutOfBounds = true;
			// Return {-1, -1} as an out-of-bounds marker
			coords = new float[] { -1, -1 };
		}

		return coords;

	}
	
	/**
	 * Stops and joins both watcher threads before removing the listener. Clearing
	 * mLastLocationMillis makes satellite-status events stop judging the fix.
	 */
	public static void stopLocationUpdates(LocationListener locationListener) {
		stopLocationTimerThread();
		stopGPSTimeoutThread();
		mLastLocationMillis = 0;
		myLocationManager.removeUpdates(locationListener);
		
	}

	public static boolean getGPSEnabled() {
		return myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public static boolean getWifiLocationEnabled() {
		return myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Resets the session flags, hides the arrow and unpresses the GPS button. A pressed near-me
	 * button is toggled through a main-looper post because this method is also called from the
	 * watcher threads.
	 */
	public static void stopLocationUpdates() {
		updatingLocation = false;
		locationOutOfBounds = false;
		recentLocation = null;
		stopLocationUpdates(onLocationChange);
		LocationArrowManager.locationArrow.visible = false;
		if (gpsButton != null)
			gpsButton.setClicked(false);
		
		if (nearMeButton != null && nearMeButton.isClicked()) {
			Handler handler = new Handler(Looper.getMainLooper());
			// The Thread object is only used as a Runnable and is never started; the handler runs
			// its run method on the main thread.
			handler.post(new Thread() {
				@Override
				public void run() {
					HUDObject.toggleImageButton(LocationHelper.nearMeButton, context);
				}
			});
		}
	}

	public static boolean getUpdatingLocation() {
		return updatingLocation;
	}

	public static void startLocationUpdates() {
		startLocationUpdates(onLocationChange);
	}

	public static void startLocationUpdates(LocationListener locationListener) {
		// Updates start only when both the GPS and network providers are enabled. Otherwise a
		// dialog offers the location settings, and any exception raised while showing it is
		// ignored.
		if (getGPSEnabled() && getWifiLocationEnabled()) {
			updatingLocation = true;
			if (gpsButton != null)
				gpsButton.setClicked(true);
			if (context != null)
				Toast.makeText(context, context.getString(R.string.location_updating), Toast.LENGTH_SHORT).show();

			// Get best provider
			Criteria locationCriteria = new Criteria();
			// Fine accuracy lets the manager pick the provider; requestLocationUpdates uses these
			// criteria instead of a named provider.
			locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);

			// Request updates at most every 150 ms, with no minimum distance: a user standing still
			// still gets fixes, which keep the satellite-status check from taking the fix as lost
			myLocationManager.requestLocationUpdates(150, 0, locationCriteria, locationListener, null);
			// Each start replaces both watcher threads, since each start method first stops its
			// predecessor.
			startLocationTimerThread(context);
			startGPSTimeoutThread(context);
		} else {
			try {
				showGPSDisabledAlertToUser(context, context.getString(R.string.location_gps_disabled));
			} catch (Exception e) {
			}
		}
	}

	
	/**
	 * Watches a running session and ends it when the GPS fix is judged lost or the user leaves the
	 * map bounds.
	 */
	private static void startGPSTimeoutThread(final Context mContext) {
		stopGPSTimeoutThread();
		gpsTimeoutThread = new Thread() {
			// The interrupt override sets this flag because the sleep loop swallows
			// InterruptedException, which clears the thread's interrupted status; the flag is what
			// actually ends the loop.
			boolean stop = false;
			
			@Override
			public void interrupt() {
				stop = true;
				super.interrupt();
			}
			
			@Override
			public void run() {
				Handler handler = new Handler(Looper.getMainLooper());
				// Resetting the shared flag keeps a lost-fix result from an earlier session from
				// ending this one immediately.
				MyGPSListener.isGPSFix = true;
				while (MyGPSListener.isGPSFix && !locationOutOfBounds && !stop) {
					try {
						Thread.sleep(150);
					} catch (Exception e) {
					}
				}
				
				// When the loop ended through interrupt, both flags are normally unchanged and
				// nothing happens. Otherwise updates are stopped on this thread and again on the
				// main thread after the toast.
				if (!MyGPSListener.isGPSFix) {
					stopLocationUpdates();
					handler.post(new Thread() {
						@Override
						public void run() {
							if (mContext != null)
								Toast.makeText(mContext, mContext.getString(R.string.location_not_found), Toast.LENGTH_LONG).show();
							stopLocationUpdates();
						}
					});
				} else if (locationOutOfBounds) {
					stopLocationUpdates();
					handler.post(new Thread() {
						@Override
						public void run() {
							if (mContext != null)
								Toast.makeText(mContext, mContext.getString(R.string.location_outside_map), Toast.LENGTH_LONG).show();
							stopLocationUpdates();
						}
					});
				}
			}
		};
		gpsTimeoutThread.start();
	}

	
	private static void stopGPSTimeoutThread() {
		if (gpsTimeoutThread != null) {
			try {
				gpsTimeoutThread.interrupt();
				gpsTimeoutThread.join();
			} catch (Exception e) {}
		}
	}

	
	/**
	 * Gives the session a deadline for its first fix and then reports the outcome on the main
	 * thread: found and shown, outside the map, or not found.
	 */
	private static void startLocationTimerThread(final Context mContext) {
		stopLocationTimerThread();
		locationTimerThread = new Thread() {
			boolean stop = false;
			@Override
			public void interrupt() {
				stop = true;
				super.interrupt();
			}
			
			@Override
			public void run() {
				int timeElapsed = 0;
				int interval = 250;
				int max = 5000;
				Handler handler = new Handler(Looper.getMainLooper());
				
				// With 250 ms steps and a test of at most 5000, the loop can sleep 21 times, so it
				// waits about 5.25 s before giving up.
				while (recentLocation == null && timeElapsed <= max && !stop) {
					try {
						Thread.sleep(interval);
						timeElapsed += interval;
					} catch (Exception e) {
					}
				}

				// An interrupted thread reports nothing; stopping or restarting updates therefore
				// produces no stale toast.
				if (!stop) {
					if (recentLocation != null) {
						if (!locationOutOfBounds) {
							handler.post(new Thread() {
								@Override
								public void run() {
									if (mContext != null) {
										Toast.makeText(mContext, mContext.getString(R.string.location_found), Toast.LENGTH_SHORT).show();
										if (nearMeButton != null)
											nearMeButton.getImageButton().setVisibility(View.VISIBLE);
									}
								}
							});
						} else {
							handler.post(new Thread() {
								@Override
								public void run() {
									if (mContext != null) {
										Toast.makeText(mContext, mContext.getString(R.string.location_outside_map), Toast.LENGTH_SHORT).show();
										if (nearMeButton != null)
											nearMeButton.getImageButton().setVisibility(View.GONE);
									}
									stopLocationUpdates();
								}
							});
						}
					} else {
						handler.post(new Thread() {
							@Override
							public void run() {
								if (mContext != null) {
									Toast.makeText(mContext, mContext.getString(R.string.location_not_found), Toast.LENGTH_LONG).show();
									if (nearMeButton != null)
										nearMeButton.getImageButton().setVisibility(View.GONE);
								}
								stopLocationUpdates();
							}
						});

					}
				}
			}
		};
		locationTimerThread.start();
	}

	private static void stopLocationTimerThread() {
		if (locationTimerThread != null) {
			try {
				locationTimerThread.interrupt();
				locationTimerThread.join();
			} catch (Exception e) {}
		}
	}

	/**
	 * Reapplies the most recent fix and does nothing if there is none yet.
	 */
	public static void updateGeoCoordinates() {
		updateGeoCoordinates(null);
	}

	// Gets you some geolocation
	public static void updateGeoCoordinates(Location loc) {

		if (loc == null) {
			if (recentLocation == null)
				return;
			loc = recentLocation;
		}

		recentLocation = loc;
		// This stamp is what MyGPSListener compares against on each satellite-status event.
		mLastLocationMillis = SystemClock.elapsedRealtime();

		if (interactiveMap != null)
			interactiveMap.setUserLocation(loc);

		double[] geoCoords = { loc.getLatitude(), loc.getLongitude() };
		// An out-of-bounds fix places the arrow at {-1, -1} and sets locationOutOfBounds, which
		// the watcher threads then react to.
		float[] mapCoords = convertCoordinates(geoCoords, true);
		LocationArrowManager.locationArrow.x = mapCoords[0];
		LocationArrowManager.locationArrow.y = mapCoords[1];

		// The map animates only when the arrow was hidden, which means the first fix of a session;
		// later fixes only move the arrow.
		if (!LocationArrowManager.locationArrow.visible) {
			if (interactiveMap != null)
				interactiveMap.getMapView().animateTo(geoCoords);
		}
		LocationArrowManager.locationArrow.visible = true;

	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	private static boolean isBetterLocation(Location location, Location currentBestLocation) {
		// Example: a fix 30 s newer and 50 m less accurate is not more accurate and is less
		// accurate, but 50 is within the 200 limit, so it is accepted only from the same provider.
		// The accuracy difference is truncated to an int first, so differences under 1 m count as
		// equal.
		boolean isBetter = false;

		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetter = true;
		} else {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				isBetter = true;
			} else if (isSignificantlyOlder) {
				isBetter = false;
			} else {

				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					isBetter = true;
				}
			}
		}
		return isBetter;
	}

	/** Checks whether two providers are the same */
	public static boolean isSameProvider(String provider1, String provider2) {
		// Compares null-safely; two null providers count as the same.
		return provider1 == null ? provider2 == null : provider1.equals(provider2);
	}

	/**
	 * Shows a non-cancelable dialog whose positive button opens the system location-source
	 * settings and whose negative button dismisses it.
	 */
	private static void showGPSDisabledAlertToUser(final Context mContext, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(
				mContext.getString(R.string.location_dialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mContext.startActivity(callGPSSettingIntent);
					}
				});
		alertDialogBuilder.setNegativeButton(mContext.getString(R.string.location_dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Forwards a fix only when it beats recentLocation and a map is attached; rejected fixes leave
	 * all state unchanged.
	 */
	private static LocationListener onLocationChange = new LocationAdapter() {
		public void onLocationChanged(Location loc) {
			if (isBetterLocation(loc, recentLocation)) {
				if (interactiveMap != null) {
					updateGeoCoordinates(loc);
				}
			}
		}
	};
	
	// Returns the distance in meters between two coordinate points
	public static double measureDistance(double lat1, double lon1, double lat2, double lon2) {
		// Uses the spherical law of cosines to get the central angle between the two points.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// rounding can put the cosine of two equal points just above 1, where acos gives NaN
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		// Arc degrees times 60 nautical miles, times 1.1515 miles, times 1609.34 meters. Example:
		// one degree of latitude gives about 111,189 m.
		dist = dist * 60 * 1.1515 * 1609.34;
		return (dist);
	}

	// This function converts decimal degrees to radians
	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	// This function converts radians to decimal degrees
	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	/** GPS Status listener. */
	private static class MyGPSListener implements GpsStatus.Listener {
		/**
		 * Static and shared with the GPS timeout thread, which polls it every 150 ms.
		 */
		public static boolean isGPSFix = true;

	    public void onGpsStatusChanged(int event) {
	      switch (event) {
	        case GpsStatus.GPS_EVENT_FIRST_FIX:
	          isGPSFix = true;
	          break;
	        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
	          if (recentLocation != null && mLastLocationMillis > 0) {
	        	  // The fix counts as lost once more than 10 s pass without an accepted location.
	        	  // Example: a last fix 12 s ago sets it false, and the timeout thread then ends
	        	  // the session with the not-found message.
	        	  isGPSFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 10 * 1000;
	          }
	          break;
	      }
	    }
	}
	

	/**
	 * Release all resources.
	 */
	public static void destroy() {
		// Stops the timeout thread, unregisters the status listener and stops updates, which also
		// joins the timer thread. It then drops the map, button and context references so a later
		// initialize starts fresh.
		stopGPSTimeoutThread();
		if (myLocationManager != null) {
			myLocationManager.removeGpsStatusListener(myGPSListener);
			stopLocationUpdates(onLocationChange);
		}
		updatingLocation = false;
		recentLocation = null;
		interactiveMap = null;
		gpsButton = null;
		nearMeButton = null;
		context = null;
	}
	
}
