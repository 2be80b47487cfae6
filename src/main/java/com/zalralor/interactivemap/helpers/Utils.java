package com.zalralor.interactivemap.helpers;

import android.content.Context;
import android.os.Vibrator;

public class Utils {

    /**
     * @return pixels equivalent to the given number of dps.
     */
    public static int dpsToPixels(Context context, int dps) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dps * scale + 0.5f);
    }

    public static int upperPowerOfTwo(int v) {
        // Spreads the highest set bit into every lower bit, then adds one. For example, 5 gives 8,
        // 8 stays 8 and 0 gives 0. Inputs above 2^30 overflow.
        v--;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        v++;
        return v;
    }

    /**
     * Vibrate the phone.
     */
    public static void shortVibrate(Context mContext) {
        if (mContext != null) {
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(50);
        }
    }

}
