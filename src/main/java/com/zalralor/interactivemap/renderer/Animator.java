package com.zalralor.interactivemap.renderer;

import com.zalralor.interactivemap.managers.CalloutManager;
import com.zalralor.interactivemap.managers.HUDManager;
import com.zalralor.interactivemap.managers.PinManager;
import com.zalralor.interactivemap.objects.Callout;
import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.objects.Grid;
import com.zalralor.interactivemap.objects.HUDObject;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.interactivemap.views.MapView;

/**
 * Runs on the GL thread before each frame: drops shown pins from the top of the world, grows and
 * shrinks callouts, slides HUD objects in, and marks with inFrame what is shown in the frame.
 * Every step is one frame.
 */
public class Animator implements Runnable {

	// added to a dropping pin's velocityY each frame, in parts of its fall
	private static final float PIN_DROP_ACCELERATION = 0.01f;
	// a callout overshoots its size by this factor before settling
	private static final float CALLOUT_BOUNCE = 1.15f;
	// part of the overshoot size a callout grows or shrinks each frame
	private static final float CALLOUT_STEP = 0.25f;
	// pixels a HUD object slides each frame when its animationSpeed is -1
	private static final int HUD_SPEED = 8;

	private float worldTop;

	/**
	 * The world's top-right corner, as the camera holds it; pins drop from its top.
	 */
	public void setViewSize(float width, float height) {
		worldTop = height;
	}

	public void run() {
		if (PinManager.pinArray != null) {
			for (Pin pin : PinManager.pinArray) {
				if (pin.startPinDropAnimation) {
					dropPin(pin);
				}
				pin.inFrame = pin.drawable && Camera.isSpriteInFrame(pin);
			}
		}
		if (CalloutManager.calloutArray != null) {
			for (Callout callout : CalloutManager.calloutArray) {
				if (callout.startGrowAnimation) {
					growCallout(callout);
				} else if (callout.startShrinkAnimation) {
					shrinkCallout(callout);
				}
				if (callout.drawable) {
					callout.updatePosition();
				}
				callout.inFrame = callout.drawable && Camera.isSpriteInFrame(callout);
			}
		}
		if (HUDManager.hudObjectArray != null) {
			for (HUDObject obj : HUDManager.hudObjectArray) {
				if (obj.startAnimation) {
					slideIn(obj);
				}
			}
		}
	}

	/**
	 * The pin falls from the top of the world (worldTop) to where it stands (origX, origY);
	 * lastDiff is the part of the fall done, growing by velocityY each frame.
	 */
	private void dropPin(Pin pin) {
		if (pin.origX == -1 && pin.origY == -1) {
			pin.origX = pin.x;
			pin.origY = pin.y;
			pin.lastDiff = 0.0f;
			pin.velocityY = 0.0f;
			pin.drawable = true;
		}
		pin.velocityY += PIN_DROP_ACCELERATION;
		pin.lastDiff = Math.min(1.0f, pin.lastDiff + pin.velocityY);
		float top = Math.max(worldTop, pin.origY);
		pin.y = pin.origY + (top - pin.origY) * (1.0f - pin.lastDiff);
		if (pin.lastDiff >= 1.0f) {
			pin.startPinDropAnimation = false;
			pin.velocityY = 0.0f;
			pin.origX = -1;
			pin.origY = -1;
		}
	}

	/**
	 * From nothing to CALLOUT_BOUNCE times its size on screen (maxBounce), then back to that size;
	 * bounceWidth/bounceHeight is the size it is heading for.
	 */
	private void growCallout(Callout callout) {
		Grid grid = callout.getGrid();
		float width = callout.static_width / Camera.getZoom();
		float height = callout.static_height / Camera.getZoom();
		if (!callout.initialized) {
			callout.maxBounceWidth = width * CALLOUT_BOUNCE;
			callout.maxBounceHeight = height * CALLOUT_BOUNCE;
			callout.bounceWidth = callout.maxBounceWidth;
			callout.bounceHeight = callout.maxBounceHeight;
			grid.spriteWidth = 0.0f;
			grid.spriteHeight = 0.0f;
			callout.drawable = true;
			callout.initialized = true;
		}
		grid.spriteWidth = approach(grid.spriteWidth, callout.bounceWidth, callout.maxBounceWidth * CALLOUT_STEP);
		grid.spriteHeight = approach(grid.spriteHeight, callout.bounceHeight, callout.maxBounceHeight * CALLOUT_STEP);
		if (grid.spriteWidth == callout.bounceWidth && grid.spriteHeight == callout.bounceHeight) {
			if (callout.bounceWidth == width && callout.bounceHeight == height) {
				callout.startGrowAnimation = false;
			} else {
				callout.bounceWidth = width;
				callout.bounceHeight = height;
			}
		}
	}

	private void shrinkCallout(Callout callout) {
		Grid grid = callout.getGrid();
		float step = Math.max(1.0f, Math.max(callout.static_width, callout.static_height) * CALLOUT_STEP);
		grid.spriteWidth = approach(grid.spriteWidth, 0.0f, step);
		grid.spriteHeight = approach(grid.spriteHeight, 0.0f, step);
		if (grid.spriteWidth == 0.0f && grid.spriteHeight == 0.0f) {
			callout.drawable = false;
			callout.startShrinkAnimation = false;
		}
	}

	/**
	 * Slides the object from just off the screen's top (ANIMATE_TOP) or bottom to where it stands.
	 */
	private void slideIn(HUDObject obj) {
		if (obj.origX == -1 && obj.origY == -1) {
			obj.origX = obj.x;
			obj.origY = obj.y;
			obj.y = obj.flagSet(HUDObject.ANIMATE_TOP) ? MapView.SCREEN_HEIGHT : -obj.getHeight();
			obj.drawable = true;
		}
		obj.y = approach(obj.y, obj.origY, obj.animationSpeed > 0 ? obj.animationSpeed : HUD_SPEED);
		if (obj.y == obj.origY) {
			obj.startAnimation = false;
			obj.origX = -1;
			obj.origY = -1;
		}
	}

	private static float approach(float value, float target, float step) {
		if (Math.abs(target - value) <= step) {
			return target;
		}
		return value + (target > value ? step : -step);
	}
}
