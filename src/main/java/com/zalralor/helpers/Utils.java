package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.zalralor.constants.IntentExtras;

import java.util.List;

public class Utils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * @return true when extras hold value under the extra named key
     */
    public static boolean hasExtraValue(Bundle extras, String key, String value) {
        return extras != null && value.equals(extras.getString(IntentExtras.get(key)));
    }

    /**
     * @return Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
     */
    public static int getScreenOrientation() {
        return App.get().getResources().getConfiguration().orientation;
    }

    /**
     * When the device's auto-rotate setting is off, the screen is kept from following the sensor.
     */
    public static void accelerometerCheck(Activity activity) {
        int rotation = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        if (rotation == 0)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    public static int getDeviceWidth() {
        return App.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkUp() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
