// Stands in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart): the slices of a pie
// and how they are drawn (colours, gap between slices, value text colour and size).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private int[] colors = {0xFF8CEAFF}; // the library's default slice colour
    private float sliceSpace = 0f;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<PieEntry>();
    }

    /** Slice i takes colors[i % colors.length]. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    /** The gap between slices in dp, kept between 0 and 20 as the library does. */
    public void setSliceSpace(float spaceDp) {
        sliceSpace = Math.max(0f, Math.min(20f, spaceDp));
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** In dp, kept between 6 and 24 as the library does. */
    public void setValueTextSize(float sizeDp) {
        valueTextSize = Math.max(6f, Math.min(24f, sizeDp));
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[Math.floorMod(index, colors.length)];
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
