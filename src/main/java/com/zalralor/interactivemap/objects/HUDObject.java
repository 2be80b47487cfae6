/*
 * HUDObject is the base for controls drawn over the map and for drawer buttons hosted as Android
 * ImageButtons. The main constructor takes a screen position, a size, up to two texture resources
 * and a set of bit flags, anchors the position to the right or top edge when asked, and registers
 * with HUDManager. The drawer constructors instead add an ImageButton to a LinearLayout, sometimes
 * with a generated glow image, and send taps to toggleImageButton or straight to the subclass's
 * handleClick.
 */
package com.zalralor.interactivemap.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalralor.interactivemap.helpers.Utils;
import com.zalralor.interactivemap.managers.HUDManager;
import com.zalralor.interactivemap.views.MapView;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class HUDObject extends GLSprite {

	/**
	 * These are bit values for flags, and flagSet needs every bit of the value it is given, so
	 * combined values can be tested too.
	 */
	public static int ANIMATE_BOTTOM = 1 << 0;
	public static int ANIMATE_TOP = 1 << 1;

	public static int TYPE_CUSTOM = 1 << 2;
	public static int TYPE_IMAGE_BUTTON = 1 << 3;
	public static int TYPE_TEXT_BUTTON = 1 << 4;
	public static int TYPE_DRAWER_BUTTON = 1 << 5;
	public static int TYPE_DRAWER_TOGGLE_BUTTON = 1 << 6;
	
	public static int ANCHOR_RIGHT = 1 << 7;
	public static int ANCHOR_TOP = 1 << 8;
	
	public int flags = 0;

	public int onClickResourceId = -1;
	public int onClickTextureId = -1;
	public int noStateTextureId = -1;
	public float xoffset = 0.0f;
	public float yoffset = 0.0f;
	
	private boolean isClicked = false;
	
	public int animationSpeed = -1;
	private ImageButton imageButton = null;
	public int[] drawerButtonResources = new int[] {-1, -1};
	public Bitmap drawerButtonBitmap;
	public Bitmap glowButtonBitmap = null;

	public String text = "";
	public boolean startAnimation = false;

	private float height;
	private float width;

	/**
	 * These pixel sizes are set only by the private Context constructor, so all instances share
	 * them and they stay 0 until a drawer button is made.
	 */
	private static int BUTTON_BLUR_AMOUNT;
	private static int BUTTON_PADDING;
	
	/**
	 * The drawer constructors use this to convert 6 dp and 3 dp to pixels for the current display.
	 */
	private HUDObject(Context context) {
		BUTTON_BLUR_AMOUNT = Utils.dpsToPixels(context, 6);
		BUTTON_PADDING = Utils.dpsToPixels(context, 3);
	}

	public HUDObject(float[] location, float mHeight, float mWidth,
			int[] resourceIds, String mText, int mFlags) {		
		flags = mFlags;
		x = location[0];
		y = location[1];
		height = mHeight;
		width = mWidth;
		text = mText;

		// Objects that animate in from the top or bottom start hidden.
		if (flagSet(HUDObject.ANIMATE_TOP) || flagSet(HUDObject.ANIMATE_BOTTOM)) {
			drawable = false;
		} else {
			drawable = true;
		}
		
		// The given x becomes an offset from the right edge, so x=-120 on a 1080-pixel screen
		// places the object at 960.
		if (flagSet(ANCHOR_RIGHT)) {
			xoffset = x;
			x = xoffset + MapView.SCREEN_WIDTH;
		}
		
		if (flagSet(ANCHOR_TOP)) {
			yoffset = y;
			y = yoffset + MapView.SCREEN_HEIGHT;
		}

		// The first resource is the normal texture, and a second one, kept only when exactly two
		// are given, becomes the on-click resource.
		setResourceId(resourceIds[0]);
		if (resourceIds.length == 2) {
			onClickResourceId = resourceIds[1];
		}

		HUDManager.addHUDObject(this);
	}

	//Text Button Constructor
	public HUDObject(final float[] coords, String mText, int mFlags) {
		this(coords, 0, 0, new int[] {-1}, mText, mFlags);
	}
	
	//Sized Text Button Constructor
	public HUDObject(float[] coords, float mHeight, float mWidth, String mText, int mFlags) {
		this(coords, mHeight, mWidth, new int[] {-1}, mText, mFlags);
	}
	
	//Image Button Constructor
	public HUDObject(float[] coords, float mHeight, float mWidth, int resource, int mFlags) {
		this(coords, mHeight, mWidth, new int[] {resource}, "", mFlags);
	}
	
	//Image Button Constructor
	public HUDObject(float[] coords, float mHeight, float mWidth, int[] resources, int mFlags) {
		this(coords, mHeight, mWidth, resources, "", mFlags);
	}
	
	//Filter Button Constructor
	public HUDObject(LinearLayout buttonDrawer, final Context context, int[] resources, int mFlags) {
		this(context);
		
		this.flags = mFlags;
		
		// These constructors skip the main one, so position, size and text stay unset and the
		// object is not added to HUDManager.
		drawerButtonResources = resources;
		createDrawerButton(context, this, buttonDrawer);
	}
	
	//Filter Button Constructor
	public HUDObject(LinearLayout buttonDrawer, final Context context, Bitmap buttonBitmap, int mFlags) {
		this(context);
		
		this.flags = mFlags;
		
		drawerButtonBitmap = buttonBitmap;
		createDrawerButton(context, this, buttonDrawer);
	}

	public static void createDrawerButton(final Context context, final HUDObject object, LinearLayout buttonDrawer) {
		ImageButton filterButton = new ImageButton(context);
		// With 6 px padding and a 12 px blur, the button gets 18 px top and bottom and 15 px left
		// and right, which leaves room for the glow around the image.
		int adjustedButtonPadding = BUTTON_PADDING + BUTTON_BLUR_AMOUNT;
		filterButton.setPadding(BUTTON_PADDING / 2 + BUTTON_BLUR_AMOUNT, adjustedButtonPadding, BUTTON_PADDING / 2 + BUTTON_BLUR_AMOUNT, adjustedButtonPadding);
		filterButton.setBackgroundDrawable(null);
		object.setImageButton(filterButton);
		
		// Only bitmap buttons, marked by a first resource of -1, get a generated glow image.
		if (object.drawerButtonResources[0] == -1) {
			object.glowButtonBitmap = createGlowButton(object.drawerButtonBitmap);
		} 
		
		if (object.flagSet(TYPE_DRAWER_TOGGLE_BUTTON)) {
			// Toggle buttons consume the down event so that the up event arrives, and they toggle
			// only on release.
			filterButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean returnValue = false;

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						returnValue = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						returnValue = true;
						toggleImageButton(object, context);
					}
					
					return returnValue;
				}
			});
		} else {
			filterButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				object.handleClick();	
    			}
    		});
		}
		
		if (object.drawerButtonResources[0] == -1) {
			filterButton.setImageBitmap(object.drawerButtonBitmap);
		} else {
			filterButton.setImageResource(object.drawerButtonResources[0]);
		}
		
		filterButton.setPressed(object.isClicked);						
		buttonDrawer.setPadding(adjustedButtonPadding / 2, 0, adjustedButtonPadding / 2, 0);
		buttonDrawer.addView(filterButton);		
	}
	
	public static void toggleImageButton(HUDObject object, Context context) {
		toggleImageButton(object, context, 0, true);
	}
	
	/**
	 * A state of 1 forces the pressed state, 2 forces release, and any other value flips the
	 * current isClicked.
	 */
	public static void toggleImageButton(HUDObject object, Context context, int state, boolean vibrate) {
		boolean mState;
		ImageButton filterButton = object.getImageButton();
		
		if (state == 1) {
			mState = true;
		} else if (state == 2) {
			mState = false;
		} else {
			if (!object.isClicked) {
				mState = true;
			} else {
				mState = false;
			}
		}
		
		// On release, bitmap buttons get back the plain image and the full padding that includes
		// the blur margin, while resource buttons get their first resource.
		if (!mState) {
			if (object.drawerButtonResources[0] == -1) {
				filterButton.setImageBitmap(object.drawerButtonBitmap);
				filterButton.setPadding(BUTTON_PADDING / 2 + BUTTON_BLUR_AMOUNT, BUTTON_PADDING + BUTTON_BLUR_AMOUNT, BUTTON_PADDING / 2 + BUTTON_BLUR_AMOUNT, BUTTON_PADDING + BUTTON_BLUR_AMOUNT);
			} else {
				filterButton.setImageResource(object.drawerButtonResources[0]);
			}
			
			// setClicked runs before handleClick in both branches, so the subclass sees the new
			// state.
			object.setClicked(false);
			object.handleClick();
		} else {		
			object.setClicked(true);
			if (object.glowButtonBitmap != null){
				filterButton.setImageBitmap(object.glowButtonBitmap);
				// The glow image is larger by the blur amount on every side, so taking that amount
				// out of the padding keeps the button's size. A 40 px image gives 40+2×15=70 plain
				// and 64+2×3=70 with the glow.
				filterButton.setPadding(BUTTON_PADDING / 2, BUTTON_PADDING, BUTTON_PADDING / 2, BUTTON_PADDING);
				filterButton.invalidate();
			} else {
				if (object.drawerButtonResources[1] != -1) {
					filterButton.setImageResource(object.drawerButtonResources[1]);
				}
			}
			
			if (vibrate) {
				Utils.shortVibrate(context);
			}
			object.handleClick();
			
		}
	}	
	
	/**
	 * This builds a copy of the image with a margin the size of the blur on each side. It draws an
	 * outer blur of the alpha mask in the shadow colour, then the mask stretched one pixel past
	 * the image in the border colour, then the image on top. A null input is returned as it came.
	 */
	public static Bitmap createGlowButton(Bitmap inBitmap) {
		if (inBitmap != null) {
			int width = inBitmap.getWidth();
			int height = inBitmap.getHeight();
			int bigWidth = width + BUTTON_BLUR_AMOUNT * 2;
			int bigHeight = height + BUTTON_BLUR_AMOUNT * 2;
			int borderWidth = 1;
			
			Bitmap placeHolder = Bitmap.createBitmap(bigWidth, bigHeight, Bitmap.Config.ARGB_8888);
			Bitmap origin = inBitmap.copy(Bitmap.Config.ARGB_8888, true);
			
			Bitmap alpha = origin.extractAlpha();
			
			BlurMaskFilter blurMaskFilter = new BlurMaskFilter(BUTTON_BLUR_AMOUNT, BlurMaskFilter.Blur.OUTER);
			Paint blurPaint = new Paint();
			Paint borderPaint = new Paint();
			blurPaint.setMaskFilter(blurMaskFilter);
			blurPaint.setColor(HUDManager.BUTTON_SHADOW_COLOR);
			borderPaint.setColor(HUDManager.BUTTON_BORDER_COLOR);
			
			Paint solidPaint = new Paint();			
			
			// For a 40×40 image with a 12 px blur, this rectangle runs from 11,11 to 53,53 on a
			// 64×64 canvas.
			Rect destRect = new Rect(BUTTON_BLUR_AMOUNT - borderWidth
					, BUTTON_BLUR_AMOUNT - borderWidth
					, BUTTON_BLUR_AMOUNT + width + borderWidth
					, BUTTON_BLUR_AMOUNT + height + borderWidth);
			
			Canvas canvas = new Canvas(placeHolder);
			canvas.drawBitmap(alpha, BUTTON_BLUR_AMOUNT, BUTTON_BLUR_AMOUNT, blurPaint);
			canvas.drawBitmap(alpha, null, destRect, borderPaint);
			canvas.drawBitmap(origin, BUTTON_BLUR_AMOUNT, BUTTON_BLUR_AMOUNT, solidPaint);
			
			return placeHolder;
		}
		
		return inBitmap;
	}
	
	public ImageButton getImageButton() {
		return imageButton;
	}
	
	public void setImageButton(ImageButton imageButton) {
		this.imageButton = imageButton;
	}
	
	/**
	 * The comparisons are strict, so a point exactly on an edge is a miss, and location must use
	 * the same coordinates as x and y.
	 */
	public boolean getObjectClicked(float[] location) {
		if ((location[0] > x && location[0] < x + width)
				&& (location[1] > y && location[1] < y + height)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void draw(GL10 gl, int resourceId) {
		// glDrawTexfOES draws in window coordinates and ignores the matrix stack, and the cast
		// throws unless gl implements GL11Ext.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, resourceId);
		((GL11Ext)gl).glDrawTexfOES(x, y, 0, width, height);
	}

	public abstract boolean handleClick();
	
	public void setClicked(boolean choice) {
		// Image buttons with both texture ids set also swap the shown texture, and any other
		// object only records the state.
		if (flagSet(TYPE_IMAGE_BUTTON) && noStateTextureId != -1 && onClickTextureId != -1) {
			if (choice == false) {
				isClicked = false;
				setTextureName(noStateTextureId);	
			} else {
				isClicked = true;
				setTextureName(onClickTextureId);
			}
		} else {
			isClicked = choice;
		}
		
	}
	
	public boolean isClicked() {
		return isClicked;
	}
	
	@Override
	public float getWidth() {
		return width;
	}
	
	@Override
	public float getHeight() {
		return height;
	}
	
	public void setWidth(float width) {
		this.width = width;
	}
	
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * This is true only when all bits of flag are set, so flagSet(0) is always true.
	 */
	public boolean flagSet(int flag) {
		if((this.flags & flag) == flag) {
			return true;
		}
		else {
			return false;
		}
	}

}
