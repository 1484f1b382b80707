// Stands in for com.github.mikephil.charting.components.Description (MPAndroidChart): the small
// text a chart draws in its bottom-right corner unless disabled.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;
    private final String text = "Description Label";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }
}
