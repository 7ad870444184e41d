/*
 * Stand-in for the ad service's native-ad MediaView (not served by any registry here): a
 * FrameLayout, declared in XML layouts, that shows the bound ad's media as a plain placeholder
 * panel with the ad's headline.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaView extends FrameLayout {

    private TextView placeholder;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showMedia(NativeAd nativeAd) {
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setBackgroundColor(Color.LTGRAY);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        placeholder.setText(nativeAd.getHeadline());
    }
}
