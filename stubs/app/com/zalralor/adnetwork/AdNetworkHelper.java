/*
 * Stand-in: ads are a service that is not rebuilt. The network handed out here shows no ad; it
 * only lets the screens' calls run.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.util.Log;

public class AdNetworkHelper
{
    public static final String TAG = AdNetworkHelper.class.getName();

    public static IAdNetwork getAdNetwork(final Activity activity)
    {
        return new IAdNetwork()
        {
            public void requestAd()
            {
                Log.i(TAG, "No ad network: no ad for " + activity.getClass().getSimpleName());
            }

            public void pause(){}

            public void resume(){}

            public void destroy(){}
        };
    }
}
