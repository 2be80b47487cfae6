package com.zalralor.framework;

import android.app.TabActivity;

/**
 * A screen of tabs, each an AbstractActivity. The tab screen owns the options menu: its tabs defer
 * onCreateOptionsMenu to it.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractTabActivityII extends TabActivity
{
}
