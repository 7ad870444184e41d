/*
 * Stand-in for the ad service's NativeAdView (not served by any registry here): the FrameLayout
 * root of a native ad layout (declared in XML). The app registers its asset views, fills them,
 * then calls setNativeAd: the stand-in then shows the ad's media in the MediaView. The other
 * asset views are taken and not used.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private MediaView mediaView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setPriceView(View view) {
    }

    public void setStoreView(View view) {
    }

    public void setStarRatingView(View view) {
    }

    public void setAdvertiserView(View view) {
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    /**
     * This stub does no click or impression tracking, while the real view registers the ad for
     * both.
     */
    public void setNativeAd(NativeAd ad) {
        if (mediaView != null) {
            mediaView.showMedia(ad);
        }
    }
}
