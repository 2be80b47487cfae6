package com.zalralor.dataaccess;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;

/**
 * Loads a feed into its model in a DataThreadNetwork. The model is cached in the file named after
 * the url's hash, and the listener is called on the worker thread.
 */
public class DataAccess
{
    public static DataAccess newInstance()
    {
        return new DataAccess();
    }

    /**
     * @param type The model type, as DataThreadNetwork names it
     */
    public void getData(String url, String type, final OnDataReadyListener listener)
    {
        OnNetworkDataListener callback = new OnNetworkDataListener()
        {
            @Override
            public void onCacheReady(AbstractDataRowModel model, Integer key, String url, String type, Object arg)
            {
                listener.onDataReady(model);
            }

            @Override
            public void onCacheError(Exception e, Integer key, String url, String type, Object arg)
            {
                listener.onDataError(e);
            }
        };
        new DataThreadNetwork(url, type, callback, url.hashCode(), null).start();
    }
}
