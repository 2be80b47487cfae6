/*
 * Drives the app on the host, starting at Home and going through each row it lists: it opens each
 * screen the app starts, waits for its content, taps as a user would, and prints what is shown.
 * Unlike on a device, nothing moves on its own here. The main looper, the GL frames and the
 * location fix advance only when this class steps them, and the content comes from a local
 * ContentServer listening on the port of the app's content URL.
 */
package com.zalralor.stubs;

import static com.zalralor.testing.TestContent.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.app_19678.R;
import com.zalralor.app_19678.home.Home;
import com.zalralor.app_19678.interactivemap.InteractiveMap;
import com.zalralor.app_19678.items.Directory;
import com.zalralor.interactivemap.AbstractInteractiveMap;
import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.managers.CalloutManager;
import com.zalralor.interactivemap.managers.LocationArrowManager;
import com.zalralor.interactivemap.managers.PinManager;
import com.zalralor.interactivemap.objects.Callout;
import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.objects.GLSprite;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.interactivemap.tileengine.TileEngine;
import com.zalralor.interactivemap.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the start command (mvn -B test -Dtest=StartApp), not a test. Robolectric
 * stands for the device: this class starts the activities that the app asks for, gives the map
 * its surface size and GL frames (HostGLThread), delivers a location fix when the map asks for
 * one, taps as a user would, and prints what each screen shows. The content comes from the
 * stand-in content server serving stubs/content.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final int W = 480, H = 800;
    private MapView view;
    private HostGLThread gl;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.content_server_url)).getPort();
        ContentServer server = new ContentServer(new File("stubs/content"), port);
        server.start();
        try {
            Home home = (Home) open(new Intent(app, Home.class));
            ListView rows = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
            await(() -> rows.getAdapter() != null);
            print("rows", items(rows.getAdapter()));
            for (int i = 0; i < rows.getCount(); i++) {
                System.out.println("[Home] tap \"" + rows.getAdapter().getItem(i) + "\"");
                shadowOf(rows).performItemClick(i);
                Activity screen = open(shadowOf(home).getNextStartedActivity());
                if (screen instanceof Directory) {
                    directory((Directory) screen);
                } else {
                    map(screen);
                }
            }
        } finally {
            server.stop();
        }
    }

    private void map(Activity preload) throws Exception {
        print("shows", ((TextView) preload.findViewById(R.id.progress_text)).getText());
        await(preload::isFinishing);
        Intent next = shadowOf(preload).getNextStartedActivity();
        if (next == null) {
            print("toast", ShadowToast.getTextOfLatestToast());
            return;
        }
        LocationManager lm = (LocationManager) preload.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        InteractiveMap map = (InteractiveMap) open(next);
        view = map.getMapView();
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, W, H);
        gl = new HostGLThread(view);
        gl.surfaceChanged(W, H);
        View loading = map.findViewById(R.id.loading_screen);
        frames(() -> loading.getVisibility() == View.GONE);
        print("map", TileEngine.tileArray.length + " tiles, " + map.getButtonDrawer().getChildCount()
                + " drawer buttons, " + PinManager.pinArray.size() + " pins (hidden until a category is on)");

        if (LocationHelper.getUpdatingLocation()) {
            double[][] corners = AbstractInteractiveMap.COORDS;
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude((corners[0][0] + corners[1][0]) / 2);
            fix.setLongitude((corners[0][1] + corners[1][1]) / 2);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            String found = map.getString(com.zalralor.interactivemap.R.string.location_found);
            frames(() -> found.equals(ShadowToast.getTextOfLatestToast()));
            print("locate me", found + ", arrow at " + LocationArrowManager.locationArrow.x + "," + LocationArrowManager.locationArrow.y);
        }

        System.out.println("[InteractiveMap] tap the first category button");
        tap(map.getButtonDrawer().getChildAt(1), 10, 10);
        frames(() -> shown().size() > 0 && !shown().get(0).startPinDropAnimation);
        print("pins shown", shown().size());

        Pin pin = shown().get(0);
        tap(pin);
        Callout callout = null;
        for (Callout c : CalloutManager.calloutArray) {
            if (c.mPin == pin) callout = c;
        }
        final Callout open = callout;
        frames(() -> open.inFrame);
        print("callout", open.text);
        tap(open);
        Activity detail = open(shadowOf(map).getNextStartedActivity());
        TextView name = (TextView) detail.findViewById(R.id.title);
        await(() -> name.getText().length() > 0);
        print("shows", name.getText());

        // a finger down ends the map's camera threads; location updates stop with the screen
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        LocationHelper.stopLocationUpdates();
    }

    private void directory(Directory directory) throws Exception {
        AdapterView<?> coverFlow = (AdapterView<?>) directory.findViewById(R.id.coverflow);
        AdapterView<?> groups = (AdapterView<?>) directory.findViewById(R.id.gallery);
        TextView title = (TextView) directory.findViewById(R.id.title);
        await(() -> coverFlow.getCount() > 0 && title.getText().length() > 0);
        print("cover flow", coverFlow.getCount() + " items, selected \"" + title.getText() + "\"");
        print("groups", groups.getVisibility() == View.VISIBLE ? items(groups.getAdapter()) : "(hidden)");
        System.out.println("[Directory] tap the selected item");
        coverFlow.performItemClick(coverFlow.getSelectedView(), coverFlow.getSelectedItemPosition(), coverFlow.getSelectedItemId());
        Activity detail = open(shadowOf(directory).getNextStartedActivity());
        TextView itemTitle = (TextView) detail.findViewById(R.id.title);
        await(() -> itemTitle.getText().length() > 0);
        print("shows", itemTitle.getText());
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== " + screen.getSimpleName() + " ==");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static List<Pin> shown() {
        List<Pin> shown = new ArrayList<Pin>();
        for (Pin pin : PinManager.pinArray) {
            if (pin.inFrame) shown.add(pin);
        }
        return shown;
    }

    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
        return items;
    }

    private static void print(String what, Object value) {
        System.out.println("  " + what + ": " + value);
    }

    private static void tap(View v, float x, float y) {
        // Unlike a real finger, a tap here is only a down and an up at the same point, 50 ms
        // apart, with no move events between them. Both events go straight to the view instead of
        // through the window.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the middle of a sprite where the camera shows it (a pin's x is its middle). */
    private void tap(GLSprite s) {
        float[] box = Camera.getProjectionBox();
        float zoom = Camera.getZoom();
        tap(view, (s.x + (s instanceof Pin ? 0 : s.getWidth() / 2) - box[0]) * zoom, (box[3] - s.y - s.getHeight() / 2) * zoom);
    }

    /** Runs the main looper, 16 ms at a time, and a GL frame each time, until cond holds. */
    private void frames(BooleanSupplier cond) {
        // A device's GL thread draws frames at its own pace. Here, each pass gives the main looper
        // 16 ms and then draws one GL frame, so the Animator takes one step per pass and the
        // condition is checked only after both.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            gl.frames(1);
            return cond.getAsBoolean();
        });
    }
}
