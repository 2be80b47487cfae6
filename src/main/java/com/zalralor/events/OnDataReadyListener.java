package com.zalralor.events;

/**
 * Receives the outcome of a data request. Callbacks come on the worker thread that loaded the data.
 */
public interface OnDataReadyListener
{
    void onDataReady(Object obj);

    void onDataReady(Object obj, String id);

    void onDataReady(Object obj, String id, Object addObj);

    void onDataError(Exception e);

    void onDataError(Exception e, String id);

    void onDataError(Exception e, String id, Object p);
}
