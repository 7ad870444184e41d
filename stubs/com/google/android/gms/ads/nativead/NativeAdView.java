/*
 * Stand-in for the ad service's NativeAdView (not served by any registry here): the FrameLayout
 * root of a native ad layout (usable from XML). The app registers its asset views, fills them,
 * then calls setNativeAd: the stand-in then shows the ad's media in the MediaView and makes
 * every registered asset view answer a tap as a click on the ad (a toast naming the ad).
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;


public class NativeAdView extends FrameLayout {

    private View iconView, headlineView, bodyView, callToActionView, priceView, storeView,
            starRatingView, advertiserView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (mediaView != null) {
            mediaView.showMedia(ad);
        }
        OnClickListener adClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A destroyed ad has no headline left and no longer answers taps.
                if (nativeAd.getHeadline() != null) {
                    Toast.makeText(getContext(), nativeAd.getHeadline() + ": " + nativeAd.getCallToAction(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        for (View view : new View[]{iconView, headlineView, bodyView, callToActionView, priceView,
                storeView, starRatingView, advertiserView, mediaView}) {
            if (view != null) {
                view.setOnClickListener(adClick);
            }
        }
    }
}
