package com.zalralor.config;

import android.content.Context;

import com.zalralor.helpers.App;

/**
 * The theme's colours, shipped as colour resources named by the value of their K_..._COLOR key.
 */
public class ThemeManager
{
    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager get()
    {
        return instance;
    }

    /**
     * @param keyResId A K_..._COLOR string resource
     * @return The colour as ARGB
     */
    public int getColor(int keyResId)
    {
        Context context = App.get();
        String name = context.getString(keyResId);
        return context.getResources().getColor(context.getResources().getIdentifier(name, "color", context.getPackageName()));
    }
}
