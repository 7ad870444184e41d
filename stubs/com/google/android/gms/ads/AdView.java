/*
 * Stand-in for the ad service's banner AdView (not served by any registry here): a FrameLayout
 * of the set AdSize that, on loadAd, shows a plain "Ad" placeholder at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private TextView placeholder;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        // the stand-in serves every ad unit alike
    }

    public void loadAd(AdRequest adRequest) {
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setBackgroundColor(Color.LTGRAY);
            addView(placeholder);
        }
        placeholder.setText(adRequest.label());
        // With no size set this throws NullPointerException; the SDK throws IllegalStateException
        // when the size or unit id is missing.
        placeholder.setLayoutParams(new LayoutParams(adSize.getWidthInPixels(getContext()),
                adSize.getHeightInPixels(getContext()), Gravity.CENTER));
    }
}
