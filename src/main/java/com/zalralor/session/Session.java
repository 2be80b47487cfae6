/*
 * Times one screen's visibility with elapsedRealtime: the start is taken at construction and stop
 * records the end. Before stop, stopped is 0, so getDuration is negative.
 */
package com.zalralor.session;

import android.os.SystemClock;

/**
 * The time one screen was visible, and the feed it showed.
 */
public class Session
{
    private final String url;
    private final Class<?> screen;
    private final long started = SystemClock.elapsedRealtime();
    private long stopped;

    Session(String url, Class<?> screen)
    {
        this.url = url;
        this.screen = screen;
    }

    String getUrl()
    {
        return url;
    }

    void stop()
    {
        stopped = SystemClock.elapsedRealtime();
    }

    long getDuration()
    {
        return stopped - started;
    }

    Class<?> getScreen()
    {
        return screen;
    }
}
