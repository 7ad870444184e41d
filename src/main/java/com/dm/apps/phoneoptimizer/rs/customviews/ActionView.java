/*
 * Draws a cross scaled to its current bounds on every redraw.
 */
package com.dm.apps.phoneoptimizer.rs.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dm.apps.phoneoptimizer.rs.R;

/**
 * A small close control: a cross drawn in the dialog's text colour.
 */
public class ActionView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ContextCompat.getColor(context, R.color.dialog_text));
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A quarter of the shorter side sets both the margin and the scale. For 48×48 the inset is
        // 12 and the stroke 4, giving lines from (12,12) to (36,36) and from (36,12) to (12,36).
        // In a wide view the lines still span the full width minus the inset, so the cross
        // stretches.
        float inset = Math.min(getWidth(), getHeight()) / 4f;
        paint.setStrokeWidth(inset / 3f);
        canvas.drawLine(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        canvas.drawLine(getWidth() - inset, inset, inset, getHeight() - inset, paint);
    }
}
