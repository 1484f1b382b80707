// Stands in for com.amar.library.ui.StickyScrollView (StickyScrollView library): here a plain
// ScrollView (no sticky header or footer); the app only inflates it and calls smoothScrollTo,
// which ScrollView has.
package com.amar.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView {
    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
