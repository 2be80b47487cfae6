/*
 * Turns touch gestures and orientation readings into camera movement and lays the map's tiles out
 * whenever the surface size changes. surfaceChanged fixes the tile size on its first call, derives
 * the world size and the offsets that centre it on screen, and on the first call or when
 * restartThreads is set builds a TileEngine, runs its visibility pass on a new thread and creates
 * a new Animator. Fling and animateTo move the Camera on background threads while the shared
 * static flinging flag stays true; scroll, scale, down and tap events clear it, which ends those
 * loops. The orientation listener feeds LocationArrowManager.rotation, corrected by
 * screenRotation; it is registered in onResume and unregistered in onStop.
 */
package com.zalralor.interactivemap.views;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zalralor.interactivemap.AbstractInteractiveMap;
import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.helpers.Utils;
import com.zalralor.interactivemap.managers.CalloutManager;
import com.zalralor.interactivemap.managers.HUDManager;
import com.zalralor.interactivemap.managers.LocationArrowManager;
import com.zalralor.interactivemap.managers.PinManager;
import com.zalralor.interactivemap.objects.Callout;
import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.objects.HUDObject;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.interactivemap.renderer.Animator;
import com.zalralor.interactivemap.tileengine.TileEngine;

import java.util.Iterator;

public class MapView extends GLSurfaceView {

    /**
     * Holds a Surface.ROTATION_* value taken in onConfigurationChanged; the sensor listener turns
     * it into 0, 90, 180 or 270 degrees.
     */
    public static int screenRotation = 0;

    /**
     * x delta
     */
    public static float X_DELTA;

    /**
     * y delta
     */
    public static float Y_DELTA;

    /**
     * OpenGL Tile size on X in pixels
     */
    public static float TILE_SIZE_X = 0;

    /**
     * OpenGL Tile size on Y in pixels
     */
    public static float TILE_SIZE_Y = 0;

    /**
     * Zero in both SCREEN_WIDTH and SCREEN_HEIGHT marks the first surfaceChanged, the only call
     * that sizes tiles; being static, this is shared by every MapView.
     */
    public static float SCREEN_WIDTH = 0;

    public static float SCREEN_HEIGHT = 0;

    /**
     * World size in pixels on X
     */
    public static float WORLD_SIZE_X;

    /**
     * World size in pixels on Y
     */
    public static float WORLD_SIZE_Y;

    /**
     * true while a fling or an animation is moving the camera
     */
    private static volatile boolean flinging = false;
    /**
     * Only the latest fling and animation threads are kept here; earlier threads stop on their own
     * when flinging is cleared.
     */
    private static Thread flingThread = null;
    private static Thread animateThread = null;
    private static Thread tileEngine = null;
    private static Animator animator;

    private AbstractInteractiveMap interactiveMap = null;
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * When true, the next surfaceChanged rebuilds the TileEngine and Animator, then sets this back
     * to false.
     */
    public boolean restartThreads = true;
    private Context context;

    static {
        // Runs once when the class is first loaded, before any instance exists.
        System.loadLibrary("map_module");
    }

    public MapView(Context context) {
        super(context);
        this.context = context;
        init();

    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();

    }

