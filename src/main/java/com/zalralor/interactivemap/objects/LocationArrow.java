/*
 * LocationArrow draws the navigation arrow texture rotated by LocationArrowManager.rotation about
 * its own centre, and it starts hidden.
 */
package com.zalralor.interactivemap.objects;

import com.zalralor.interactivemap.R;
import com.zalralor.interactivemap.managers.LocationArrowManager;

import javax.microedition.khronos.opengles.GL10;

public class LocationArrow extends GLSprite {
	
	public static int ARROW_WIDTH;
	public static int ARROW_HEIGHT;
	
	public LocationArrow(Grid grid) {
		drawable = false;
		setResourceId(R.drawable.navigation_arrow);
		setGrid(grid);
	}
	
	@Override
	public void draw(GL10 gl, int resourceId) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, resourceId);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// The matrix is reset, moved to x,y and rotated about z, then shifted back by half the
		// sprite size so the grid's centre lands on x,y.
		gl.glTranslatef(x, y, z);
		gl.glRotatef(LocationArrowManager.rotation, 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(-(getGrid().spriteWidth / 2.0f), -(getGrid().spriteHeight / 2.0f), 0);
		mGrid.draw(gl, true, false);
		gl.glPopMatrix();
	}
}
