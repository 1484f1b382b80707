// Stands in for com.github.mikephil.charting.components.Description (MPAndroidChart): the small
// text a chart can draw in a corner. The app always turns it off, so the stand-in draws none.
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {
    }
}
