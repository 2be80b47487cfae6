package com.zalralor.interactivemap.views;

import android.content.Context;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The platform's GLSurfaceView that also runs an event (the map's Animator) on the GL thread
 * before each frame of its renderer.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	private Runnable mEvent;

	public GLSurfaceView(Context context) {
		super(context);
	}

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The platform view has no style constructor, so the style is not used.
	 */
	public GLSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public void setEvent(Runnable event) {
		mEvent = event;
	}

	@Override
	public void setRenderer(final Renderer renderer) {
		super.setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				renderer.onSurfaceCreated(gl, config);
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				renderer.onSurfaceChanged(gl, width, height);
			}

			public void onDrawFrame(GL10 gl) {
				Runnable event = mEvent;
				if (event != null) {
					event.run();
				}
				renderer.onDrawFrame(gl);
			}
		});
	}
}
