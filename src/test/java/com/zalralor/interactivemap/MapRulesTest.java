/*
 * Checks the map's arithmetic without a screen by setting static state directly. It covers
 * LocationHelper's mapping of latitude and longitude onto world coordinates and its distances. It
 * also covers Camera's pan limits, zoom clamp, screen-to-world conversion and sprite hit tests,
 * and PinManager's pin grid sized against the zoom.
 */
package com.zalralor.interactivemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.managers.PinManager;
import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.objects.GLSprite;
import com.zalralor.interactivemap.objects.Grid;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.interactivemap.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the map's jobs rest on: geo to world coordinates, distances, the native camera. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    static void camera(float x, float y, float zoom) {
        // a 480 x 800 screen over a world of 890 x 445 centred on it (top-right corner 685, 622.5)
        Camera.setWidth(480);
        Camera.setHeight(800);
        // The view centre is 240 + x, 400 + y, so at zoom 1 x can reach 685 - 240 - 240 = 205
        // either way, and y has no room because 400 + 400 already passes 622.5.
        Camera.setWorldSize(685, 622.5f);
        Camera.setZoom(zoom);
        Camera.setX(x);
        Camera.setY(y);
    }

    @Test
    public void geoCoordinatesPlaceOnTheWorldOrNowhere() {
        // The map spans latitude 39.5 to 40 and longitude -75 to -74, laid over an 800 x 400 world
        // offset by -100, 50.
        LocationHelper.initialize(RuntimeEnvironment.getApplication(), null, new double[] {40, -75}, new double[] {39.5, -74});
        MapView.WORLD_SIZE_X = 800;
        MapView.WORLD_SIZE_Y = 400;
        MapView.X_DELTA = -100;
        MapView.Y_DELTA = 50;
        // longitude runs along x from the west edge, latitude along y from the south edge
        assertArrayEquals(new float[] {60, 130}, LocationHelper.convertCoordinates(new double[] {39.6, -74.8}), 0.01f);
        assertArrayEquals(new float[] {-100, 450}, LocationHelper.convertCoordinates(new double[] {40, -75}), 0.01f);
        // Points north of 40 or east of -74 give -1, -1.
        assertArrayEquals(new float[] {-1, -1}, LocationHelper.convertCoordinates(new double[] {40.1, -74.5}), 0);
        assertArrayEquals(new float[] {-1, -1}, LocationHelper.convertCoordinates(new double[] {39.75, -73.9}), 0);
        // corners given the other way round still bound the same area
        LocationHelper.initialize(RuntimeEnvironment.getApplication(), null, new double[] {39.5, -74}, new double[] {40, -75});
        // Measured from the first corner given: x = -100 + 800 × 0.8 = 540 and y = 50 + 400 × 0.8
        // = 370.
        assertArrayEquals(new float[] {540, 370}, LocationHelper.convertCoordinates(new double[] {39.6, -74.8}), 0.01f);
    }

    @Test
    public void distancesAreInMetres() {
        // One degree of latitude, or of longitude on the equator, is about 111189 m.
        assertEquals(111189, LocationHelper.measureDistance(39, -74, 40, -74), 1);
        assertEquals(111189, LocationHelper.measureDistance(0, 10, 0, 11), 1);
        // 0.0004 degrees of latitude is about 44.5 m.
        assertEquals(44.5, LocationHelper.measureDistance(39.75, -74.45, 39.7504, -74.45), 0.1);
    }

    @Test
    public void cameraPansAndZoomsWithinTheWorld() {
        camera(0, 0, 1);
        assertEquals(205, Camera.getWPX(), 0.01);
        assertEquals(0, Camera.getWPY(), 0);
        // a drag moves the view against the finger, held at the world's edge
        Camera.onScroll(300, -50);
        assertEquals(205, Camera.getX(), 0.01);
        assertEquals(0, Camera.getY(), 0);

        // At zoom 2 the view is 240 x 400 world units, so x may reach 685 - 240 - 120 = 325 and y
        // 622.5 - 400 - 200 = 22.5.
        Camera.onScale(2);
        assertEquals(325, Camera.getWPX(), 0.01);
        assertEquals(22.5, Camera.getWPY(), 0.01);
        // A negative dy raises y, which is held at 22.5.
        Camera.onScroll(0, -100);
        assertEquals(22.5, Camera.getY(), 0.01);
        // Zoom is held between 1 and 2.5, and zooming back out pulls x and y inside the tighter
        // zoom-1 limits.
        Camera.onScale(10);
        assertEquals(2.5, Camera.getZoom(), 0);
        Camera.onScale(0.01f);
        assertEquals(1, Camera.getZoom(), 0);
        assertEquals(205, Camera.getX(), 0.01);
        assertEquals(0, Camera.getY(), 0.01);

        // a position set past the limits (an animation) shows the world's edge
        Camera.setX(-1000);
        // The box's left edge is held at the world's left edge, 685 - 890 = -205.
        assertEquals(-205, Camera.getProjectionBox()[0], 0.01);
    }

    @Test
    public void cameraConvertsScreenPointsAndFindsSprites() {
        camera(100, 0, 2);
        // view centre 340, 400; 240 x 400 visible
        assertArrayEquals(new float[] {220, 460, 200, 600}, Camera.getProjectionBox(), 0.01f);
        // Screen y runs down from the top, so screen point 0, 0 is the box's top-left corner, 220,
        // 600, and each screen pixel is half a world unit.
        assertArrayEquals(new float[] {220, 600}, Camera.convertCoordinates(new float[] {0, 0}), 0.01f);
        assertArrayEquals(new float[] {340, 400}, Camera.convertCoordinates(new float[] {240, 400}), 0.01f);

        GLSprite sprite = new GLSprite();
        sprite.setGrid(new Grid(2, 2, 20, 40));
        sprite.x = 330;
        sprite.y = 390;
        // A tap at the view centre hits the sprite at 330, 390; 90 pixels right is 45 world units,
        // which is past it.
        assertTrue(Camera.getSpriteClicked(sprite, new float[] {240, 400}));
        assertFalse(Camera.getSpriteClicked(sprite, new float[] {240 + 2 * 45, 400}));
        sprite.x = 190;
        // At x 190 the sprite is left of the visible edge at 220, yet it counts as in frame. It
        // lies inside the box getProjectionBox(40, 20) returns, but not inside the plain box.
        assertTrue(Camera.isSpriteInFrame(sprite));
        assertTrue(Camera.isSpriteInBoundingBox(sprite, Camera.getProjectionBox(40, 20)));
        assertFalse(Camera.isSpriteInBoundingBox(sprite, Camera.getProjectionBox()));
        sprite.x = 462;
        // At x 462 it is past the right edge at 460 and out of frame.
        assertFalse(Camera.isSpriteInFrame(sprite));
    }

    @Test
    public void pinsKeepTheirSizeOnScreenAtAnyZoom() {
        // Pins are 48 pixels; Camera.draw resizes the shared pin grid to 48 / zoom world units,
        // which is 24 at zoom 2 and 48 at zoom 1, so pins show the same size on screen.
        Pin.PIN_WIDTH = Pin.PIN_HEIGHT = 48;
        Grid pins = PinManager.getPinGrid();
        camera(0, 0, 2);
        Camera.draw();
        assertEquals(24, pins.spriteWidth, 0);
        Camera.setZoom(1);
        Camera.draw();
        assertEquals(48, pins.spriteHeight, 0);
    }
}