    private void init() {
        scaleGestureDetector = new ScaleGestureDetector(context, new MyScaleGestureDetectorListener());
        gestureDetector = new GestureDetector(context, new MyGestureDetectorListener());

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without an orientation sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    public void onResume() {
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void onStop() {
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Offset from the centre of the camera view to a world point; positive x means the point is
     * right of centre. Example: camera x 100 and width 400 give a centre of 300, so a point at x
     * 350 yields 50.
     */
    private static float[] distanceToCenter(float[] location) {
        float xdiff = (location[0] - (Camera.getX() + (Camera.getWidth() / 2)));
        float ydiff = (location[1] - (Camera.getY() + (Camera.getHeight() / 2)));

        return new float[] {xdiff, ydiff};
    }

    public void setInteractiveMap(AbstractInteractiveMap interactiveMap) {
        this.interactiveMap = interactiveMap;

    }

    private void setFlinging(boolean flinging) {

        MapView.flinging = flinging;

    }

    /**
     * Starts a thread that slides the camera toward the given location, converted to world
     * coordinates.
     */
    public void animateTo(final double[] location) {

        final float[] worldCoords = LocationHelper.convertCoordinates(location, false);

        final float[] pixelDifference = distanceToCenter(worldCoords);

        // An x of -1 from the conversion skips the animation, and so does a target already at the
        // centre.
        if (worldCoords[0] != -1 && (pixelDifference[0] != 0 || pixelDifference[1] != 0)) {
            animateThread = new Thread() {

                @Override
                public void run() {
                    // Each pass moves the camera by the starting offset times elapsed seconds
                    // times speed, so at speed 2 the full offset is covered in about half a
                    // second. Example: offset (200, 0) and a 16 ms frame move x by 200 * 0.016 * 2
                    // = 6.4.
                    int speed = 2;
                    long mLastTime = 0;
                    setFlinging(true);
                    boolean origXPolarity = pixelDifference[0] > 0;
                    boolean origYPolarity = pixelDifference[1] > 0;

                    boolean newXPolarity = origXPolarity;
                    boolean newYPolarity = origYPolarity;

                    // Stops when a gesture clears flinging or when the sign of either axis's
                    // offset to centre flips, meaning the target has been reached or passed.
                    while (flinging && (origXPolarity == newXPolarity) && (origYPolarity == newYPolarity)) {
                        long time = SystemClock.uptimeMillis();
                        long timeDelta = time - mLastTime;
                        // The first pass has no previous time, so it counts as zero seconds and
                        // does not move the camera.
                        float timeDeltaSeconds = mLastTime > 0 ? timeDelta / 1000f : 0f;
                        mLastTime = time;
                        float[] newPixelDifference = distanceToCenter(worldCoords);
                        newXPolarity = newPixelDifference[0] > 0;
                        newYPolarity = newPixelDifference[1] > 0;
                        float xDiffCnt = pixelDifference[0] * timeDeltaSeconds * speed;
                        float yDiffCnt = pixelDifference[1] * timeDeltaSeconds * speed;
                        Camera.setX((Camera.getX() + xDiffCnt));
                        Camera.setY((Camera.getY() + yDiffCnt));
                    }

                }
            };
            animateThread.setName("animateThread");
            animateThread.start();
        }
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            //handle phone rotation
            int adjust = 0;
            switch (screenRotation) {
                case Surface.ROTATION_90:
                    adjust = 90;
                    break;
                case Surface.ROTATION_180:
                    adjust = 180;
                    break;
                case Surface.ROTATION_270:
                    adjust = 270;
                    break;
                case Surface.ROTATION_0:
                default:
                    break;
            }
            // values[0] of an orientation event is the azimuth in degrees; it is negated and the
            // screen rotation subtracted. Example: azimuth 30 at ROTATION_90 gives -120.
            LocationArrowManager.rotation = (-event.values[0]) - adjust;

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Holds the calling thread 10 ms before each touch event; an interrupt is ignored.
            Thread.sleep(10);
        } catch (Exception e) {
        }

        // Both detectors see every event, and returning true keeps this view receiving the rest of
        // the gesture.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        super.surfaceChanged(holder, format, w, h);

        boolean isFirst = false;

        if (SCREEN_HEIGHT == 0 && SCREEN_WIDTH == 0) {
            isFirst = true;
        }

        CalloutManager.screenWidth = w;
        SCREEN_WIDTH = w;

        CalloutManager.screenHeight = h;
        SCREEN_HEIGHT = h;

        if (isFirst) {
            // The longer screen side divided by X_TILES, plus one, sets a square tile in both
            // branches; example, a height of 1920 with X_TILES of 4 gives 481 before the offsets.
            // Later calls keep this size, so a rotation does not resize tiles.
            if (w > h) {
                TILE_SIZE_X = TILE_SIZE_Y = (SCREEN_WIDTH / AbstractInteractiveMap.X_TILES) + 1;
            } else {
                TILE_SIZE_X = TILE_SIZE_Y = (SCREEN_HEIGHT / AbstractInteractiveMap.X_TILES) + 1;

            }
            TILE_SIZE_X += AbstractInteractiveMap.X_TILE_OFFSET;
            TILE_SIZE_Y += AbstractInteractiveMap.Y_TILE_OFFSET;
        }

        // World sizes use the tile counts and the fixed tile size, so only the deltas below change
        // on rotation.
        WORLD_SIZE_X = AbstractInteractiveMap.X_TILES * TILE_SIZE_X;


        WORLD_SIZE_Y = AbstractInteractiveMap.Y_TILES * TILE_SIZE_Y;

        CalloutManager.screenWidth = w;
        SCREEN_WIDTH = w;

        CalloutManager.screenHeight = h;
        SCREEN_HEIGHT = h;

        // Offsets that centre the world on screen; negative when the world is larger, e.g. a 1080
        // screen and 1200 world give -60.
        X_DELTA = (SCREEN_WIDTH - WORLD_SIZE_X) / 2;
        Y_DELTA = (SCREEN_HEIGHT - WORLD_SIZE_Y) / 2;

        if (isFirst || restartThreads) {
            // The TileEngine constructor builds the tile array from the cache on this thread; only
            // its run, the visibility pass, goes to the new thread.
            tileEngine = new Thread(new TileEngine(interactiveMap, X_DELTA, Y_DELTA, TILE_SIZE_X,
                    TILE_SIZE_Y, AbstractInteractiveMap.X_TILES, AbstractInteractiveMap.Y_TILES,
                    AbstractInteractiveMap.MAP_URL_HASH));
            tileEngine.setName("tileEngine");
            tileEngine.start();

            // The Animator is created before the setViewSize call below, which needs it on the
            // first pass.
            animator = new Animator();
            animator.setViewSize(Camera.getWorldSize()[0], Camera.getWorldSize()[1]);

            Runtime.getRuntime().gc();
            setEvent(animator);
            restartThreads = false;
        }

        // Runs on every call so tiles follow the new deltas after a size change; it relies on the
        // tile array built on the first call.
        TileEngine.repositionTiles(X_DELTA, Y_DELTA);

        // The camera's world extent includes the centring offset, and the forced update makes it
        // use the new size.
        Camera.setWorldSize(WORLD_SIZE_X + X_DELTA, WORLD_SIZE_Y + Y_DELTA);
        Camera.setForceUpdate(true);
        animator.setViewSize(Camera.getWorldSize()[0], Camera.getWorldSize()[1]);

        LocationArrowManager.updateLocation();
        HUDManager.recalculateHud();
        PinManager.recalculatePins();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the rotation through the map's window manager, so setInteractiveMap must have been
        // called and destroy not yet run.
        screenRotation = interactiveMap.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * destroy this MapView instance
     */
    public void destroy() {
        // Only drops references; threads already started keep running until their loop ends.
        animateThread = null;
        flingThread = null;
        interactiveMap = null;
    }

    public class MyScaleGestureDetectorListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // A pinch cancels any fling or animation before zooming by the detector's factor.
            setFlinging(false);

            Camera.onScale(detector.getScaleFactor());

            return true;
        }

    }

    // -----------------------------------------------------------------------
    // GestureDetector.SimpleOnGestureListener
    // -----------------------------------------------------------------------

    public class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Dragging cancels any fling or animation and moves the camera directly.
            setFlinging(false);

            Camera.onScroll(distanceX, distanceY);

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Higher zoom lowers the exponent applied to the fling speed, and from 1.5 up to 1.8
            // also lowers the deceleration; at 1.8 or above the defaults of 600 and 1 apply.
            setFlinging(true);

            float mGravity = 600;
            float gravityMod = 1f;

            if (Camera.getZoom() < 1.1) {
                gravityMod = 1f;
                mGravity = 600;
            } else if (Camera.getZoom() < 1.2) {
                gravityMod = .90f;
                mGravity = 600;
            } else if (Camera.getZoom() < 1.3) {
                gravityMod = .90f;
                mGravity = 600;
            } else if (Camera.getZoom() < 1.4) {
                gravityMod = .88f;
                mGravity = 600;
            } else if (Camera.getZoom() < 1.5) {
                gravityMod = .85f;
                mGravity = 600;
            } else if (Camera.getZoom() < 1.6) {
                gravityMod = .80f;
                mGravity = 450;
            } else if (Camera.getZoom() < 1.7) {
                gravityMod = .75f;
                mGravity = 350;
            } else if (Camera.getZoom() < 1.8) {
                gravityMod = .70f;
                mGravity = 200;
            }

            // The magnitude is raised to gravityMod and the sign restored. Example: velocityX 1000
            // at zoom 1.45 becomes about 355.
            final float mVelocityX = velocityX > 0 ? (float) Math.pow(velocityX, gravityMod) : -(float) Math
                    .pow(-velocityX, gravityMod);
            final float mVelocityY = velocityY > 0 ? (float) Math.pow(velocityY, gravityMod) : -(float) Math
                    .pow(-velocityY, gravityMod);
            final float gravity = mGravity;

            flingThread = new Thread() {

                @Override
                public void run() {

                    // Each pass lowers the speed by gravity per elapsed second and moves the
                    // camera by speed times seconds along the unit direction. Example: a magnitude
                    // of 900 with gravity 600 lasts about 1.5 seconds; a zero magnitude ends on
                    // the first pass.
                    long mLastTime = 0;

                    // camera moves opposite to the finger on X
                    float velX = -mVelocityX;

                    // starting magnitude of velocity of fling
                    float mFlingMagnitude = (float) Math.hypot(velX, mVelocityY);

                    // unit direction of the fling
                    float mCoeffX = velX / mFlingMagnitude;
                    float mCoeffY = mVelocityY / mFlingMagnitude;

                    while (flinging) {

                        long time = SystemClock.uptimeMillis();
                        long timeDelta = time - mLastTime;
                        float timeDeltaSeconds = mLastTime > 0 ? timeDelta / 1000f : 0f;
                        mLastTime = time;

                        // keep moving while there is energy left
                        if (mFlingMagnitude > 0) {
                            // slow down
                            mFlingMagnitude -= (gravity * timeDeltaSeconds);

                            float mFlingDistance = mFlingMagnitude * timeDeltaSeconds;

                            float mCurrX = Camera.getX() + (mCoeffX * mFlingDistance);
                            float mCurrY = Camera.getY() + (mCoeffY * mFlingDistance);

                            // Each axis moves only while the new position stays within plus or
                            // minus the camera's WPX or WPY, so one axis can stop at the edge
                            // while the other keeps sliding.
                            if (mCurrX > -Camera.getWPX() && mCurrX < Camera.getWPX()) {
                                Camera.setX(mCurrX);
                            }

                            if (mCurrY > -Camera.getWPY() && mCurrY < Camera.getWPY()) {
                                Camera.setY(mCurrY);
                            }

                        } else {

                            setFlinging(false);
                            break;
                        }

                    }

                }
            };
            flingThread.setName("flingThread");
            flingThread.start();

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A finger touching down stops any fling; returning false leaves further handling to
            // the detector.
            Camera.onDown();
            setFlinging(false);
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            Camera.onSingleTapUp();

            setFlinging(false);

            // HUD hits are tested with y flipped to count up from the bottom of the view; callouts
            // and pins get the raw y.
            float wy = -event.getY() + Camera.getHeight();

            boolean doneClicking = false;

            if (HUDManager.hudObjectArray != null) {
                for (HUDObject hudObject : HUDManager.hudObjectArray) {
                    // The first HUD object hit ends the HUD scan; if its handleClick returns
                    // false, doneClicking stays false and pins are still tested.
                    if (hudObject.getObjectClicked(new float[]{event.getX(), wy})) {
                        if (hudObject.handleClick()) {
                            Utils.shortVibrate(context);
                            doneClicking = true;
                        }
                        break;
                    }

                }
            }

            Callout clicked = null;
            if (CalloutManager.calloutArray != null) {
                for (Callout callout : CalloutManager.calloutArray) {
                    // Only callouts with inFrame set are tested, and they are tested even after
                    // a HUD hit.
                    if (callout.inFrame) {
                        if (Camera.getSpriteClicked(callout, new float[]{event.getX(),
                                event.getY()})) {
                            doneClicking = true;
                            clicked = callout;
                            Utils.shortVibrate(context);
                            break;
                        }
                    }
                }
            }

            // The callout's click is handled after the scan, with the map passed in.
            if (clicked != null) {
                clicked.handleClick(interactiveMap);
            }

            // Pins are tested with x shifted by half the pin width, and a hit counts only when the
            // pin is in frame.
            if (PinManager.pinArray != null && !doneClicking) {
                for (Pin pin : PinManager.pinArray) {
                    if (Camera.getSpriteClicked(pin, new float[]{
                            event.getX() + pin.getWidth() / 2, event.getY()})) {
                        if (pin.inFrame) {


                            doneClicking = true;

                            if (pin.handleClick()) {
                                Utils.shortVibrate(context);
                            }

                            break;

                        }
                    }
                }
            }

            if (!doneClicking) {
                // A tap that hit nothing closes every open callout.
                PinManager.closeAllCallouts();
            }

            // Returning false reports the tap as not consumed to the gesture detector.
            return false;
        }

    }

}
