/*
 * Stand-in for the ad service's AdSize (not served by any registry here): a banner size in dp.
 * The anchored adaptive size takes the given width and a height of 15% of the screen's current
 * height, kept between 50 and 90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public final class AdSize {

    private static final int MIN_BANNER_HEIGHT_DP = 50;
    private static final int MAX_BANNER_HEIGHT_DP = 90;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        if (width <= 0) {
            return new AdSize(0, 0);
        }
        int screenHeight = context.getResources().getConfiguration().screenHeightDp;
        int height = Math.round(screenHeight * 0.15f);
        height = Math.max(MIN_BANNER_HEIGHT_DP, Math.min(MAX_BANNER_HEIGHT_DP, height));
        return new AdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        return toPixels(context, width);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, height);
    }

    boolean isValid() {
        return width > 0 && height > 0;
    }

    private static int toPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
