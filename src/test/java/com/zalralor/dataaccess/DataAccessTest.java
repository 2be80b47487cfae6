/*
 * Tests DataAccess.getData against feeds served by TestContent. A known type builds its model,
 * writes it to the cache and hands it to the listener. An empty feed, an unknown type and a failed
 * fetch each reach onDataError instead. Result keeps what the single-argument callbacks deliver,
 * in volatile fields because they may be set from another thread, and load waits until either
 * field is set.
 */
package com.zalralor.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralor.app_19678.R;
import com.zalralor.app_19678.locations.LocationsModel;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.testing.TestContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {
    private final Result result = new Result();

    @Before
    public void setUp() throws Exception {
        TestContent.start();
    }

    @After
    public void tearDown() {
        TestContent.stop();
    }

    private void load(String path, String type) {
        DataAccess.newInstance().getData(TestContent.url(path), type, result);
        TestContent.await(() -> result.data != null || result.error != null);
    }

    @Test
    public void listedTypeIsBuiltCachedAndHandedOver() throws Exception {
        TestContent.put("locations.plist", TestContent.feed(TestContent.row("id", "101", "name", "Cafe")));
        load("locations.plist", "Locations");

        assertEquals("Cafe", ((LocationsModel) result.data).getFirst().getValue(R.string.K_NAME));
        // The cache file is named after the url's String hashCode inside the app's cache dir. It
        // holds the serialized model, which is read back here with ObjectInputStream.
        String key = String.valueOf(TestContent.url("locations.plist").hashCode());
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), key);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
            assertEquals("101", ((LocationsModel) in.readObject()).getFirst().getValue(R.string.K_ID));
        }
    }

    @Test
    public void emptyFeedIsZeroRecords() throws Exception {
        TestContent.put("locations.plist", TestContent.feed());
        load("locations.plist", "Locations");
        // An empty feed gives an error with message Zero Records rather than an empty model.
        assertEquals("Zero Records", result.error.getMessage());
    }

    @Test
    public void unknownTypeHasNoModel() throws Exception {
        TestContent.put("locations.plist", TestContent.feed(TestContent.row("id", "101")));
        load("locations.plist", "Nowhere");
        // Type Nowhere maps to no model class, which is reported as DataModel is Null.
        assertEquals("DataModel is Null", result.error.getMessage());
    }

    @Test
    public void failedFetchHandsOnItsException() {
        // missing.plist was never put, so the fetch fails with an IOException whose message
        // carries the 404 status.
        load("missing.plist", "Locations");
        assertTrue(result.error instanceof IOException);
        assertTrue(result.error.getMessage().contains("404"));
    }

    private static class Result implements OnDataReadyListener {
        volatile Object data;
        volatile Exception error;

        public void onDataReady(Object obj) { data = obj; }
        /**
         * These tests only read the single-argument callbacks, so the variants with an id are left
         * empty.
         */
        public void onDataReady(Object obj, String id) {}
        public void onDataReady(Object obj, String id, Object addObj) {}
        public void onDataError(Exception e) { error = e; }
        public void onDataError(Exception e, String id) {}
        public void onDataError(Exception e, String id, Object p) {}
    }
}
