package com.zalralor.helpers;

import android.app.Activity;
import android.util.SparseArray;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.models.MoroMenuItem;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adds MoroMenuItems to a screen's options menu and runs the listener of the one chosen.
 */
public class MenuHelper {
    private static final MenuHelper instance = new MenuHelper();

    /**
     * The items added to each screen's menu, by item id.
     */
    private final Map<Activity, SparseArray<MoroMenuItem>> options = new WeakHashMap<Activity, SparseArray<MoroMenuItem>>();

    public static MenuHelper get() {
        return instance;
    }

    /**
     * @return The id of the app's drawable called drawableName, 0 if there is none
     */
    public static int getResId(String drawableName) {
        return App.get().getResources().getIdentifier(drawableName, "drawable", App.get().getPackageName());
    }

    public synchronized void addMenuOption(Menu menu, MoroMenuItem moroMenuItem) {
        Activity activity = moroMenuItem.getListener().getActivity();
        SparseArray<MoroMenuItem> items = options.get(activity);
        if (items == null) {
            items = new SparseArray<MoroMenuItem>();
            options.put(activity, items);
        }

        int itemId = menu.size() + 1;
        MenuItem item = menu.add(Menu.NONE, itemId, Menu.NONE, moroMenuItem.getTitle());
        if (moroMenuItem.getIconResId() != 0)
            item.setIcon(moroMenuItem.getIconResId());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        items.put(itemId, moroMenuItem);
    }

    /**
     * Runs the listener of the item that activity added under this item's id.
     */
    public synchronized void handleMenuOption(MenuItem item, Activity activity) {
        SparseArray<MoroMenuItem> items = options.get(activity);
        MoroMenuItem moroMenuItem = items == null ? null : items.get(item.getItemId());
        if (moroMenuItem != null)
            moroMenuItem.getListener().execute();
    }
}
