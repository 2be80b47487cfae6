/*
 * A single process-wide tracker keeps open Sessions in a list. newSession creates, records and
 * logs one. stopSession stops and logs a session only if it was still in the list, so a second
 * stop of the same session does nothing and keeps its first duration. Both methods are
 * synchronized on the instance, so calls from different threads don't interleave on the list.
 */
package com.zalralor.session;

import android.util.Log;

import com.zalralor.helpers.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a session for each visible screen, from its start to its stop.
 */
public class SessionTracker
{
    public static final String TAG = SessionTracker.class.getName();

    private static final SessionTracker instance = new SessionTracker();

    private final List<Session> openSessions = new ArrayList<Session>();

    public static SessionTracker get()
    {
        return instance;
    }

    public synchronized Session newSession(String url, Class<?> screen)
    {
        Session session = new Session(url, screen);
        openSessions.add(session);
        Log.i(TAG, Strings.build(screen.getSimpleName(), " shows ", url));
        return session;
    }

    public synchronized void stopSession(Session session)
    {
        if (openSessions.remove(session))
        {
            session.stop();
            Log.i(TAG, Strings.build(session.getScreen().getSimpleName(), " showed ", session.getUrl(), " for ", session.getDuration(), " ms"));
        }
    }
}
