/*
 * Drives the interactive map end to end under Robolectric. InteractiveMapPreload cuts the map
 * image into tiles and starts InteractiveMap, which loads categories and locations, drops pins,
 * shows callouts and HUD buttons, follows location fixes and pans and zooms with touches.
 * Robolectric gives no GL surface or GPS, so the test sizes the surface, renders frames through
 * HostGLThread, simulates fixes on the shadow LocationManager and sends its own MotionEvents. The
 * managers, camera and tile engine keep static state, so setUp resets it before TestContent
 * publishes the settings, images and feeds. A test goes preload(), start(), awaitLoaded() (or
 * openMap()), then acts and polls with until().
 */
package com.zalralor.interactivemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_19678.interactivemap.InteractiveMap;
import com.zalralor.app_19678.interactivemap.InteractiveMapPreload;
import com.zalralor.app_19678.categories.CategoriesModel;
import com.zalralor.app_19678.locations.LocationsDetail;
import com.zalralor.app_19678.locations.LocationsModel;
import com.zalralor.interactivemap.helpers.Loader;
import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.managers.CalloutManager;
import com.zalralor.interactivemap.managers.HUDManager;
import com.zalralor.interactivemap.managers.LocationArrowManager;
import com.zalralor.interactivemap.managers.PinManager;
import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.objects.GLSprite;
import com.zalralor.interactivemap.objects.HUDObject;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.interactivemap.tileengine.Tile;
import com.zalralor.interactivemap.tileengine.TileEngine;
import com.zalralor.interactivemap.views.MapView;
import com.zalralor.stubs.HostGLThread;
import com.zalralor.testing.TestContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The map's jobs through its screens; the test does the host's part (surface, GL frames, fixes, touches). */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * Surface size given to both MapView and the GL thread; tapHud and pinch also place touches
     * against it.
     */
    static final int W = 480, H = 800;
    InteractiveMap map;
    ActivityController<InteractiveMap> screen;
    MapView view;
    HostGLThread gl;
    /**
     * The first three pins after loading, in feed order; location 104 is in category 99, outside
     * category 1, and gets no pin, since three pins are asserted.
     */
    Pin cafe, diner, books;

    @Before
    public void setUp() throws Exception {
        // Started before any content is put, and stopped in tearDown.
        TestContent.start();
        // statics that outlive a screen
        HUDManager.destroy();
        PinManager.destroy();
        CalloutManager.destroy();
        LocationHelper.destroy();
        Loader.destroy();
        // Screen size, tile grid and camera are reset so nothing from a previous test's screen
        // carries over.
        MapView.SCREEN_WIDTH = MapView.SCREEN_HEIGHT = 0;
        TileEngine.tileGrid = null;
        Camera.setX(0);
        Camera.setY(0);
        Camera.setZoom(1);
        TestContent.put("interactivemap/1.plist", settings(TestContent.url("images/map.png")));
        // A 600 x 300 one-colour map image, then a 40 x 40 icon for each category row.
        TestContent.putPng("images/map.png", 600, 300, 0xff3366cc);
        for (String name : new String[] {"near", "food", "shops"}) TestContent.putPng("images/" + name + ".png", 40, 40, 0xff00aa00);
        TestContent.put("categories/LocationsViewController.plist", categories());
        TestContent.put("locations.plist", locations());
    }

    @After
    public void tearDown() {
        // a finger down stops MapView's fling and animation threads
        if (view != null) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Only tests that turned on locate-me leave updates running.
        if (LocationHelper.getUpdatingLocation()) LocationHelper.stopLocationUpdates();
        TestContent.stop();
    }

    static NSDictionary settings(String image) {
        NSDictionary settings = new NSDictionary();
        // Top-left 40,-75, top-right 40,-74 and bottom-left 39.5,-75 make a map 1 degree of
        // longitude wide and half a degree of latitude high.
        settings.put("map", NSObject.fromJavaObject(TestContent.row("map_img", image,
                "top_left_coord", "40.0,-75.0", "top_right_coord", "40.0,-74.0", "bottom_left_coord", "39.5,-75.0")));
        return settings;
    }

    static NSDictionary categories() {
        // Category 1 is the one preload opens; 11 (food) and 12 (shops) are its children and
        // become drawer buttons 1 and 2, after the near-me button.
        return TestContent.feed(TestContent.row("id", "1", "parent_id", "0", "row_image", TestContent.url("images/near.png")),
                TestContent.row("id", "11", "parent_id", "1", "row_image", TestContent.url("images/food.png")),
                TestContent.row("id", "12", "parent_id", "1", "row_image", TestContent.url("images/shops.png")));
    }

    static NSDictionary locations() {
        // Cafe and Diner are in food, Books is in shops, and Elsewhere is in category 99.
        return TestContent.feed(location("101", "11", "Cafe", "39.75", "-74.45"), location("102", "11", "Diner", "39.6", "-74.7"),
                location("103", "12", "Books", "39.9", "-74.3"), location("104", "99", "Elsewhere", "39.7", "-74.5"));
    }

    static java.util.Map<String, String> location(String id, String category, String name, String lat, String lon) {
        // Every row has an empty icon URL, and its description is the name followed by "
        // description", which the detail test looks for.
        return TestContent.row("id", id, "category_id", category, "name", name, "lat", lat, "lon", lon,
                "pin_color", "red", "icon_imgurl", "", "description", name + " description");
    }

    Intent preload() {
        // The preload screen gets the same categoryId 1 that the map will use.
        InteractiveMapPreload preload = Robolectric.buildActivity(InteractiveMapPreload.class,
                new Intent().putExtra("categoryId", "1")).setup().get();
        // Preload finishes itself whether or not it starts the map; the returned intent is null
        // when it did not.
        TestContent.await(preload::isFinishing);
        return shadowOf(preload).getNextStartedActivity();
    }

    void start(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(InteractiveMap.class, intent).setup();
        map = screen.get();
        view = map.getMapView();
        // Robolectric creates no real surface, so the test reports the W x H size to MapView and
        // then to the GL thread, and draws one frame.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, W, H);
        gl = new HostGLThread(view);
        gl.surfaceChanged(W, H);
        gl.frames(1);
    }

    void awaitLoaded() {
        View loading = map.findViewById(com.zalralor.app_19678.R.id.loading_screen);
        // pinArray is read only after the loading screen is gone, once loading has ended.
        until(() -> loading.getVisibility() == View.GONE);
        cafe = PinManager.pinArray.get(0);
        diner = PinManager.pinArray.get(1);
        books = PinManager.pinArray.get(2);
    }

    void openMap() throws Exception {
        start(preload());
        awaitLoaded();
    }

    /** Runs GL frames while the main looper and background threads go on, until cond holds. */
    void until(BooleanSupplier cond) {
        TestContent.await(() -> {
            // Each check gets 16 ms of main-looper time and one GL frame, so posted work,
            // background results and drawing advance together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            gl.frames(1);
            return cond.getAsBoolean();
        });
    }

    static void tap(View v, float x, float y) {
        // Down and up share one down time and one point, 50 ms apart, with no move between them.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the sprite's middle where it shows on the screen (a pin's x is its middle). */
    void tapSprite(GLSprite s) {
        // Sprite x and y are world units with y growing upward. The tap subtracts the visible
        // box's left edge box[0] from x, and the sprite's y from the top edge box[3], then scales
        // both by zoom. At zoom 2 with box[0] at 220, a pin at x 340 is tapped at screen x 240.
        float[] box = Camera.getProjectionBox();
        float z = Camera.getZoom();
        tap(view, (s.x + (s instanceof Pin ? 0 : s.getWidth() / 2) - box[0]) * z, (box[3] - s.y - s.getHeight() / 2) * z);
    }

    void tapHud(HUDObject hud) {
        // HUD objects are placed in screen pixels from the bottom-left, so y is flipped against H.
        tap(view, hud.x + hud.getWidth() / 2, H - hud.y - hud.getHeight() / 2);
    }

    /** A finger along y = 400: down at the first x, up at the last, step ms apart. */
    void drag(long step, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // Every event shares down time t and event times grow by step ms. A small step gives a
            // fast drag that flings; a large one gives a slow drag that does not.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * step, action, xs[i], 400, 0));
        }
    }

    boolean dropped(Pin pin) {
        // A pin counts as dropped once it is in frame and its drop animation is over.
        return pin.inFrame && !pin.startPinDropAnimation;
    }

    void fix(double lat, double lon) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        // A 5 m accuracy on the GPS provider, with both clocks set to now.
        loc.setAccuracy(5);
        loc.setTime(SystemClock.elapsedRealtime());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm()).simulateLocation(loc);
    }

    static File tileDir(String image) {
        // Tiles are cached under mapTiles/ in a folder named by the image URL's hashCode, the same
        // value preload passes as mapUrlHash.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "mapTiles/" + TestContent.url(image).hashCode());
    }

    static LocationManager lm() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /**
     * Both providers are switched together, so locate-me sees location as entirely on or entirely
     * off.
     */
    static void providers(boolean on) {
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void preloadCutsTheMapIntoTilesAndOpensIt() throws Exception {
        Intent intent = preload();
        String hash = String.valueOf(TestContent.url("images/map.png").hashCode());
        assertEquals(InteractiveMap.class.getName(), intent.getComponent().getClassName());
        assertEquals(hash, intent.getStringExtra("mapUrlHash"));
        // A 600 x 300 image makes 2 columns and 1 row of 256-pixel tiles.
        assertEquals(2, intent.getIntExtra("xTiles", 0));
        assertEquals(1, intent.getIntExtra("yTiles", 0));
        // 600 x 300 is scaled to 512 x 256: the 88 and 44 pixels left over are spread over the tiles
        assertEquals(44, intent.getIntExtra("xOffset", 0));
        assertEquals(44, intent.getIntExtra("yOffset", 0));
        assertArrayEquals(new double[] {40, -75}, intent.getDoubleArrayExtra("topLeftCoords"), 0);
        // The bottom-right corner is built from the bottom-left latitude and the top-right
        // longitude.
        assertArrayEquals(new double[] {39.5, -74}, intent.getDoubleArrayExtra("bottomRightCoords"), 0);
        File dir = tileDir("images/map.png");
        for (String tile : new String[] {"row_0_col_0", "row_0_col_1"}) {
            assertEquals(256, BitmapFactory.decodeFile(new File(dir, tile).getPath()).getWidth());
        }
        // The column count is also kept in preferences under X_TILES plus the hash.
        assertEquals(2, com.zalralor.helpers.PreferenceManager.get().getInt("X_TILES" + hash));

        // With an empty image URL, preload starts nothing and shows the error toast.
        TestContent.put("interactivemap/1.plist", settings(""));
        assertNull(preload());
        assertEquals(string(com.zalralor.app_19678.R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preloadKeepsEachMapsTilingAndRetilesWhatFailed() throws Exception {
        // Tiles the first map so its tiling is stored before another map is tried.
        preload();
        // another map whose second tile can't be written: an error, then it is tiled when it can be
        File inTheWay = new File(tileDir("images/tall.png"), "row_1_col_0/in_the_way");
        // A directory where the tile file row_1_col_0 would go makes that write fail; 300 x 600
        // needs 1 column and 2 rows.
        assertTrue(inTheWay.mkdirs());
        TestContent.putPng("images/tall.png", 300, 600, 0xff3366cc);
        TestContent.put("interactivemap/1.plist", settings(TestContent.url("images/tall.png")));
        assertNull(preload());
        // Once the blocking directory is gone, the same map tiles into 2 rows.
        assertTrue(inTheWay.delete() && inTheWay.getParentFile().delete());
        assertEquals(2, preload().getIntExtra("yTiles", 0));

        // the first map again keeps its own tiling
        TestContent.put("interactivemap/1.plist", settings(TestContent.url("images/map.png")));
        Intent again = preload();
        assertEquals(2, again.getIntExtra("xTiles", 0));
        assertEquals(1, again.getIntExtra("yTiles", 0));

        // its tiles are gone and the image can't be had: an error, then the next opening tiles again
        File dir = tileDir("images/map.png");
        for (File tile : dir.listFiles()) tile.delete();
        dir.delete();
        // With the tiles deleted and the image withdrawn, preload has nothing to work from and
        // fails.
        TestContent.remove("images/map.png");
        assertNull(preload());
        TestContent.putPng("images/map.png", 600, 300, 0xff3366cc);
        assertEquals(2, preload().getIntExtra("xTiles", 0));
        assertTrue(new File(dir, "row_0_col_1").exists());
    }

    @Test
    public void aMissingTileLeavesItsPlaceEmpty() throws Exception {
        // A 512 x 512 image makes 2 x 2 tiles; tileArray runs row by row, so index 0 is row 0
        // column 0 and index 2 is row 1 column 0.
        TestContent.putPng("images/map.png", 512, 512, 0xff3366cc);
        Intent intent = preload();
        assertTrue(new File(tileDir("images/map.png"), "row_0_col_0").delete());
        start(intent);
        awaitLoaded();
        assertNull(TileEngine.tileArray[0]);
        Tile bottomLeft = TileEngine.tileArray[2];
        assertTrue(bottomLeft.getTileImagePath().endsWith("row_1_col_0"));
        // Row 1 column 0 is the bottom-left tile, placed at the world offsets X_DELTA and Y_DELTA.
        assertEquals(MapView.X_DELTA, bottomLeft.x, 0);
        assertEquals(MapView.Y_DELTA, bottomLeft.y, 0);
    }

    @Test
    public void mapWithoutACategoryShowsTheTopLevel() throws Exception {
        Intent intent = preload();
        intent.removeExtra("categoryId");
        start(intent);
        View loading = map.findViewById(com.zalralor.app_19678.R.id.loading_screen);
        until(() -> loading.getVisibility() == View.GONE);
        // Without a categoryId the drawer holds a single button.
        assertEquals(1, map.getButtonDrawer().getChildCount());
    }

    @Test
    public void mapLoadsWithLocationsBeforeCategories() throws Exception {
        Intent intent = preload();
        // the screen's own requests find no records; the feeds then arrive by hand, locations first
        TestContent.put("categories/LocationsViewController.plist", TestContent.feed());
        TestContent.put("locations.plist", TestContent.feed());
        TestContent.put("later/categories.plist", categories());
        TestContent.put("later/locations.plist", locations());
        start(intent);
        // Locations arrive first, so pins are made before their categories are known.
        map.onDataReady(new LocationsModel(TestContent.url("later/locations.plist")));
        map.onDataReady(new CategoriesModel(TestContent.url("later/categories.plist")));
        awaitLoaded();

        assertEquals(3, PinManager.pinArray.size());
        // Pins still end up with their category's button index: food is button 1 and shops is
        // button 2.
        assertEquals(1, cafe.getCategory());
        assertEquals(2, books.getCategory());
        assertEquals(3, map.getButtonDrawer().getChildCount());
        HUDObject locateMe = HUDManager.hudObjectArray.get(0);
        // Locate-me is the first HUD object, an image button whose GL texture name is above zero.
        assertTrue(locateMe.flagSet(HUDObject.TYPE_IMAGE_BUTTON) && locateMe.getTextureName() > 0);
        assertTrue(Loader.getTexturesLoaded());
    }

    @Test
    public void categoryButtonDropsAndHidesItsPins() throws Exception {
        openMap();
        View food = map.getButtonDrawer().getChildAt(1);
        tap(food, 10, 10);
        // Where the cafe pin will rest, read before the drop begins.
        float landing = cafe.y;
        until(() -> cafe.drawable);
        // A newly shown pin starts above its resting place and falls to it.
        assertTrue(cafe.y > landing);
        until(() -> dropped(cafe) && dropped(diner));
        assertEquals(landing, cafe.y, 0);
        // Books is in shops, so the food button leaves it hidden.
        assertFalse(books.drawable);

        // A second tap on the same button hides that category's pins.
        tap(food, 10, 10);
        until(() -> !cafe.drawable && !diner.drawable);
        assertFalse(books.drawable);
    }

    @Test
    public void locateMe() throws Exception {
        openMap();
        HUDObject locateMe = HUDManager.hudObjectArray.get(0);
        // With both providers off, locate-me shows one alert with the GPS-disabled message and
        // does not start updates.
        providers(false);
        int dialogs = ShadowDialog.getShownDialogs().size();
        tapHud(locateMe);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(string(R.string.location_gps_disabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        providers(true);
        tapHud(locateMe);
        assertTrue(LocationHelper.getUpdatingLocation());
        // A fix inside the map shows the found toast and puts the arrow at the world point
        // convertCoordinates gives for it.
        fix(39.7, -74.45);
        until(() -> string(R.string.location_found).equals(ShadowToast.getTextOfLatestToast()));
        float[] point = LocationHelper.convertCoordinates(new double[] {39.7, -74.45});
        assertTrue(LocationArrowManager.locationArrow.visible);
        assertEquals(point[0], LocationArrowManager.locationArrow.x, 0);
        assertEquals(point[1], LocationArrowManager.locationArrow.y, 0);

        // Latitude 41 is north of the map's top edge at 40, so updates stop and the arrow hides.
        fix(41, -74.5);
        until(() -> string(R.string.location_outside_map).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LocationHelper.getUpdatingLocation());
        assertFalse(LocationArrowManager.locationArrow.visible);
    }

    @Test
    public void nearMeShowsOnlyPinsNearTheUser() throws Exception {
        openMap();
        tap(map.getButtonDrawer().getChildAt(1), 10, 10);
        until(() -> dropped(cafe) && dropped(diner));
        // With food shown, near-me is turned on after a fix beside the cafe.
        View nearMe = nearMeAfterAFix();

        // Near-me keeps the cafe, metres from the fix, and hides the far-off diner; books stays
        // hidden because its category is off.
        tap(nearMe, 10, 10);
        until(() -> !diner.drawable);
        assertTrue(cafe.drawable);
        assertFalse(books.drawable);

        // Turning near-me off again drops the diner back in.
        tap(nearMe, 10, 10);
        until(() -> dropped(diner));
        assertTrue(cafe.drawable);
        assertFalse(books.drawable);
    }

    /** Locate-me on and a fix by the cafe: the near-me button shows. */
    View nearMeAfterAFix() {
        providers(true);
        tapHud(HUDManager.hudObjectArray.get(0));
        // 0.0001 degrees of latitude from the cafe, about 11 m.
        fix(39.7501, -74.45);
        // Near-me is the drawer's first child and shows only after a fix has arrived.
        View nearMe = map.getButtonDrawer().getChildAt(0);
        until(() -> nearMe.getVisibility() == View.VISIBLE);
        return nearMe;
    }

    @Test
    public void nearMeWithNoCategoryTurnsThemAllOnAndOffAgain() throws Exception {
        openMap();
        View nearMe = nearMeAfterAFix();
        // With no category on, near-me shows the near pins of every category, which here is only
        // the cafe.
        tap(nearMe, 10, 10);
        until(() -> cafe.drawable);
        assertFalse(diner.drawable || books.drawable);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fix(39.7502, -74.45);
        shadowOf(Looper.getMainLooper()).idle();
        tap(nearMe, 10, 10);
        // The second tap hides the near pins again, leaving none shown.
        until(() -> !cafe.drawable);
        assertFalse(diner.drawable || books.drawable);
    }

    @Test
    public void locateMeKeepsAStillUsersFixAndEndsWithTheMap() throws Exception {
        openMap();
        providers(true);
        tapHud(HUDManager.hudObjectArray.get(0));
        // Twelve fixes at one spot a second apart, followed by satellite status events, must not
        // end updates for a user standing still.
        for (int second = 0; second < 12; second++) {
            fix(39.7, -74.45);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        for (GpsStatus.Listener listener : shadowOf(lm()).getGpsStatusListeners()) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
        // Gives background work half a second before the check.
        Thread.sleep(500);
        assertTrue(LocationHelper.getUpdatingLocation());

        // Destroying the screen stops updates and removes every GPS status listener and location
        // listener.
        screen.pause().stop().destroy();
        assertFalse(LocationHelper.getUpdatingLocation());
        assertTrue(shadowOf(lm()).getGpsStatusListeners().isEmpty());
        assertTrue(shadowOf(lm()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aNewShowOfACategoryOutlastsTheOldOne() throws Exception {
        openMap();
        // Shows the food pins, hides them and shows them again at once; the later show must win,
        // so both pins end up drawn.
        PinManager.showPins(0, 300, 1, null, -1);
        until(() -> cafe.drawable);
        PinManager.hidePins(1);
        PinManager.showPins(0, 300, 1, null, -1);
        until(() -> cafe.drawable && diner.drawable);
    }

    @Test
    public void textTexturesTakeTheirSizeWithinTheScreen() throws Exception {
        // A cafe name of 300 words makes a callout far wider than the screen.
        TestContent.put("locations.plist", TestContent.feed(location("101", "11", String.join(" ", Collections.nCopies(300, "long")), "39.75", "-74.45"),
                location("102", "11", "Diner", "39.6", "-74.7"), location("103", "12", "Books", "39.9", "-74.3")));
        openMap();
        // The callout's width is held within the 480-pixel screen.
        assertTrue(CalloutManager.calloutArray.get(0).static_width <= W);

        HUDObject label = new HUDObject(new float[] {0, 0}, 60, 200, "Label", HUDObject.TYPE_TEXT_BUTTON) {
            public boolean handleClick() {
                return false;
            }
        };
        Loader.setTexturesLoaded(false);
        try {
            gl.frames(1);
        } catch (ClassCastException e) {
            // the host's bitmaps can't copy out the button's 16-bit drawing cache; its size is set before
        }
        // The label keeps the 200 x 60 size it was given even though its bitmap could not be
        // copied.
        assertEquals(200, label.getWidth(), 0);
        assertEquals(60, label.getHeight(), 0);
    }

    @Test
    public void scrollFlingAndPinchStayInTheWorld() throws Exception {
        openMap();
        // the 2 x 1 tiles make a world of 890 x 445: 205 pixels to pan each way, none up or down
        drag(500, 240, 200, 140, 140);
        // Slow 500 ms steps give no fling: the finger moves 100 pixels left, so the camera moves
        // 100 right.
        assertEquals(100, Camera.getX(), 0.01);
        drag(500, 240, 0, -240, -480, -480);
        // 720 more pixels left would reach 820, but x stops at the 205 limit.
        assertEquals(205, Camera.getX(), 0.01);
        assertEquals(205, Camera.getWPX(), 0.01);
        // The world is shorter than the screen, so y stays 0.
        assertEquals(0, Camera.getY(), 0);

        // 10 ms steps make a fast drag to the right that flings; the fling carries x past -200,
        // and the limit keeps it above -205.
        drag(10, 0, 100, 250, 400);
        until(() -> Camera.getX() < -200);
        assertTrue(Camera.getX() > -Camera.getWPX());

        pinch(100, 200, 300, 400, 600);
        // Spans from 100 to 600 ask for zoom 6, which is held at the 2.5 maximum.
        assertEquals(2.5, Camera.getZoom(), 0.001);
        float[] box = Camera.getProjectionBox();
        // The visible width is 480 / 2.5 = 192 world units.
        assertEquals(W / 2.5, box[1] - box[0], 0.01);
        // The visible box stays within the world's vertical extent, 177.5 to 622.5, which is 445
        // high around y 400.
        assertTrue(box[2] >= 800 - 622.5 && box[3] <= 622.5);
    }

    void pinch(float... spans) {
        long t = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1, placed symmetrically about x 240 at y 400, span pixels apart.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // Runs one step past the spans, repeating the last span for the lift of the second
        // pointer.
        for (int i = 0; i <= spans.length; i++) {
            float span = spans[Math.min(i, spans.length - 1)];
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = W / 2f - span / 2;
            coords[1].x = W / 2f + span / 2;
            coords[0].y = coords[1].y = 400;
            // The second pointer goes down, moves follow, and at the end it lifts; pointer index 1
            // is shifted into the action bits.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == spans.length ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Before the second pointer arrives, the first goes down alone in a one-pointer event.
            if (i == 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void calloutsOpenOneAtATimeAndLeadToTheLocation() throws Exception {
        openMap();
        tap(map.getButtonDrawer().getChildAt(1), 10, 10);
        until(() -> dropped(cafe) && dropped(diner));

        // Tapping the cafe opens its callout; tapping the diner then closes the cafe's callout.
        tapSprite(cafe);
        assertTrue(cafe.getCalloutVisible());
        tapSprite(diner);
        assertFalse(cafe.getCalloutVisible());
        assertTrue(diner.getCalloutVisible());
        // Callouts sit in pin order, so index 1 is the diner's.
        GLSprite callout = CalloutManager.calloutArray.get(1);
        // Waits until the diner's callout is on screen and the cafe's has gone.
        until(() -> callout.inFrame && !CalloutManager.calloutArray.get(0).drawable);

        // Tapping the callout opens LocationsDetail for location 102.
        tapSprite(callout);
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(LocationsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("guid"));

        // A tap in an empty corner near the top right closes the open callout.
        tap(view, 470, 10);
        assertFalse(diner.getCalloutVisible());
    }

    @Test
    public void locationsDetailShowsTheLocation() throws Exception {
        // The detail screen loads its location from locations/ followed by the guid.
        TestContent.put("locations/102.plist", TestContent.feed(location("102", "11", "Diner", "39.6", "-74.7")));
        LocationsDetail detail = Robolectric.buildActivity(LocationsDetail.class, new Intent().putExtra("guid", "102")).setup().get();
        TextView name = detail.findViewById(com.zalralor.app_19678.R.id.title);
        // The title arrives after setup() returns, so the test waits for it.
        TestContent.await(() -> "Diner".contentEquals(name.getText()));
        WebView description = detail.findViewById(com.zalralor.app_19678.R.id.description);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Diner description"));
    }
}
