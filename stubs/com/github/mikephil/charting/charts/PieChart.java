/*
 * Stand-in for the MPAndroidChart library's PieChart (not served by any registry here): a view,
 * usable from XML layouts, that draws its data set's entries as slices in the data set's colours
 * (a ring when the hole is on), optionally with values and a legend. A tap on a slice highlights
 * it (shifted outwards) and reports its Entry and a Highlight whose x is the slice index to the
 * OnChartValueSelectedListener; a tap on the highlighted slice again, in the hole or outside the
 * pie clears the highlight and reports onNothingSelected. A drag turns the pie when rotation is on.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF oval = new RectF();
    private final float density;

    private PieData data;
    /**
     * The stub stores the Description but never draws it; MPAndroidChart draws an enabled
     * description's text at the chart's bottom right.
     */
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;
    private int highlighted = -1;

    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean drawSliceText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;

    // where the pie sits in the view, set by layoutPie
    private float centerX, centerY, radius;
    private float downX, downY, lastTouchAngle;
    private boolean dragging;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Values are written as a percent of the total instead of as the raw value. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    public void setTransparentCircleColor(int transparentCircleColor) {
        this.transparentCircleColor = transparentCircleColor;
    }

    public void setTransparentCircleAlpha(int transparentCircleAlpha) {
        this.transparentCircleAlpha = transparentCircleAlpha;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
    }

    /** Radius of the translucent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
    }

    /** The app sets no centre text, so the flag is only kept. */
    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
    }

    /** Whether each slice's attached data is written on it. */
    public void setDrawSliceText(boolean drawSliceText) {
        this.drawSliceText = drawSliceText;
    }

    /** Angle in degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = ((rotationAngle % 360f) + 360f) % 360f;
        invalidate();
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setHighlightPerTapEnabled(boolean highlightPerTap) {
        this.highlightPerTap = highlightPerTap;
    }

    /** Highlights the slice of the first Highlight (its x is the slice index), or none for null. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 || highs[0] == null ? -1 : Math.round(highs[0].getX());
        invalidate();
    }

    private PieDataSet dataSet() {
        return data == null ? null : data.getDataSet();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PieDataSet set = dataSet();
        float legendHeight = layoutPie();
        float shift = set == null ? 0 : set.getSelectionShift() * density;
        if (set == null || set.getValueSum() <= 0 || radius <= 0) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(12 * density);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float total = set.getValueSum();
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float gap = set.getSliceSpace() * density;
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.max(0f, set.getEntryForIndex(i).getValue()) / total * 360f;
            if (sweep > 0) {
                float outer = i == highlighted ? radius + shift : radius;
                float gapAngle = sweep < 360f ? (float) Math.toDegrees(gap / outer) : 0f;
                float drawSweep = Math.max(sweep - gapAngle, sweep / 2f);
                float drawStart = start + (sweep - drawSweep) / 2f;
                path.reset();
                oval.set(centerX - outer, centerY - outer, centerX + outer, centerY + outer);
                if (inner > 0) {
                    path.arcTo(oval, drawStart, drawSweep);
                    oval.set(centerX - inner, centerY - inner, centerX + inner, centerY + inner);
                    path.arcTo(oval, drawStart + drawSweep, -drawSweep);
                } else {
                    path.moveTo(centerX, centerY);
                    path.arcTo(oval, drawStart, drawSweep);
                }
                path.close();
                paint.setColor(set.getColor(i));
                canvas.drawPath(path, paint);
            }
            start += sweep;
        }
        if (drawHole) {
            // the alpha scales the colour's own alpha, so a transparent colour stays unseen
            paint.setColor(transparentCircleColor);
            // MPAndroidChart keeps the set alpha when the colour changes, instead of scaling it by
            // the colour's own alpha as here.
            paint.setAlpha(Color.alpha(transparentCircleColor) * transparentCircleAlpha / 255);
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addCircle(centerX, centerY, radius * transparentCircleRadius / 100f, Path.Direction.CW);
            path.addCircle(centerX, centerY, inner, Path.Direction.CW);
            canvas.drawPath(path, paint);
            path.setFillType(Path.FillType.WINDING);
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, inner, paint);
        }
        drawTexts(canvas, set, total, inner);
        if (legendHeight > 0) {
            drawLegend(canvas, set, getHeight() - getPaddingBottom() - legendHeight / 2f);
        }
    }

    /** Places the pie in the view's current size (below it the legend); returns the legend height. */
    private float layoutPie() {
        PieDataSet set = dataSet();
        float legendHeight = legend.isEnabled() && set != null ? 20 * density : 0;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        centerX = getPaddingLeft() + width / 2f;
        centerY = getPaddingTop() + height / 2f;
        float shift = set == null ? 0 : set.getSelectionShift() * density;
        radius = Math.min(width, height) / 2f - shift;
        return legendHeight;
    }

    private void drawTexts(Canvas canvas, PieDataSet set, float total, float inner) {
        boolean values = data.isDrawValuesEnabled();
        if (!values && !drawSliceText) {
            return;
        }
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(data.getValueTextSize() * getResources().getDisplayMetrics().scaledDensity);
        float textRadius = set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE
                ? radius + 12 * density : (radius + inner) / 2f;
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.max(0f, entry.getValue()) / total * 360f;
            double middle = Math.toRadians(start + sweep / 2f);
            float x = centerX + textRadius * (float) Math.cos(middle);
            float y = centerY + textRadius * (float) Math.sin(middle);
            if (sweep > 0 && values) {
                String text = usePercentValues ? Math.round(entry.getValue() / total * 1000f) / 10f + " %"
                        : String.valueOf(entry.getValue());
                canvas.drawText(text, x, y, textPaint);
                y += textPaint.getTextSize();
            }
            // The stub writes each entry's attached data on its slice; MPAndroidChart's slice text
            // is the entry's label.
            if (sweep > 0 && drawSliceText && entry.getData() != null) {
                canvas.drawText(String.valueOf(entry.getData()), x, y, textPaint);
            }
            start += sweep;
        }
    }

    private void drawLegend(Canvas canvas, PieDataSet set, float y) {
        float box = 10 * density;
        float x = getPaddingLeft();
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < set.getEntryCount(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y - box / 2f, x + box, y + box / 2f, paint);
            x += box + 4 * density;
            // The stub's legend labels each colour with the entry's value; MPAndroidChart's pie
            // legend uses the entry labels.
            String text = String.valueOf(set.getEntryForIndex(i).getValue());
            canvas.drawText(text, x, y + textPaint.getTextSize() / 3f, textPaint);
            x += textPaint.measureText(text) + 10 * density;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Angle of a point around the centre, in degrees clockwise from 3 o'clock (0..360). */
    private float angleOf(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        return (float) ((angle + 360.0) % 360.0);
    }

    /** Index of the slice under the point, or -1 for the hole, outside the pie or no data. */
    private int sliceAt(float x, float y) {
        PieDataSet set = dataSet();
        layoutPie();
        if (set == null || set.getValueSum() <= 0 || radius <= 0) {
            return -1;
        }
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float outer = radius + set.getSelectionShift() * density;
        if (distance < inner || distance > outer) {
            return -1;
        }
        float angle = ((angleOf(x, y) - rotationAngle) % 360f + 360f) % 360f;
        float total = set.getValueSum();
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += Math.max(0f, set.getEntryForIndex(i).getValue()) / total * 360f;
            if (angle < end && set.getEntryForIndex(i).getValue() > 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = angleOf(downX, downY);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = rotationEnabled;
                }
                if (dragging) {
                    float angle = angleOf(event.getX(), event.getY());
                    // The pie turns only while the finger moves. MPAndroidChart by default keeps
                    // spinning after release and slows to a stop, which this stub does not do.
                    setRotationAngle(rotationAngle + angle - lastTouchAngle);
                    lastTouchAngle = angle;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (highlightPerTap) {
                        tapAt(event.getX(), event.getY());
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tapAt(float x, float y) {
        int index = sliceAt(x, y);
        if (index < 0 || index == highlighted) {
            highlighted = -1;
            invalidate();
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        highlighted = index;
        invalidate();
        if (listener != null) {
            PieEntry entry = dataSet().getEntryForIndex(index);
            listener.onValueSelected(entry, new Highlight(index, entry.getY(), 0));
        }
    }
}
