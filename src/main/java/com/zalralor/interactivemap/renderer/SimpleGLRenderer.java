/*
 * Renders the map on the GL thread each frame. Once the Loader reports its resources loaded, the
 * first frame uploads the textures of the tiles, pins, HUD, callouts and location arrow. Every
 * frame then sets an orthographic projection from the Camera's box and draws the layers in order:
 * visible tiles, in-frame pins, the arrow, in-frame callouts and drawable HUD objects. With depth
 * testing off, each later layer covers the earlier ones. The static reloadPins flag makes the next
 * frame reload only the pin and callout textures, and the static loadBitmap overloads turn a
 * resource id, file path or Bitmap into a texture name.
 */
package com.zalralor.interactivemap.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.zalralor.interactivemap.helpers.Loader;
import com.zalralor.interactivemap.helpers.Utils;
import com.zalralor.interactivemap.managers.CalloutManager;
import com.zalralor.interactivemap.managers.HUDManager;
import com.zalralor.interactivemap.managers.LocationArrowManager;
import com.zalralor.interactivemap.managers.PinManager;
import com.zalralor.interactivemap.objects.Callout;
import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.objects.HUDObject;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.interactivemap.tileengine.Tile;
import com.zalralor.interactivemap.tileengine.TileEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Draws the map: tiles, pins, the location arrow and callouts through the camera's projection,
 * then the HUD in screen pixels. Textures are loaded on the GL thread once the map's resources
 * are loaded.
 */
public class SimpleGLRenderer implements GLSurfaceView.Renderer {

	/**
	 * Set when pins were added, so their (and their callouts') textures are loaded on the next
	 * frame.
	 */
	public static boolean reloadPins = false;

	private Context mContext;

	public SimpleGLRenderer(Context context) {
		mContext = context;
	}

	/**
	 * Sets GL state that stays fixed for the life of the surface: blending for alpha sprites,
	 * texture colors modulated by the current color, and vertex and texture-coordinate arrays
	 * enabled for every draw call.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// bitmaps carry premultiplied alpha
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Keeps the Camera's size in step with the viewport, so the projection box it returns fits the
	 * new surface.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		Camera.setWidth(width);
		Camera.setHeight(height);
	}

	public void onDrawFrame(GL10 gl) {
		// Textures can only be created on the GL thread with a current context, so uploading
		// happens here on the first frame after the Loader is ready; until then each frame is just
		// cleared.
		if (!Loader.getTexturesLoaded()) {
			if (Loader.getResourcesLoaded()) {
				// Cleared here because this pass already loads the pin textures, so they are not
				// reloaded again on the next frame.
				reloadPins = false;
				TileEngine.loadTextures(mContext, gl);
				PinManager.loadTextures(mContext, gl, true);
				HUDManager.loadTextures(mContext, gl);
				CalloutManager.loadTextures(mContext, gl);
				LocationArrowManager.loadTextures(mContext, gl);
				Loader.setTexturesLoaded(true);
			}
		} else if (reloadPins) {
			// Cleared before reloading, so a request set while this reload runs stays set and is
			// handled on the next frame instead of being lost.
			reloadPins = false;
			PinManager.loadTextures(mContext, gl, true);
			CalloutManager.loadTextures(mContext, gl);
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		Camera.draw();
		float[] box = Camera.getProjectionBox();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// glOrthof takes left, right, bottom and top, so the Camera's box maps straight onto the
		// viewport and sprites are placed in map coordinates.
		gl.glOrthof(box[0], box[1], box[2], box[3], -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		if (!Loader.getTexturesLoaded()) {
			return;
		}

		if (TileEngine.tileArray != null) {
			// Tiles are tested against a box computed with the tile size; each non-null tile's
			// visible flag is rewritten on every frame, so it is current for any later reader.
			float[] tileBox = Camera.getProjectionBox(TileEngine.tileSizeX, TileEngine.tileSizeY);
			for (Tile tile : TileEngine.tileArray) {
				if (tile != null) {
					tile.visible = Camera.isSpriteInBoundingBox(tile, tileBox);
					if (tile.visible) {
						tile.draw(gl, tile.getTextureName());
					}
				}
			}
		}
		if (PinManager.pinArray != null) {
			for (Pin pin : PinManager.pinArray) {
				// Pins and callouts are drawn only when inFrame is set, and this method never
				// updates that flag, unlike the tiles' visible flag.
				if (pin.inFrame) {
					pin.draw(gl, pin.getTextureName());
				}
			}
		}
		if (LocationArrowManager.locationArrow != null && LocationArrowManager.locationArrow.visible) {
			LocationArrowManager.locationArrow.draw(gl, LocationArrowManager.locationArrow.getTextureName());
		}
		if (CalloutManager.calloutArray != null) {
			for (Callout callout : CalloutManager.calloutArray) {
				if (callout.inFrame) {
					callout.draw(gl, callout.getTextureName());
				}
			}
		}
		if (HUDManager.hudObjectArray != null) {
			for (HUDObject obj : HUDManager.hudObjectArray) {
				// drawer buttons are views in the button drawer, not drawn here
				if (obj.drawable && !obj.flagSet(HUDObject.TYPE_DRAWER_BUTTON)
						&& !obj.flagSet(HUDObject.TYPE_DRAWER_TOGGLE_BUTTON)) {
					obj.draw(gl, obj.getTextureName());
				}
			}
		}
	}

	/**
	 * inScaled false keeps the resource at its own pixel size instead of scaling it for screen
	 * density, so texture sizes don't vary by device.
	 */
	public static int loadBitmap(Context context, GL10 gl, int resId, boolean powerOfTwo) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return loadBitmap(context, gl, BitmapFactory.decodeResource(context.getResources(), resId, options), powerOfTwo);
	}

	/**
	 * decodeFile returns null for a file it cannot read or decode, which the Bitmap overload turns
	 * into texture name 0.
	 */
	public static int loadBitmap(Context context, GL10 gl, String path, boolean powerOfTwo) {
		return loadBitmap(context, gl, BitmapFactory.decodeFile(path), powerOfTwo);
	}

	/**
	 * Uploads the bitmap as a new texture and returns its name (0 for no bitmap). With powerOfTwo
	 * it is first scaled to power-of-two sides, which GL ES 1.0 needs. The bitmap is not
	 * recycled: callers may keep using it.
	 */
	public static int loadBitmap(Context context, GL10 gl, Bitmap bitmap, boolean powerOfTwo) {
		if (bitmap == null) {
			return 0;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (powerOfTwo) {
			width = Utils.upperPowerOfTwo(width);
			height = Utils.upperPowerOfTwo(height);
		}
		// The bitmap is rescaled only when a side changed, so an image already at the target size
		// is uploaded as it is.
		if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		// Four bytes per pixel are needed to match the width*height*4 buffer and the GL_RGBA,
		// GL_UNSIGNED_BYTE upload, so any other config is copied first.
		if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		// ARGB_8888 pixels lie in memory as R, G, B, A bytes
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(pixels);
		// Rewound because copyPixelsToBuffer advances the position and glTexImage2D reads from the
		// current position.
		pixels.position(0);

		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Linear filtering without mipmaps, with clamping on both axes, so edge texels never
		// sample the opposite side of the image.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		// the whole texture, upright, for glDrawTexfOES (HUD)
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, new int[] { 0, height, width, -height }, 0);
		return textures[0];
	}
}
