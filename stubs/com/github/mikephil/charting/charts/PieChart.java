// Stands in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart): a View that draws
// the slices of its PieData with Canvas.drawArc, a hole with the centre text, and each slice's
// value and label.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Unlike the library's PieChart, which is a ViewGroup with touch highlighting, rotation, animation
 * and a legend, this is a plain View with none of those. onDraw paints everything from the stored
 * data, and each setter only stores its value and calls invalidate. The Description it hands out
 * is never drawn, whereas the library draws its text in a corner unless it is disabled.
 */
public class PieChart extends View {
    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final float ROTATION_ANGLE = 270f; // first slice starts at the top
    private static final float HOLE_RADIUS = 0.5f;   // of the pie's radius

    private final Description description = new Description();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private CharSequence centerText = "";
    private float centerTextSizeDp = 12f;
    private int centerTextColor = Color.BLACK;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        holePaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float sizeDp) {
        centerTextSizeDp = sizeDp;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;

        PieDataSet set = data == null ? null : data.getDataSet();
        float sum = data == null ? 0f : data.getYValueSum();
        if (set == null || sum <= 0f) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            canvas.drawText(NO_DATA_TEXT, cx, cy, textPaint);
            return;
        }

        List<PieEntry> entries = set.getEntries();
        float radius = Math.min(width, height) / 2f - dp(4f);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        int visibleSlices = 0;
        for (PieEntry e : entries) {
            if (e.getValue() > 0f) visibleSlices++;
        }
        // The gap is sliceSpace dp wide at the rim, taken half from each side of a slice.
        float gapDegrees = visibleSlices > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;

        float angle = ROTATION_ANGLE;
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getValue();
            if (value <= 0f) continue;
            float sweep = value / sum * 360f;
            float gap = Math.min(gapDegrees, sweep);
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            angle += sweep;
        }

        // Only the solid hole is drawn here; by default the library also draws a translucent ring
        // around it.
        canvas.drawCircle(cx, cy, radius * HOLE_RADIUS, holePaint);

        // Each slice's value and, below it, its label, halfway between the hole and the rim.
        float valueSize = dp(set.getValueTextSize());
        float labelSize = dp(13f);
        float textRadius = radius * (1f + HOLE_RADIUS) / 2f;
        angle = ROTATION_ANGLE;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            if (e.getValue() <= 0f) continue;
            float sweep = e.getValue() / sum * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(valueSize);
            canvas.drawText(formatValue(e.getValue()), x, y, textPaint);
            if (e.getLabel() != null && !e.getLabel().isEmpty()) {
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(labelSize);
                canvas.drawText(e.getLabel(), x, y + labelSize * 1.1f, textPaint);
            }
            angle += sweep;
        }

        if (centerText.length() > 0) {
            textPaint.setColor(centerTextColor);
            textPaint.setTextSize(dp(centerTextSizeDp));
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, textPaint);
                y += lineHeight;
            }
        }
    }

    /** Whole values without decimals ("3"), others with one ("2.5"). */
    private static String formatValue(float value) {
        // Values use this fixed rule rather than the library's value formatter, so 2.25 shows as
        // 2.3 here.
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
