// Stands in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart): the colour set
// the app uses for its pie slices.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(254, 247, 120), Color.rgb(106, 167, 134), Color.rgb(53, 194, 209)
    };

    private ColorTemplate() {
    }
}
