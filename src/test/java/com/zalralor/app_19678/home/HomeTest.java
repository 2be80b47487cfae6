/*
 * Checks that the Home screen lists the titles of home.plist's rows and that tapping a row starts
 * the screen its section names. The row's fields travel as intent extras. The feed is registered
 * before each test so that the activity's load finds it.
 */
package com.zalralor.app_19678.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalralor.app_19678.interactivemap.InteractiveMapPreload;
import com.zalralor.app_19678.items.Directory;
import com.zalralor.testing.TestContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void serve() throws Exception {
        TestContent.start();
        TestContent.put("home.plist", TestContent.feed(
                TestContent.row("title", "Map", "section", "InteractiveMap", "controller", "LocationsViewController", "category_id", "1"),
                TestContent.row("title", "People", "section", "Directory", "controller", "DirectoryViewController", "category_id", "3")));
    }

    @After
    public void stop() {
        TestContent.stop();
    }

    @Test
    public void aRowOpensItsScreenWithItsExtras() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        final ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // The list fills asynchronously, so the test waits for its adapter before reading from it;
        // item 1 is the title of the second row.
        TestContent.await(() -> list.getAdapter() != null);
        assertEquals("People", list.getAdapter().getItem(1));

        // The InteractiveMap row opens InteractiveMapPreload, not a class named after the section,
        // while the Directory row opens Directory. Each click is checked against the next started
        // activity in turn.
        shadowOf(list).performItemClick(0);
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(InteractiveMapPreload.class.getName(), map.getComponent().getClassName());
        // The feed's category_id field arrives as the categoryId extra.
        assertEquals("1", map.getStringExtra("categoryId"));
        assertEquals("Map", map.getStringExtra("title"));

        shadowOf(list).performItemClick(1);
        Intent directory = shadowOf(home).getNextStartedActivity();
        assertEquals(Directory.class.getName(), directory.getComponent().getClassName());
        assertEquals("3", directory.getStringExtra("categoryId"));
        assertEquals("DirectoryViewController", directory.getStringExtra("controller"));
        assertEquals("Directory", directory.getStringExtra("section"));
    }
}
