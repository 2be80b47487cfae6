package com.zalralor.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The player bar at the foot of a screen. Its controls are laid out in the layout that holds it.
 */
public class MediaPlayerLayout extends LinearLayout
{
    public MediaPlayerLayout(Context context)
    {
        super(context);
    }

    public MediaPlayerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
