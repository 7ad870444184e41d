/*
 * Stand-in for the ad service's NativeAd (not served by any registry here): the assets of a
 * stand-in native ad built by AdLoader. Body, price, store and star rating are optional in a
 * native ad and the stand-in has none; destroy() drops the assets.
 * (The public constructor is the stand-in AdLoader's; the real SDK builds ads itself.)
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public final class NativeAd {

    private String headline;
    private String callToAction;
    private String advertiser;
    private Image icon;

    public NativeAd(String headline, String callToAction, String advertiser, Drawable icon) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        // The drawable is always wrapped, even when it is null, so getIcon never gives null in
        // this stub, while the real SDK gives null when the ad has no icon.
        this.icon = new Image(icon);
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public Image getIcon() {
        return icon;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public void destroy() {
        headline = null;
        callToAction = null;
        advertiser = null;
        icon = null;
    }

    /** An image asset of a native ad. */
    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
