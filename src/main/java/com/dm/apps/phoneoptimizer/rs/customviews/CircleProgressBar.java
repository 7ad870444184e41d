/*
 * Draws a grey track circle and, over it, an accent arc whose sweep is the stored progress times
 * 3.6 degrees. setProgress clamps the value and invalidates, and onDraw recomputes the stroke and
 * the oval from the current size on every frame.
 */
package com.dm.apps.phoneoptimizer.rs.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dm.apps.phoneoptimizer.rs.R;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100.
 */
public class CircleProgressBar extends View {

    private final Paint track_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progress_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Kept in 0..100 by setProgress; starts at 0, so nothing but the track shows until it is set.
     */
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track_paint.setStyle(Paint.Style.STROKE);
        track_paint.setColor(ContextCompat.getColor(context, R.color.text_dim));
        progress_paint.setStyle(Paint.Style.STROKE);
        progress_paint.setStrokeCap(Paint.Cap.ROUND);
        progress_paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: 130 draws a full ring and -5 draws no arc.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a sixteenth of the shorter side, and the oval is inset by a whole stroke;
        // a 160 px square view gives a 10 px stroke and an oval from 10 to 150.
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        track_paint.setStrokeWidth(stroke);
        progress_paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, 0, 360, false, track_paint);
        // Progress 25 sweeps 25 × 3.6 = 90 degrees from -90, so the arc ends at the right side.
        canvas.drawArc(oval, -90, progress * 3.6f, false, progress_paint);
    }
}
