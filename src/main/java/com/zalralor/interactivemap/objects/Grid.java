package com.zalralor.interactivemap.objects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh of columns x rows vertices covering spriteWidth x spriteHeight from its origin, with the
 * texture's top row at the top (y points up). The size is read at each draw, so it can change.
 */
public class Grid {
	public float spriteHeight;
	public float spriteWidth;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoordBuffer;
	private ShortBuffer mIndexBuffer;
	private int mIndexCount;

	public Grid(int columns, int rows, float height, float width) {
		spriteHeight = height;
		spriteWidth = width;

		mVertexBuffer = floatBuffer(columns * rows * 3);
		mTexCoordBuffer = floatBuffer(columns * rows * 2);
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				float u = (float) i / (columns - 1);
				float v = (float) j / (rows - 1);
				mVertexBuffer.put(u).put(v).put(0.0f);
				mTexCoordBuffer.put(u).put(1.0f - v);
			}
		}
		mVertexBuffer.position(0);
		mTexCoordBuffer.position(0);

		mIndexCount = (columns - 1) * (rows - 1) * 6;
		mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int j = 0; j < rows - 1; j++) {
			for (int i = 0; i < columns - 1; i++) {
				short a = (short) (j * columns + i);
				short b = (short) (a + 1);
				short c = (short) (a + columns);
				short d = (short) (c + 1);
				mIndexBuffer.put(a).put(b).put(c).put(b).put(d).put(c);
			}
		}
		mIndexBuffer.position(0);
	}

	private static FloatBuffer floatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Draws the mesh at the current matrix, textured or not; without useColor it is drawn in
	 * plain opaque white, with it in the current colour.
	 */
	public void draw(GL10 gl, boolean useTexture, boolean useColor) {
		if (useTexture) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (!useColor) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		gl.glPushMatrix();
		gl.glScalef(spriteWidth, spriteHeight, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		gl.glPopMatrix();
	}
}
