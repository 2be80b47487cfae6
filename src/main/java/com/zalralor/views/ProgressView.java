/*
 * ProgressBar subclass whose constructors only forward to the matching ProgressBar ones. The
 * (Context, AttributeSet) form is the one layout inflation calls.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning indicator shown while a screen loads.
 */
public class ProgressView extends ProgressBar
{
    public ProgressView(Context context)
    {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
