/*
 * Stand-in for the WaveLoadingView library's view (not served by any registry here): a round
 * gauge, usable from XML layouts, filled from the bottom to its progress value (0-100) in its
 * wave colour, with a sine-wave top edge, a ring in the same colour and an optional centre
 * title.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    private int progressValue = 0;
    private int waveColor = Color.rgb(0x4C, 0xAF, 0x50);
    private String centerTitle;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    /**
     * The library's own XML attributes, such as progress, wave colour and title, are not read
     * here, so a layout can only set them through the setters.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(2, 0, 0, Color.DKGRAY);
        textPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Fill level in percent; values outside 0-100 are clamped. */
    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        invalidate();
    }

    public int getWaveColor() {
        return waveColor;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - ringPaint.getStrokeWidth();
        float left = cx - radius;
        float bottom = cy + radius;
        float level = bottom - 2 * radius * progressValue / 100f;
        float amplitude = progressValue == 0 || progressValue == 100 ? 0 : radius * 0.06f;

        // The wave: a sine edge across the circle at the fill level, closed along the bottom.
        wave.reset();
        wave.moveTo(left, bottom);
        for (int i = 0; i <= 40; i++) {
            float x = left + 2 * radius * i / 40f;
            wave.lineTo(x, level + amplitude * (float) Math.sin(i / 40f * 4 * Math.PI));
        }
        wave.lineTo(left + 2 * radius, bottom);
        wave.close();

        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        fillPaint.setColor(waveColor);
        canvas.drawPath(wave, fillPaint);
        canvas.restore();

        ringPaint.setColor(waveColor);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        if (centerTitle != null && !centerTitle.isEmpty()) {
            canvas.drawText(centerTitle, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
