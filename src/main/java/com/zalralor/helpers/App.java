package com.zalralor.helpers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.List;

/**
 * The application: keeps the application context for code that has no Context of its own, and
 * notes when the application comes to the foreground or goes to the background.
 */
public class App extends Application {
    public static final String TAG = App.class.getName();

    private static Context context;
    private static boolean inForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        set(this);
    }

    public static Context get() {
        return context;
    }

    public static void set(Context appContext) {
        context = appContext;
    }

    /**
     * Called whenever a screen resumes.
     */
    public static void applicationToForegroundCheck() {
        if (!inForeground) {
            inForeground = true;
            Log.i(TAG, "Application came to the foreground");
        }
    }

    /**
     * Called whenever a screen stops; the application is in the background once its process is no
     * longer the foreground one.
     */
    public static void applicationToBackgroundCheck() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return;
            }
        }

        if (inForeground) {
            inForeground = false;
            Log.i(TAG, "Application went to the background");
        }
    }
}
