/*
 * Robolectric test of how CategoriesModel filters categories by parent. TestContent.start and stop
 * bracket each test, put registers a feed under a path, and url gives that feed's address to the
 * model. The feed mixes roots, children and a grandchild, and the test compares the ids of the
 * rows returned.
 */
package com.zalralor.app_19678.categories;

import static org.junit.Assert.assertEquals;

import com.zalralor.app_19678.R;
import com.zalralor.models.DataRow;
import com.zalralor.testing.TestContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesModelTest {
    @Before
    public void setUp() throws Exception {
        TestContent.start();
    }

    @After
    public void tearDown() {
        TestContent.stop();
    }

    private static List<String> ids(List<DataRow> rows) {
        List<String> ids = new ArrayList<>();
        for (DataRow row : rows) ids.add(row.getValue(R.string.K_ID));
        return ids;
    }

    @Test
    public void categoriesAreTheChildrenOfTheParentInFeedOrder() throws Exception {
        TestContent.put("categories/LocationsViewController.plist", TestContent.feed(
                TestContent.row("id", "1", "parent_id", "0"),
                TestContent.row("id", "12", "parent_id", "1"),
                TestContent.row("id", "2", "parent_id", "0"),
                TestContent.row("id", "121", "parent_id", "12"),
                TestContent.row("id", "11", "parent_id", "1")));
        CategoriesModel model = new CategoriesModel(TestContent.url("categories/LocationsViewController.plist"));

        // Without descendants, only the direct children of 1 come back, in feed order (12 before
        // 11). With descendants, the grandchild 121 is placed right after its parent 12, not at
        // the end.
        assertEquals(Arrays.asList("12", "11"), ids(model.getCategories("1", false)));
        assertEquals(Arrays.asList("12", "121", "11"), ids(model.getCategories("1", true)));
    }
}
