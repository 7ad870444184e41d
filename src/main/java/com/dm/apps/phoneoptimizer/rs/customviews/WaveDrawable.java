/*
 * One ValueAnimator takes a shared progress from 0 to 1 every 1.5 s, and draw turns that single
 * value into two phases half a cycle apart, each giving a circle's radius and alpha. Nothing moves
 * until startAnimation is called; after that, setVisible pauses and resumes the same animator.
 * setAlpha scales the colour's own alpha rather than replacing it.
 */
package com.dm.apps.phoneoptimizer.rs.customviews;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Waves spreading from the centre of the view: two circles, half a cycle apart, each growing from
 * start_fraction of radius to radius and fading out as it grows. The animation pauses while the
 * drawable is not visible (its view detached or hidden).
 */
public class WaveDrawable extends Drawable {

    private static final int WAVES = 2;
    private static final long DURATION = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Alpha of the constructor colour, kept so each frame fades from it rather than from the last
     * frame's faded paint alpha.
     */
    private final int color_alpha;
    private final int radius;
    private final float start_fraction;
    private int alpha = 255;
    /**
     * Latest animator value in 0..1, written by the update listener and read by draw.
     */
    private float progress;
    /**
     * Shapes each wave's phase; the animator itself stays linear so the two waves keep their
     * half-cycle spacing in time.
     */
    private Interpolator wave_interpolator = new LinearInterpolator();
    private ValueAnimator animator;

    public WaveDrawable(int color, int radius, float start_fraction) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.color_alpha = paint.getAlpha();
        this.radius = radius;
        this.start_fraction = start_fraction;
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        wave_interpolator = interpolator;
    }

    public void startAnimation() {
        // A second call cancels the running animator first, so only one ever writes progress.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Before startAnimation there is nothing to pause or resume; the superclass still records
        // the visibility.
        if (animator != null) {
            if (visible) {
                animator.resume();
            } else {
                animator.pause();
            }
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        for (int i = 0; i < WAVES; i++) {
            // Wave i is shifted by i/WAVES of a cycle: at progress 0.7, wave 0 has phase 0.7 and
            // wave 1 has (0.7 + 0.5) % 1 = 0.2, before the interpolator.
            float phase = wave_interpolator.getInterpolation((progress + (float) i / WAVES) % 1f);
            // Fades linearly to nothing at phase 1; colour alpha 200, drawable alpha 255 and phase
            // 0.2 give 200 × 1 × 0.8 = 160.
            paint.setAlpha((int) (color_alpha * (alpha / 255f) * (1f - phase)));
            // Radius 100, start_fraction 0.5 and phase 0.2 give 100 × (0.5 + 0.5 × 0.2) = 60; the
            // radius is not limited to the bounds.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * (start_fraction + (1f - start_fraction) * phase), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
