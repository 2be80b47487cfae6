/*
 * Tests the HTML page WebHelper builds for descriptions, and its link rewriting. The first test
 * goes the whole way: TestContent serves an item feed, ItemsDetail loads it into its description
 * WebView, and the page is read back from the shadow WebView. The second calls constructWebDetail
 * directly with no active network. The third checks linkLinks and disableLinks on plain strings.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.zalralor.app_19678.R;
import com.zalralor.app_19678.items.ItemsDetail;
import com.zalralor.config.ThemeManager;
import com.zalralor.testing.TestContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

    @Test
    public void plainTextShowsWithLineBreakAndThemeColours() throws Exception {
        // TestContent runs only inside the try, and stop() in finally keeps a failed assertion
        // from leaving it running for later tests.
        TestContent.start();
        try {
            // The path holds the itemType 6 and guid g1 that the intent below carries.
            TestContent.put("items/6/detail/g1.plist", TestContent.feed(TestContent.row("guid", "g1", "title", "One",
                    "description", "First line\nSecond line")));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemsDetail.class)
                    .putExtra("guid", "g1").putExtra("itemType", 6).putExtra("title", "Places");
            ItemsDetail detail = Robolectric.buildActivity(ItemsDetail.class, intent).setup().get();
            ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.description));
            // The page reaches the WebView after setup() returns, so the test waits for the first
            // loadDataWithBaseURL call.
            TestContent.await(() -> web.getLastLoadDataWithBaseURL() != null);

            String page = web.getLastLoadDataWithBaseURL().data;
            // Plain text has its newline turned into an HTML line break.
            assertTrue(page, page.contains("First line<br />Second line"));
            ThemeManager themes = ThemeManager.get();
            // Both theme text colours must appear as CSS colours, in the form removeAlpha gives
            // them.
            assertTrue(page, page.contains("color: " + GraphicsHelper.removeAlpha(themes.getColor(R.string.K_GLOBAL_TEXT_COLOR))));
            assertTrue(page, page.contains("color: " + GraphicsHelper.removeAlpha(themes.getColor(R.string.K_ALT_TEXT_COLOR))));
            assertFalse(page, page.contains("$"));
        } finally {
            TestContent.stop();
        }
    }

    @Test
    public void htmlKeepsMarkupAndOfflineHidesImagesAndLinks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device offline for the helper.
        shadowOf(cm).setActiveNetworkInfo(null);
        String page = WebHelper.constructWebDetail("<p>See\n<a href=\"http://x.example/\">this</a><img src=\"p.png\"/></p>");

        // HTML input keeps its markup and its raw newline exactly as given, unlike plain text.
        assertTrue(page, page.contains("<p>See\n<a ") && page.contains("<img src=\"p.png\"/></p>"));
        assertFalse(page, page.contains("<br />"));
        assertFalse(page, page.contains("http://x.example/"));
        assertTrue(page, page.contains("href=\"javascript:void();\""));
        // (?s) lets .* cross newlines, and [^}]* keeps each match inside one CSS block, so
        // display: none must sit both in the rule for a and in the rule for img.
        assertTrue(page, page.matches("(?s).*\\ba \\{[^}]*display: none;.*") && page.matches("(?s).*\\bimg \\{[^}]*display: none;.*"));
    }

    @Test
    public void linksBareUrlsAndDisablesLinks() {
        assertEquals("Menu at <a href=\"http://www.x.example/menu?day=1\">www.x.example/menu?day=1</a>. Enjoy",
                WebHelper.linkLinks("Menu at www.x.example/menu?day=1. Enjoy"));
        // The same URL twice is linked twice, once each, with no link nested inside another.
        assertEquals("<a href=\"http://x.example\">http://x.example</a> or <a href=\"http://x.example\">http://x.example</a>",
                WebHelper.linkLinks("http://x.example or http://x.example"));
        // disableLinks swaps the href for a do-nothing javascript URL and keeps the link text.
        assertEquals("<a href=\"javascript:void();\">x</a>", WebHelper.disableLinks("<a href=\"http://x.example/\">x</a>"));
    }
}
