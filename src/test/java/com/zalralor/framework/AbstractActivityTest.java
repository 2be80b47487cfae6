/*
 * Checks screen behaviour through the Home screen under Robolectric. It covers the session log
 * lines written when the screen starts and when it stops, and the fallback when categoryId is
 * missing. It also checks that the platform home menu item does not finish the screen, and that a
 * landscape configuration change leaves portrait requested.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.zalralor.app_19678.home.Home;
import com.zalralor.session.SessionTracker;
import com.zalralor.testing.TestContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {

    /**
     * Only builds the controller, with one string extra; each test then runs setup() or single
     * lifecycle steps itself.
     */
    private static ActivityController<Home> home(String extra, String value) {
        return Robolectric.buildActivity(Home.class, new Intent().putExtra(extra, value));
    }

    private static List<String> sessionLog() {
        List<String> messages = new ArrayList<>();
        // Keeps just the message text, in logged order, so tests can compare plain strings.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SessionTracker.TAG)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void sessionIsOpenedOnStartAndStoppedOnStop() {
        // Cleared first so the log holds only this test's session lines.
        ShadowLog.clear();
        ActivityController<Home> screen = home("categoryId", "1").setup();
        // setup() creates, starts and resumes the screen, which must log exactly one line naming
        // the URL of home.plist.
        assertEquals(Arrays.asList("Home shows " + TestContent.url("home.plist")), sessionLog());

        screen.pause().stop();
        assertEquals(2, sessionLog().size());
        // The stop line ends with how long the screen was shown, which varies between runs, so
        // only its start is compared.
        assertTrue(sessionLog().get(1).startsWith("Home showed " + TestContent.url("home.plist") + " for "));
    }

    @Test
    public void categoryIdFallsBackToZero() {
        // Only a title extra is given and no categoryId, so the field must fall back to "0".
        assertEquals("0", home("title", "Home").setup().get().categoryId);
    }

    @Test
    public void platformMenuItemIsLeftToThePlatform() {
        Home screen = home("categoryId", "1").setup().get();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // Still running after the click means the screen did not finish itself on the home item.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void coreConfigurationStaysPortrait() {
        Home screen = home("categoryId", "1").setup().get();
        // A copy of the current configuration, so orientation is the only thing that changes.
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.onConfigurationChanged(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }
}
