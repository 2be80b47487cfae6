package com.zalralor.app_19678.items;

import com.zalralor.app_19678.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Items, each in the group named by its "group" key. The first group is the main one: it stands
 * for all items, and the items' own groups follow it in feed order.
 */
public class ItemsModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    
    private final List<String> groups = new ArrayList<String>();
    
    public ItemsModel(String url) throws Exception {
        super(url);
        groups.add(App.get().getString(R.string.all_items));
        for (DataRow row : dataRows) {
            String group = row.getValue(R.string.K_GROUP);
            if (!Utils.isEmpty(group) && !groups.contains(group))
                groups.add(group);
        }
    }
    
    public List<String> getGroups() {
        return groups;
    }
    
    /**
     * @return The position of the first item of group, 0 (the first of all items) when it has none
     */
    public int getFirstItemPositionForGroup(String group) {
        for (int i = 0; i < dataRows.size(); i++) {
            if (dataRows.get(i).getValue(R.string.K_GROUP).equals(group))
                return i;
        }
        return 0;
    }
    
    /**
     * @return The position in getGroups() of the item's group, 0 (the main one) for an item of none
     */
    public int getGroupPositionForItem(int itemPosition) {
        return Math.max(0, groups.indexOf(dataRows.get(itemPosition).getValue(R.string.K_GROUP)));
    }
}
