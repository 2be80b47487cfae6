/*
 * Camera is a static front over native code in the map_module library. That code holds the view
 * position, size, zoom and world size, and it answers gesture, projection and sprite hit or
 * visibility queries. The library loads when the class is first used, and no camera state is kept
 * on the Java side.
 */
package com.zalralor.interactivemap.objects;

public class Camera {
	
	static {
		System.loadLibrary("map_module");
	}

	/**
	 * The constructor is private, so the class is only used through its static methods.
	 */
	private Camera() {
	}

	public static native float getX();
	public static native float getY();
	public static native float getWPX();
	public static native float getWPY();
	public static native float getWidth();
	public static native float getHeight();
	public static native float getZoom();
	
	public static native void setX(float mx);
	public static native void setY(float my);
	
	public static native void setWidth(float mwidth);
	public static native void setHeight(float mheight);
	
	public static native void setZoom(float mzoom);

	public static native void onScale(float scaleFactor);
	public static native void onDown();
	public static native void onScroll(float x, float y);
	public static native void onFling(float velocityX, float velocityY);
	public static native void onSingleTapUp();
	public static native void convertGridSize(float widthRatio, float heightRatio, Callout callout);
	
	public static native void setWorldSize(float mworldwidth, float mworldheight);
	
	public static native float[] getWorldSize();
	
	public static native void draw();
	
	public static native float[] getProjectionBox(float offsetH, float offsetW);
	
	/**
	 * This overload calls the native version with both offsets at zero.
	 */
	public static float[] getProjectionBox() {
		return getProjectionBox(0.0f, 0.0f);
	}
	
	public static native float[] convertCoordinates(float[] screenPos);

	public static native boolean getSpriteClicked(GLSprite sprite,
			float[] location);

	public static native boolean isSpriteInBoundingBox(GLSprite sprite,
			float[] projectionBox);

	public static native boolean isSpriteInFrame(GLSprite sprite, int xPadding, int yPadding);

	/**
	 * This overload uses a padding of 1 on each axis.
	 */
	public static boolean isSpriteInFrame(GLSprite sprite) {
		return isSpriteInFrame(sprite,1,1);
	}
	
	public static native void setForceUpdate(boolean forceUpdate); 

	public static native void recalculateStaticGridSize();

	

}
