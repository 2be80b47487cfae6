/*
 * Callout is the title bubble tied to a pin. It holds the pin, the title, an image and an optional
 * intent, registers itself with CalloutManager when it is built, and starts hidden.
 * Pin.setCalloutVisible sets its grow and shrink flags, and Pin.handleClick calls updatePosition
 * after opening it.
 */
package com.zalralor.interactivemap.objects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalralor.interactivemap.managers.CalloutManager;

public class Callout extends GLSprite {
	public float static_height;
	public float static_width;
	public float oldHeight;
	public float oldWidth;
	
	public float bounceWidth = 0.0f;
	public float bounceHeight = 0.0f;
	public float maxBounceWidth = 0.0f;
	public float maxBounceHeight = 0.0f;
	
	public float static_xoffset;

	public Bitmap calloutImageBitmap;
	
	public boolean startGrowAnimation = false;
	public boolean startShrinkAnimation = false;
	public boolean initialized = false;
	
	public Pin mPin = null;
	public String text = "";
	
	public Intent mIntent = null;
	
	public Callout(Pin pin, String calloutTitle, Bitmap calloutImageBitmap, Intent calloutIntent) {
		mPin = pin;
		mIntent = calloutIntent;
		text = calloutTitle;
		drawable = false;
		static_xoffset = 4.0f;
		this.calloutImageBitmap = calloutImageBitmap;
		// static_height and static_width have not been assigned at this point, so the grid is
		// built with zero sizes.
		Grid grid = new Grid(2, 2, static_height, static_width);
		setGrid(grid);
		
		CalloutManager.addCallout(this);						
	}

	public void updatePosition() {
		//The callout bubble should align itself directly over the center bottom of the pin.
		x = mPin.x - (mPin.getWidth() / 1.73f);
		y = mPin.y + (mPin.getHeight());
	}

	public void handleClick(Context context) {
		if (mIntent != null) {
			context.startActivity(mIntent);
		}
	}
	

}
