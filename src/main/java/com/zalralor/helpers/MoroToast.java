package com.zalralor.helpers;

import android.widget.Toast;

public class MoroToast {

    /**
     * Shows the text of resId; call it on the main thread.
     */
    public static void makeText(int resId, int duration) {
        Toast.makeText(App.get(), resId, duration).show();
    }
}
