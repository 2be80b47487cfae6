package com.zalralor.interactivemap.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.helpers.Utils;
import com.zalralor.interactivemap.objects.Grid;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.interactivemap.renderer.SimpleGLRenderer;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Subclasses create the pins and the startup setting; pin state is static and shared.
 */
public abstract class PinManager {
	public static CopyOnWriteArrayList<Pin> pinArray;
	public static boolean showPinsOnStartup;
	private static Grid pinGrid = null;
	// the show thread that owns each pin category (category n uses index n-1), null when none
	private static Thread[] pinShowThreadRunning = new Thread[100];
	private static HashMap<Integer, Integer> textureHash;
	
	/**
	 * Pins are created only once, while the list is null. The show flags are cleared on every
	 * construction.
	 */
	public PinManager() {
	
		if (pinArray == null) {
			pinArray = new CopyOnWriteArrayList<Pin>();
			createPins();
		}
		
		showPinsOnStartup = showPinsOnStartup();
		
		for (int i = 0; i < pinShowThreadRunning.length; i++) {
			pinShowThreadRunning[i] = null;
		}
		
	}
	
	protected abstract void createPins();
	
	protected abstract boolean showPinsOnStartup();

	/**
	 * Bitmap pins always upload a fresh texture. Resource pins share one texture per resource id,
	 * and the cache resets only when update is true or nothing is cached yet.
	 */
	public static void loadTextures(Context mContext, GL10 gl, boolean update) {
	    
		// keep the cached texture ids unless a fresh cache is requested
		if (update || textureHash == null) {
	    	textureHash = new HashMap<Integer, Integer>();
	    }
		
		if (pinArray != null) {
			for (Pin pin : pinArray) {
				if (pin.pinBitmap != null) {
					pin.setTextureName(SimpleGLRenderer.loadBitmap(mContext, gl, Bitmap.createScaledBitmap(pin.pinBitmap, Utils.upperPowerOfTwo(pin.pinBitmap.getWidth()), Utils.upperPowerOfTwo(pin.pinBitmap.getHeight()), true), true));
				} else {
					// this should reduce the pin overhead as it checks to see if the texture has already been loaded
					if (textureHash.containsKey(pin.getResourceId())) {
						pin.setTextureName(textureHash.get(pin.getResourceId()));
					} else {
						pin.setTextureName(SimpleGLRenderer.loadBitmap(mContext, gl, pin.getResourceId(), true));
						textureHash.put(pin.getResourceId(), pin.getTextureName());
					}
				}
			}
		}
	}
	
	public static void recalculatePins() {
		
		if (pinArray != null) {
			// Clearing the flags makes running show threads stop showing pins.
			for (int i = 0; i < pinShowThreadRunning.length; i++) {
				pinShowThreadRunning[i] = null;
			}
			
			for (Pin pin : pinArray) {
				pin.recalculateLocation();
			}
		}

	}
	
	public static Grid getPinGrid() {
		if (pinGrid == null) {
			pinGrid = new Grid(2, 2, Pin.PIN_HEIGHT, Pin.PIN_WIDTH);
		}
		return pinGrid;
	}
	
	/**
	 * While the list is null the pin is dropped, but a pin reload is still requested.
	 */
	public static void addPin(Pin pin) {
		if (pinArray != null) {
			pinArray.add(pin);
		}
		SimpleGLRenderer.reloadPins = true;
	}
	
	public static void hidePins() {
		hidePins(-1);
	}
	
	/**
	 * Category -1 hides every pin and stops every show thread. A real category must be 1..100, or
	 * the flag index fails. Its flag clears only if one of its pins exists.
	 */
	public static void hidePins(final int category) {
		
		if (category == -1) {
			for (int i = 0; i < pinShowThreadRunning.length; i++) {
				pinShowThreadRunning[i] = null;
			}
		}

		if (pinArray != null) {
			for (Pin pin : pinArray) {
				if ((category == -1) || (pin.getCategory() == category)) {
					if (category != -1) {
						pinShowThreadRunning[pin.getCategory()-1] = null;
					}
					pin.hide();
				}
			}
		}
	}
	
	public static void closeAllCallouts() {
		if (pinArray != null) {
			for (Pin pin : pinArray) {
				if (pin.getCalloutVisible()) {
					pin.setCalloutVisible(false);
				}
			}
		}		
	}

	public static void showPins() {
		// No delay, 50 ms between pins, every category, no distance filter.
		showPins(0, 50, -1, null, -1);
	}
	
	public static void showPins(final int category) {
		showPins(0, 50, category, null, -1);
	}
	
	public static void showPins(final int category, final Location userLocation, final double minDistance) {
		showPins(0, 50, category, userLocation, minDistance);
	}
	
	/**
	 * The radius is inclusive. If the pin has no coordinates or there is no user location, the
	 * result is false.
	 */
	public static boolean pinInsideRadius(Pin pin, Location userLocation, double minDistance) {
		double[] coords = pin.getCoords();
		
		if (coords != null && userLocation != null) {
			double distanceInMetres = LocationHelper.measureDistance(userLocation.getLatitude(), userLocation.getLongitude(), coords[0], coords[1]);
			if (distanceInMetres <= minDistance) {
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Shows matching pins one at a time on a background thread, waiting offset ms before each one.
	 * A minDistance of -1 turns off the radius filter, and pins outside the radius are skipped
	 * without waiting. No pin of a category whose flag the thread no longer owns is shown, and a
	 * thread for one category then stops.
	 */
	public static void showPins(final int delay, final int offset, final int category, final Location userLocation, final double minDistance) {
		
		new Thread() {
			public void run() {
				if (category == -1) {
					for (int i = 0; i < pinShowThreadRunning.length; i++) {
						pinShowThreadRunning[i] = this;
					}
				} else {
					// This sits outside the try, so a category outside 1..100 ends the thread with
					// an exception.
					pinShowThreadRunning[category-1] = this;
				}
				try {
					Thread.sleep(delay);
					if (pinArray != null) {
						for (Pin pin : pinArray) {
							if ((category == -1) || (pin.getCategory() == category)) {
								// A later show or a hide of the pin's category takes it from this
								// thread; a show of all pins then goes on with the other categories.
								int runningIndex = pin.getCategory() - 1;
								if (minDistance == -1) {
									Thread.sleep(offset);
									if (pinShowThreadRunning[runningIndex] == this) {
										pin.show();
									} else if (category != -1) {
										break;
									}
								} else {
									if (pinInsideRadius(pin, userLocation, minDistance)) {
										Thread.sleep(offset);
										if (pinShowThreadRunning[runningIndex] == this) {
											pin.show();
										} else if (category != -1) {
											break;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {}
				// Reached after finishing, after a break, or after any exception inside the try,
				// so the flags this thread still owns are always cleared here.
				if (category == -1) {
					for (int i = 0; i < pinShowThreadRunning.length; i++) {
						if (pinShowThreadRunning[i] == this) pinShowThreadRunning[i] = null;
					}
				} else if (pinShowThreadRunning[category-1] == this) {
					pinShowThreadRunning[category-1] = null;
				}
			}
		}.start();
	}
	
	public static void destroy() {
		pinArray = null;
	}

}
