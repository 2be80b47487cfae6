package com.zalralor.helpers;

import android.util.Log;

public class Strings {
    public static final String TAG = Strings.class.getName();

    public static String build(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * @param coords "lat,lon"
     * @return {lat, lon}
     */
    public static double[] parseCoords(String coords) {
        String[] parts = coords.split(",");
        return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
    }

    /**
     * Replaces every occurrence of target, taken literally, not as a pattern.
     */
    public static String replaceValues(String source, String target, String replacement) {
        return source.replace(target, replacement);
    }

    /**
     * @return The formatted string, or fallback when format and args don't match
     */
    public static String formatString(String fallback, String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return fallback;
        }
    }
}
