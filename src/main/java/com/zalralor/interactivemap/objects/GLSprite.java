package com.zalralor.interactivemap.objects;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad: its grid gives the size, x and y its bottom-left corner in world units.
 */
public class GLSprite extends Renderable {

	/**
	 * Set each frame by the Animator when the sprite is drawable and inside the frame; only such
	 * sprites are drawn and hit by taps.
	 */
	public boolean inFrame = false;
	/**
	 * Whether the sprite is to be shown at all where drawable is not used for it (the location
	 * arrow).
	 */
	public boolean visible = false;

	protected Grid mGrid;
	private int mTextureName;
	// -1: no image resource (bitmap pins, text and drawer buttons, tiles)
	private int mResourceId = -1;

	public GLSprite() {
	}

	public GLSprite(int textureName) {
		mTextureName = textureName;
	}

	public void setTextureName(int name) {
		mTextureName = name;
	}

	public int getTextureName() {
		return mTextureName;
	}

	public void setResourceId(int id) {
		mResourceId = id;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public void setGrid(Grid grid) {
		mGrid = grid;
	}

	public Grid getGrid() {
		return mGrid;
	}

	public float getWidth() {
		return mGrid != null ? mGrid.spriteWidth : 0;
	}

	public float getHeight() {
		return mGrid != null ? mGrid.spriteHeight : 0;
	}

	/**
	 * Draws the grid at x, y with the given texture name.
	 */
	public void draw(GL10 gl, int resourceId) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, resourceId);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, z);
		mGrid.draw(gl, true, false);
		gl.glPopMatrix();
	}
}
