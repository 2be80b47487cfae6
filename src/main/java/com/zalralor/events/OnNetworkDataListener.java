package com.zalralor.events;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Receives the outcome of a DataThreadNetwork.
 */
public interface OnNetworkDataListener
{
    void onCacheReady(AbstractDataRowModel model, Integer key, String url, String type, Object arg);

    void onCacheError(Exception e, Integer key, String url, String type, Object arg);
}
