/*
 * Writes feed and image files into a fresh temporary directory and serves them over HTTP on the
 * port taken from the app's content_server_url string, so the app's requests reach them. Call
 * start first, because put, putPng and remove resolve their paths against the root that start
 * sets. row and feed build the dictionary shape that put writes, and await pumps the main looper
 * until a condition holds. All state is static and shared by every caller.
 */
package com.zalralor.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_19678.R;
import com.zalralor.stubs.ContentServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Serves feeds and images that a test makes through the stand-in content server. */
public final class TestContent {
    private static ContentServer server;
    private static File root;

    public static void start() throws Exception {
        // Stopping first lets a second start release the port before the new server binds it.
        stop();
        root = Files.createTempDirectory("content").toFile();
        int port = Uri.parse(url("")).getPort();
        server = new ContentServer(root, port);
        server.start();
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    public static String url(String path) {
        return RuntimeEnvironment.getApplication().getString(R.string.content_server_url) + path;
    }

    public static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new HashMap<>();
        // Pairs each key with the next argument, so row("id","1","name","A") gives {id=1, name=A};
        // a later duplicate key wins, and an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) row.put(keyValues[i], keyValues[i + 1]);
        return row;
    }

    @SafeVarargs
    public static NSDictionary feed(Map<String, String>... rows) {
        NSArray data = new NSArray(rows.length);
        // The result has the form {data: [row0, row1, ...]}, with each map converted to a
        // dictionary.
        for (int i = 0; i < rows.length; i++) data.setValue(i, NSObject.fromJavaObject(rows[i]));
        NSDictionary root = new NSDictionary();
        root.put("data", data);
        return root;
    }

    public static void put(String path, NSObject plist) throws Exception {
        write(path, plist.toXMLPropertyList().getBytes("UTF-8"));
    }

    public static void putPng(String path, int w, int h, int color) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Every pixel gets the same ARGB color; a zero width or height makes the BufferedImage
        // constructor throw.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, color);
        File file = new File(root, path);
        // Creates missing folders so nested paths such as "img/a.png" can be written.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    public static void remove(String path) {
        // The delete result is ignored, so a missing file raises no error and the server then
        // answers 404.
        new File(root, path).delete();
    }

    private static void write(String path, byte[] bytes) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** Runs what the main looper has queued until cond holds; background threads run meanwhile. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // idle runs the queued main-thread tasks, and the sleep gives background threads time
            // to advance.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final pass runs the tasks posted by the work that made cond true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TestContent() {
    }
}
