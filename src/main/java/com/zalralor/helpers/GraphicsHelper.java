package com.zalralor.helpers;

public class GraphicsHelper {

    /**
     * @return The colour as "#rrggbb", for HTML
     */
    public static String removeAlpha(int color) {
        return String.format("#%06x", color & 0xffffff);
    }
}
