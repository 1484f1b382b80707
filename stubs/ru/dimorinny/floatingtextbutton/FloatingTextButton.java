// Stands in for ru.dimorinny.floatingtextbutton.FloatingTextButton (FloatingTextButton library): a
// clickable, pill-shaped, raised TextView that shows its android:text. The app only finds it and
// sets its OnClickListener; the library's own XML attributes are not supported.
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class FloatingTextButton extends TextView {
    public FloatingTextButton(Context context) {
        super(context);
        init(null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FloatingTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        setAllCaps(true);
        boolean hasPadding = getPaddingLeft() + getPaddingTop() + getPaddingRight() + getPaddingBottom() > 0;
        if (!hasPadding) {
            int horizontal = dp(20);
            int vertical = dp(10);
            setPadding(horizontal, vertical, horizontal, vertical);
        }
        if (getBackground() == null) {
            GradientDrawable pill = new GradientDrawable();
            pill.setCornerRadius(dp(24));
            pill.setColor(accentColor());
            setBackground(pill);
            if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
                setTextColor(Color.WHITE);
            }
        }
        setElevation(dp(6));
    }

    /** The theme's colorAccent, or a default when the theme has none. */
    private int accentColor() {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, Color.rgb(255, 64, 129));
        } finally {
            a.recycle();
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
