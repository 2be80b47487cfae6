package com.zalralor.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralor.app_19678.R;
import com.zalralor.config.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of group names above a cover flow; the selected group is highlighted. Item ids equal
 * positions.
 */
public class CategoryGalleryAdapter extends BaseAdapter {
    
    private final Context context;
    private List<String> groups = new ArrayList<String>();
    private int selected;
    
    public CategoryGalleryAdapter(Context context) {
        this.context = context;
    }
    
    public void setItems(List<String> groups, int selected) {
        this.groups = groups;
        setSelection(selected);
    }
    
    /**
     * Highlights the group at position.
     */
    public void setSelection(int position) {
        selected = position;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return groups.size();
    }
    
    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ThemeManager themes = ThemeManager.get();
        TextView text = new TextView(context);
        text.setText(groups.get(position));
        text.setPadding(20, 10, 20, 10);
        text.setTextColor(themes.getColor(position == selected ? R.string.K_ALT_TEXT_COLOR : R.string.K_GLOBAL_TEXT_COLOR));
        return text;
    }
}
