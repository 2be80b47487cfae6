/*
 * Renderable holds the shared position, velocity and visibility state, and origX, origY and origZ
 * use -1 for no saved position.
 */
package com.zalralor.interactivemap.objects;

public abstract class Renderable {
	public boolean drawable = true;
	
	public float x;
	public float y;
	public float z;
	
	public float velocityX;
	public float velocityY;
	public float velocityZ;
	
	public float origX = -1.0f;
	public float origY = -1.0f;
	public float origZ = -1.0f;
}
