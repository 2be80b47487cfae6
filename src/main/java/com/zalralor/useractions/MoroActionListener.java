package com.zalralor.useractions;

import android.app.Activity;

/**
 * What a menu entry does, on behalf of the screen that added it.
 */
public abstract class MoroActionListener
{
    protected final Activity activity;

    public MoroActionListener(Activity activity)
    {
        this.activity = activity;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public abstract void execute();
}
