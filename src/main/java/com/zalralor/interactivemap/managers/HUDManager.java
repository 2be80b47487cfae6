/*
 * Abstract base for the HUD: a subclass supplies the objects, button colors and the orientation
 * animation setting, and the static list holds the objects for all callers. The first constructor
 * call fills the list through createHUD. Later calls keep the list and only rebuild drawer
 * buttons. loadTextures makes a texture from each object's resource, or draws text buttons from a
 * layout. recalculateHud places anchored objects against the screen size, and startAnimation arms
 * objects that have an animation flag.
 */
package com.zalralor.interactivemap.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.interactivemap.R;
import com.zalralor.interactivemap.helpers.Utils;
import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.objects.HUDObject;
import com.zalralor.interactivemap.renderer.SimpleGLRenderer;
import com.zalralor.interactivemap.views.MapView;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public abstract class HUDManager {
	
	/**
	 * Stays null until the constructor or addHUDObject runs, and again after destroy; while it is
	 * non-null, createHUD is not called again.
	 */
	public static CopyOnWriteArrayList<HUDObject> hudObjectArray;
	public static int BUTTON_SHADOW_COLOR 	= 0xff000000;
	public static int BUTTON_BORDER_COLOR 	= 0xffffffff;
	public static boolean animateHudOnOrientationChange;
	
	/**
	 * Abstract methods run inside this constructor, so overrides must not rely on subclass
	 * instance fields, which are not yet set at that point.
	 */
	public HUDManager(Context mContext, LinearLayout drawerPanel) {
		
		BUTTON_SHADOW_COLOR = getButtonShadowColor();
		BUTTON_BORDER_COLOR = getButtonBorderColor();
		
		if (hudObjectArray == null) {
			hudObjectArray = new CopyOnWriteArrayList<HUDObject>();
			createHUD();
		} else {
			reinit(mContext, drawerPanel);
		}
		
		animateHudOnOrientationChange = animateHudOnOrientationChange();
	}

	protected abstract void createHUD();
	protected abstract int getButtonShadowColor();
	protected abstract int getButtonBorderColor();
	protected abstract boolean animateHudOnOrientationChange();
	
	/**
	 * Only drawer and drawer toggle buttons are rebuilt against the new panel; other objects keep
	 * their state.
	 */
	public static void reinit(Context mContext, LinearLayout drawerPanel) {
		if (hudObjectArray != null) {
			for (HUDObject obj : hudObjectArray) {
				if ((obj.flagSet(HUDObject.TYPE_DRAWER_BUTTON)) || (obj.flagSet(HUDObject.TYPE_DRAWER_TOGGLE_BUTTON))) {
					HUDObject.createDrawerButton(mContext, obj, drawerPanel);
				} 
			}
		}
	}
	
	public static void loadTextures(Context mContext, GL10 gl) {
		if (hudObjectArray != null) {
			for (HUDObject obj : hudObjectArray) {
				// A resource id of -1 means the object has no image, so only text buttons get a
				// texture on the else path.
				if (obj.getResourceId() != -1) {
					obj.setTextureName(SimpleGLRenderer.loadBitmap(mContext, gl, obj.getResourceId(), true));
					
					// Image buttons with a pressed resource get a second texture; noStateTextureId
					// keeps the normal one so the two can be swapped.
					if ((obj.onClickResourceId != -1) && obj.flagSet(HUDObject.TYPE_IMAGE_BUTTON)) {
						obj.onClickTextureId = SimpleGLRenderer.loadBitmap(mContext, gl, obj.onClickResourceId, true);
						obj.noStateTextureId = obj.getTextureName();
					}
				} else {
					if (obj.flagSet(HUDObject.TYPE_TEXT_BUTTON)) {
						LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = li.inflate(R.layout.hud_button, null);
				        view.setDrawingCacheEnabled(true);	
				        TextView mainText = (TextView) view.findViewById(R.id.main_text);
				        // An alpha of 190 out of 255 leaves the text background partly
				        // transparent.
				        mainText.getBackground().setAlpha(190);
				        mainText.setText(obj.text);
						// With no size set, the button wraps its text, up to the camera size.
						// Otherwise it is measured to exactly the set width and height.
						if ((obj.getWidth() == 0) && (obj.getHeight() == 0)) {
							view.measure(View.MeasureSpec.makeMeasureSpec((int) Camera.getWidth(), View.MeasureSpec.AT_MOST),
									View.MeasureSpec.makeMeasureSpec((int) Camera.getHeight(), View.MeasureSpec.AT_MOST));
						} else {
							view.measure(View.MeasureSpec.makeMeasureSpec((int) obj.getWidth(), View.MeasureSpec.EXACTLY),
									View.MeasureSpec.makeMeasureSpec((int) obj.getHeight(), View.MeasureSpec.EXACTLY));
							view.setMinimumHeight((int) obj.getHeight());
							view.setMinimumWidth((int) obj.getWidth());
						}
						
						// use the measured size as the width and height of the drawable
						obj.setWidth(view.getMeasuredWidth());
						// From here on, the object's size is the measured size, so a later pass
						// measures with EXACTLY at this size.
						obj.setHeight(view.getMeasuredHeight());
						
				        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				        view.buildDrawingCache();
				        
						obj.setTextureName(SimpleGLRenderer.loadBitmap(mContext, gl, Bitmap.createScaledBitmap(view.getDrawingCache(), Utils.upperPowerOfTwo(view.getMeasuredWidth()), Utils.upperPowerOfTwo(view.getMeasuredHeight()), true), true));
						view.setDrawingCacheEnabled(false);
					}
				}
			}
		}
	}
	
	/**
	 * Right-anchored x is the screen width plus xoffset, so a negative offset counts in from the
	 * edge: width 800 with xoffset -100 gives x 700. Top-anchored y works the same way with the
	 * height.
	 */
	public static void recalculateHud() {

		if (hudObjectArray != null) {
			for (HUDObject obj : hudObjectArray) {
				obj.startAnimation = false;
				
				if (obj.flagSet(HUDObject.ANCHOR_RIGHT)) {
					obj.x = MapView.SCREEN_WIDTH + obj.xoffset;
				}
				if (obj.flagSet(HUDObject.ANCHOR_TOP)) {
					obj.y = MapView.SCREEN_HEIGHT + obj.yoffset;
				}
				
			}
		}
		
	}
	
	public static void addHUDObject(HUDObject obj) {
		if (hudObjectArray == null) {
			hudObjectArray = new CopyOnWriteArrayList<HUDObject>();
		}
		hudObjectArray.add(obj);
	}
	
	public static void startAnimation() {
		if (hudObjectArray != null) {
			for (HUDObject obj : hudObjectArray) {
				// Objects already animating are skipped. Setting origX and origY to -1 marks the
				// start position as not yet recorded.
				if (!obj.startAnimation && (obj.flagSet(HUDObject.ANIMATE_BOTTOM) || obj.flagSet(HUDObject.ANIMATE_TOP))) {
					obj.origX = -1;
					obj.origY = -1;
					obj.startAnimation = true;
				}
			}
		}
	}	
	
	/**
	 * Until addHUDObject or a constructor creates a new list, loadTextures, reinit and the other
	 * loops do nothing.
	 */
	public static void destroy() {
		hudObjectArray = null;
	}
}
