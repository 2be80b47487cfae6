/*
 * Turns each callout's Android layout into an OpenGL texture and keeps the callouts in one static
 * list that every method reads. loadTextures inflates, measures and draws a view per callout, then
 * stores the measured size on the callout and its grid before uploading the bitmap.
 * updateCalloutGridSizes rescales the grids of callouts in the frame after a screen size change.
 * After destroy, the list is null and the loops do nothing until addCallout creates a new list.
 */
package com.zalralor.interactivemap.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.interactivemap.R;
import com.zalralor.interactivemap.helpers.Utils;
import com.zalralor.interactivemap.objects.Callout;
import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.renderer.SimpleGLRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CalloutManager {
	/**
	 * Iteration works on a snapshot of the list, so a callout added during loadTextures does not
	 * break the loop; it is picked up on the next pass.
	 */
	public static CopyOnWriteArrayList<Callout> calloutArray = new CopyOnWriteArrayList<Callout>();
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * No instance is ever made, so the null check here does nothing; callers use the static
	 * methods only.
	 */
	private CalloutManager() {
		if (calloutArray == null) {
			calloutArray = new CopyOnWriteArrayList<Callout>();
		}	
	}
	
	public static void loadTextures(Context mContext, GL10 gl) {
		
		if (calloutArray != null) {
			for (Callout callout : calloutArray) {
				
				// A fresh view is inflated per callout, because each view's drawing cache becomes
				// that callout's texture.
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = li.inflate(R.layout.callout, null);
				view.setDrawingCacheEnabled(true);
				
		        TextView mainText = (TextView) view.findViewById(R.id.main_text);
		        ImageView calloutImage = (ImageView) view.findViewById(R.id.callout_image);

		        if (callout.calloutImageBitmap != null) {
		        	calloutImage.setImageBitmap(callout.calloutImageBitmap);
		        	calloutImage.setVisibility(View.VISIBLE);
		        }
		        
		        // The arrow is shown only for callouts that carry an intent.
		        if (callout.mIntent != null) {
		        	ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
		        	
		        	arrow.setVisibility(View.VISIBLE);
		        }
		        
		        mainText.setText(callout.text);

		        // get the max width and height of the screen size
				view.measure(View.MeasureSpec.makeMeasureSpec((int) Camera.getWidth(), View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec((int) Camera.getHeight(), View.MeasureSpec.AT_MOST));
				// With AT_MOST, the callout is never measured larger than the camera, so its
				// texture cannot exceed the camera's size.
				callout.static_width = view.getMeasuredWidth();
				callout.static_height = view.getMeasuredHeight();

				// The grid's sprite size takes the measured size, so the quad keeps the view's
				// size even though the texture is scaled below.
				callout.getGrid().spriteHeight = callout.static_height;
				callout.getGrid().spriteWidth = callout.static_width;

		        // Layout must run before buildDrawingCache so the view has bounds to draw into.
		        view.layout(0, 0, (int)callout.static_width, (int)callout.static_height);
		        view.buildDrawingCache();
		        
				callout.setTextureName(SimpleGLRenderer.loadBitmap(mContext, gl, Bitmap.createScaledBitmap(view.getDrawingCache(), Utils.upperPowerOfTwo(view.getMeasuredWidth()), Utils.upperPowerOfTwo(view.getMeasuredHeight()), true), true));
				view.setDrawingCacheEnabled(false);
				
			}
		}

	}
	
	/**
	 * Only callouts with inFrame set are rescaled from the old screen size.
	 */
	public static void updateCalloutGridSizes(float oldWidth, float oldHeight) {
		if (calloutArray != null) {
			for (Callout callout : calloutArray) {
				if (callout.inFrame) {
					Camera.convertGridSize(oldWidth, oldHeight, callout);
				}
			}
		}
		
	}

	public static void addCallout(Callout callout) {
		if (calloutArray == null) {
			calloutArray = new CopyOnWriteArrayList<Callout>();
		}	
		calloutArray.add(callout);
	}
	
	public static void destroy() {
		calloutArray = null;
	}

}
