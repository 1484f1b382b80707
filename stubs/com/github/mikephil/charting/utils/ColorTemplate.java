// Stands in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart): the colour set
// the app uses for its pie slices.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {
    public static final int[] JOYFUL_COLORS = {
            rgb(217, 80, 138), rgb(254, 149, 7), rgb(254, 247, 120), rgb(106, 167, 134), rgb(53, 194, 209)
    };

    private ColorTemplate() {
    }

    private static int rgb(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
