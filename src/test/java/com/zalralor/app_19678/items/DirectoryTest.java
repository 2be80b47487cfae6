/*
 * Robolectric tests of the items screens: Directory's cover flow with its group strip, the item
 * and image detail screens it opens, DirectoryList and the action button that switches between the
 * two, and ItemsModel's grouping. Each test serves items/6/7.plist, three rows in groups Food and
 * Shops that share one 40x30 red PNG. Screens are opened through intent(), whose itemType 6 and
 * categoryId 7 select that path. Asynchronous loading is waited out with TestContent.await, and
 * images are recognised by their 40-pixel width.
 */
package com.zalralor.app_19678.items;

import static com.zalralor.testing.TestContent.feed;
import static com.zalralor.testing.TestContent.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_19678.ImageDetail;
import com.zalralor.app_19678.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.testing.TestContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    /**
     * Every row's img points here, so each image view can be checked against the width of the PNG
     * put in setUp.
     */
    private static final String IMG = TestContent.url("images/cover.png");

    @Before
    public void setUp() throws Exception {
        TestContent.start();
        TestContent.putPng("images/cover.png", 40, 30, Color.RED);
        TestContent.put("items/6/7.plist", feed(
                row("guid", "g1", "title", "One", "img", IMG, "group", "Food"),
                row("guid", "g2", "title", "Two", "img", IMG, "group", "Food"),
                row("guid", "g3", "title", "Three", "img", IMG, "group", "Shops")));
    }

    @After
    public void tearDown() {
        TestContent.stop();
    }

    /**
     * initiator tells a screen which screen opened it; null stands for a screen opened directly,
     * and the switch button acts differently in the two cases.
     */
    private static Intent intent(Class<?> screen, String initiator) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("categoryId", "7")
                .putExtra("title", "Places").putExtra("itemType", 6).putExtra("initiator", initiator);
    }

    /**
     * Builds and fully starts Directory, then waits until the cover flow has items and a selected
     * view, because the feed arrives asynchronously.
     */
    private static Directory directory(Intent intent) {
        Directory directory = Robolectric.buildActivity(Directory.class, intent).setup().get();
        CoverFlow coverFlow = (CoverFlow) directory.findViewById(R.id.coverflow);
        TestContent.await(() -> coverFlow.getCount() > 0 && coverFlow.getSelectedView() != null);
        return directory;
    }

    /** Builds the screen's action bar menu through ActionBarSherlock and presses its button. */
    private static void pressActionButton(Activity activity) {
        // The action button is taken to be the menu's first item, so these tests rely on no other
        // entry being added before it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
    }

    private static void awaitImage(ImageView image) {
        TestContent.await(() -> image.getDrawable() != null);
        // 40 is the width of the PNG served in setUp, so a match shows that the served image
        // reached the view.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void showsItemsWithGroupStripThatFollowsSelection() {
        Directory directory = directory(intent(Directory.class, null));
        CoverFlow coverFlow = (CoverFlow) directory.findViewById(R.id.coverflow);
        Gallery gallery = (Gallery) directory.findViewById(R.id.gallery);
        TextView title = (TextView) directory.findViewById(R.id.title);
        // The strip has three entries: the main group first, then Food and Shops. The first item,
        // One, is selected at start.
        assertEquals(3, coverFlow.getCount());
        assertEquals("One", title.getText().toString());
        awaitImage((ImageView) coverFlow.getSelectedView());
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(3, gallery.getCount());

        // Selecting position 2 (Three, group Shops) moves the strip to entry 2, after All and
        // Food, and shows that entry in the theme's alternate text color.
        coverFlow.setSelection(2);
        TestContent.await(() -> title.getText().toString().equals("Three") && gallery.getSelectedView() != null
                && gallery.getSelectedItemPosition() == 2);
        assertEquals(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR), ((TextView) gallery.getSelectedView()).getCurrentTextColor());

        // Clicking strip entry 1 (Food) jumps the cover flow to Food's first item, One at position
        // 0.
        gallery.performItemClick(null, 1, 1);
        TestContent.await(() -> title.getText().toString().equals("One"));
        assertEquals(0, coverFlow.getSelectedItemPosition());
    }

    @Test
    public void itemClickOpensItsDetail() throws Exception {
        // The detail feed is keyed by guid under items/6/detail and must be registered before the
        // click, because the detail screen loads it when it starts.
        TestContent.put("items/6/detail/g2.plist", feed(row("guid", "g2", "title", "Two", "img", IMG, "description", "Second")));
        Directory directory = directory(intent(Directory.class, null));
        ((CoverFlow) directory.findViewById(R.id.coverflow)).performItemClick(null, 1, 1);

        // Clicking position 1 starts ItemsDetail with that row's guid g2 and the list's itemType
        // and title. The detail screen then shows title Two and the served image.
        Intent next = shadowOf(directory).getNextStartedActivity();
        assertEquals(ItemsDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("g2", next.getStringExtra("guid"));
        assertEquals(6, next.getIntExtra("itemType", 0));
        assertEquals("Places", next.getStringExtra("title"));

        ItemsDetail detail = Robolectric.buildActivity(ItemsDetail.class, next).setup().get();
        TextView title = detail.findViewById(R.id.title);
        TestContent.await(() -> title.getText().toString().equals("Two"));
        awaitImage(detail.findViewById(R.id.image));
    }

    @Test
    public void longPressOpensImageDetail() {
        Directory directory = directory(intent(Directory.class, null));
        CoverFlow coverFlow = (CoverFlow) directory.findViewById(R.id.coverflow);
        // Selection is awaited before the long press so that the press lands on Two. It opens
        // ImageDetail with that item's image url as thumbnail and its title.
        coverFlow.setSelection(1);
        TestContent.await(() -> coverFlow.getSelectedView() != null && coverFlow.getSelectedItemPosition() == 1);
        coverFlow.getSelectedView().performLongClick();

        Intent next = shadowOf(directory).getNextStartedActivity();
        assertEquals(ImageDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(IMG, next.getStringExtra("thumbnail"));
        assertEquals("Two", next.getStringExtra("title"));

        ImageDetail image = Robolectric.buildActivity(ImageDetail.class, next).setup().get();
        assertEquals("Two", ((TextView) image.findViewById(R.id.title)).getText().toString());
        awaitImage(image.findViewById(R.id.image));
    }

    @Test
    public void actionButtonsSwitchBetweenCoverFlowAndList() {
        Directory directory = directory(intent(Directory.class, null));
        // From a cover flow opened directly, the button starts DirectoryList with the same
        // category extras and initiator coverflow.
        pressActionButton(directory);
        Intent next = shadowOf(directory).getNextStartedActivity();
        assertEquals(DirectoryList.class.getName(), next.getComponent().getClassName());
        assertEquals("Directory", next.getStringExtra("section"));
        assertEquals("DirectoryViewController", next.getStringExtra("controller"));
        assertEquals("7", next.getStringExtra("categoryId"));
        assertEquals("Places", next.getStringExtra("title"));
        assertEquals(6, next.getIntExtra("itemType", 0));
        assertEquals("coverflow", next.getStringExtra("initiator"));

        DirectoryList list = Robolectric.buildActivity(DirectoryList.class, next).setup().get();
        TestContent.await(() -> list.getListAdapter() != null);
        assertEquals(3, list.getListAdapter().getCount());
        assertEquals("Three", list.getListAdapter().getItem(2));
        // A list opened by a cover flow finishes instead of starting anything, which returns to
        // the cover flow beneath it.
        pressActionButton(list);
        assertTrue(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivity());

        // a list that no cover flow opened opens one, whose button then goes back to the list
        DirectoryList first = Robolectric.buildActivity(DirectoryList.class, intent(DirectoryList.class, null)).setup().get();
        pressActionButton(first);
        next = shadowOf(first).getNextStartedActivity();
        // A list opened directly starts a cover flow and passes initiator DirectoryList. That
        // cover flow's button then finishes it, returning to the list.
        assertEquals("DirectoryList", next.getStringExtra("initiator"));
        Directory fromList = directory(next);
        pressActionButton(fromList);
        assertTrue(fromList.isFinishing());
        assertNull(shadowOf(fromList).getNextStartedActivity());
    }

    @Test
    public void groupsStartWithTheMainOneStandingForAllItems() throws Exception {
        // Four rows: a in B, b in no group, c in A, d in B. The groups are the main one, then B
        // and A in order of first appearance.
        TestContent.put("items/6/8.plist", feed(row("title", "a", "group", "B"), row("title", "b"),
                row("title", "c", "group", "A"), row("title", "d", "group", "B")));
        ItemsModel model = new ItemsModel(TestContent.url("items/6/8.plist"));
        assertEquals(Arrays.asList("All", "B", "A"), model.getGroups());
        // The first item of A is c at 2 and that of B is a at 0. Item d maps to strip entry 1 (B),
        // c to 2 (A), and b, with no group, to 0, the main entry.
        assertEquals(2, model.getFirstItemPositionForGroup("A"));
        assertEquals(0, model.getFirstItemPositionForGroup("B"));
        assertEquals(1, model.getGroupPositionForItem(3));
        assertEquals(2, model.getGroupPositionForItem(2));
        assertEquals(0, model.getGroupPositionForItem(1));

        // items of no group make a single group, the main one, and hide the strip
        TestContent.put("items/6/9.plist", feed(row("title", "a"), row("title", "b")));
        // Replacing categoryId with 9 makes the screen read items/6/9.plist. Its rows have no
        // group, so only the main group exists and the strip is GONE.
        Directory directory = directory(intent(Directory.class, null).putExtra("categoryId", "9"));
        assertEquals(View.GONE, directory.findViewById(R.id.gallery).getVisibility());
    }
}
