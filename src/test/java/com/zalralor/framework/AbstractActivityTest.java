package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.zalralor.app_19678.home.Home;
import com.zalralor.session.Session;
import com.zalralor.session.SessionTracker;
import com.zalralor.testing.TestContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {

    private static ActivityController<Home> home(String extra, String value) {
        return Robolectric.buildActivity(Home.class, new Intent().putExtra(extra, value));
    }

    @Test
    public void sessionIsOpenedOnStartAndStoppedOnStop() {
        List<Session> before = SessionTracker.get().getOpenSessions();
        ActivityController<Home> screen = home("categoryId", "1").setup();

        List<Session> opened = SessionTracker.get().getOpenSessions();
        opened.removeAll(before);
        assertEquals(1, opened.size());
        assertEquals(TestContent.url("home.plist"), opened.get(0).getUrl());

        screen.pause().stop();
        assertFalse(SessionTracker.get().getOpenSessions().contains(opened.get(0)));
    }

    @Test
    public void categoryIdFallsBackToZero() {
        assertEquals("0", home("title", "Home").setup().get().categoryId);
    }

    @Test
    public void coreConfigurationStaysPortrait() {
        Home screen = home("categoryId", "1").setup().get();
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.onConfigurationChanged(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }
}
