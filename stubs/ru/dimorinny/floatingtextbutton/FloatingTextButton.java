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
    /** Inflated from the app's layouts, which set none of padding, background or text colour. */
    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        setAllCaps(true);
        setPadding(dp(20), dp(10), dp(20), dp(10));
        GradientDrawable pill = new GradientDrawable();
        pill.setCornerRadius(dp(24));
        pill.setColor(accentColor());
        setBackground(pill);
        setTextColor(Color.WHITE);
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
