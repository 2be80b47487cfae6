/*
 * Pin is a map marker placed from coordinates that LocationHelper converts, drawn with
 * PinManager's shared grid and registered with PinManager when it is created. It can own a
 * Callout, and handleClick either closes that callout or opens it after closing all others. show
 * only asks for the drop animation, while hide and recalculateLocation cancel it through origX and
 * origY, where -1 means no saved start position.
 */
package com.zalralor.interactivemap.objects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.managers.PinManager;

import javax.microedition.khronos.opengles.GL10;

public class Pin extends GLSprite {

	public static int PIN_HEIGHT;
	public static int PIN_WIDTH;

	private int category;
	private double[] coords;
	public Bitmap pinBitmap;

	//lastDiff is the previous percentage that the pin has traveled between origin and final Y.
	//lastDiff is used to calculate the position of the pin on the next frame of its animation.
	public float lastDiff = 0.0f;
	private Callout callout = null;
	private boolean displayingCallout = false;

	//Toggles on/off pin animation.
	public boolean startPinDropAnimation = false;

	//Generic constructor that handles all other constructors with additional values.
	private Pin(double[] mCoords, int mCategory, int resourceId, Bitmap pinBitmap, String calloutTitle, Bitmap calloutImageBitmap, Intent intent) {

		coords = mCoords;
		drawable = false;
		this.pinBitmap = pinBitmap;

		// Categories start at 1, and the first public constructor passes -1, which reaches this
		// check and is raised to 1 with a logged error.
		if (mCategory < 1) {
			mCategory = 1;
			Log.e("Pin", "Pin category can't be less than 1!");
		}

		setCategory(mCategory);

		// A resourceId of -1 means no resource, as with bitmap pins.
		if (resourceId != -1) {
			setResourceId(resourceId);
		}

		setGrid(PinManager.getPinGrid());

		float[] location = LocationHelper.convertCoordinates(coords);
		x = location[0];
		y = location[1];

		// A null title also passes this test, since "".equals(null) is false, so the callout is
		// created with a null title.
		if (!"".equals(calloutTitle) || intent != null) {
			callout = new Callout(this, calloutTitle, calloutImageBitmap, intent);
		}


		PinManager.addPin(this);		
	}

	//Basic constructor handling regular resources and a callout
	public Pin(double[] coords, int resourceId, String calloutTitle) {
		this(coords, -1, resourceId, calloutTitle, null);
		drawable = false;
	}

	//Basic constructor handling categories, regular resources and a callout
	public Pin(double[] coords, int category, int resourceId, String calloutTitle, Intent intent) {
		this(coords, category, resourceId, calloutTitle, null, intent);
		drawable = false;
	}

	//Basic constructor handling regular resources, categories, callout and callout images
	public Pin(double[] coords, int category, int resourceId, String calloutTitle, Bitmap calloutImageBitmap, Intent intent) {
		this(coords, category, resourceId, null, calloutTitle, calloutImageBitmap, intent);
		drawable = false;
	}

	//Bitmap constructor
	public Pin(double[] coords, int category, Bitmap pinBitmap, String calloutTitle, Bitmap calloutImageBitmap, Intent intent) {
		this(coords, category, -1, pinBitmap, calloutTitle, calloutImageBitmap, intent);
		drawable = false;
	}

	public void show() {
		if (!drawable) {
			startPinDropAnimation = true;
		}
	}

	public void hide() {
		if (drawable) {
			drawable = false;
			setCalloutVisible(false);

			// This undoes a running drop: the pin snaps back to its saved position and the saved
			// values return to -1.
			if (origX != -1 && origY != -1) {
				startPinDropAnimation = false;
				velocityY = 0;
				x = origX;
				y = origY;
				origX = -1;
				origY = -1;
			}
		}
	}

	public void recalculateLocation() {
		float[] location = LocationHelper.convertCoordinates(coords);

		startPinDropAnimation = false;
		velocityY = 0;
		origX = -1;
		origY = -1;

		x = location[0];
		y = location[1];

	}

	public void setCalloutVisible(boolean displayingCallout) {
		// The method acts only on a change. A pin without a callout keeps displayingCallout false,
		// so its callout field is never read.
		if (this.displayingCallout != displayingCallout) {
			this.displayingCallout = displayingCallout;

			if (!displayingCallout) {
				callout.startShrinkAnimation = true;
				callout.startGrowAnimation = false;
			} else {
				callout.startGrowAnimation = true;
				callout.startShrinkAnimation = false;
				callout.initialized = false;
			}
		}
	}

	public boolean getCalloutVisible() {
		return displayingCallout;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public double[] getCoords() {
		return coords;
	}

	public int getCategory() {
		return category;
	}

	/**
	 * This returns false only when it closes an open callout, and it returns true when it opens
	 * one or when the pin has no callout.
	 */
	public boolean handleClick() {
		if (callout != null) {
			if (getCalloutVisible()) {
				setCalloutVisible(false);
				return false;
			} else {
				PinManager.closeAllCallouts();
				setCalloutVisible(true);

				// The native grid sizes are refreshed before the callout is placed over the pin.
				Camera.recalculateStaticGridSize();
				callout.updatePosition();				
			}			
		}

		return true;
	}

	@Override
	public void draw(GL10 gl, int resourceId) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, resourceId);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Shifting by half the width makes x the pin's horizontal centre.
		gl.glTranslatef(x - getWidth() / 2, y, z);
		mGrid.draw(gl, true, false);
		gl.glPopMatrix();
	}
}
