/*
 * Keeps one shared location arrow, whose grid is built once with the arrow's height and width, and
 * uploads its texture through SimpleGLRenderer. updateLocation only forwards to LocationHelper.
 */
package com.zalralor.interactivemap.managers;

import android.content.Context;

import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.objects.Grid;
import com.zalralor.interactivemap.objects.LocationArrow;
import com.zalralor.interactivemap.renderer.SimpleGLRenderer;

import javax.microedition.khronos.opengles.GL10;

public class LocationArrowManager {
	public static LocationArrow locationArrow;
	public static float rotation = 0.0f;
	private static Grid arrowGrid;
    
    private LocationArrowManager() {}
    
    public static void loadTextures(Context mContext, GL10 gl) {
		// The arrow is created on the first load only. Later calls reuse it and just load its
		// texture again.
		if (locationArrow == null) {
			locationArrow = new LocationArrow(getGrid());
		}
		
		locationArrow.setTextureName(SimpleGLRenderer.loadBitmap(mContext, gl, locationArrow.getResourceId(), true));
    }
    
	public static void updateLocation() {
		LocationHelper.updateGeoCoordinates();
	}
	
	public static Grid getGrid() {
		if (arrowGrid == null) {
			arrowGrid = new Grid(2, 2, LocationArrow.ARROW_HEIGHT, LocationArrow.ARROW_WIDTH);
		}
		return arrowGrid;
	}

}
