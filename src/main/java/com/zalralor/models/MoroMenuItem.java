/*
 * Pairs a menu entry's title and icon resource with the MoroActionListener that carries out the
 * entry. All three fields are set once in the constructor and are only read afterwards.
 */
package com.zalralor.models;

import com.zalralor.useractions.MoroActionListener;

/**
 * An options menu entry: its title, icon and what it does.
 */
public class MoroMenuItem
{
    private final String title;
    private final int iconResId;
    private final MoroActionListener listener;

    public MoroMenuItem(String title, int iconResId, MoroActionListener listener)
    {
        this.title = title;
        this.iconResId = iconResId;
        this.listener = listener;
    }

    public String getTitle()
    {
        return title;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public MoroActionListener getListener()
    {
        return listener;
    }
}
