/*
 * Stand-in for the ad service's AdLoader (not served by any registry here): loadAd answers at
 * once, handing a stand-in NativeAd to the forNativeAd listener and then calling the AdListener's
 * onAdLoaded, or calling its onAdFailedToLoad when the request has no ad unit id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;
    private final NativeAdOptions nativeAdOptions;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        nativeAdLoadedListener = builder.nativeAdLoadedListener;
        adListener = builder.adListener;
        nativeAdOptions = builder.nativeAdOptions;
    }

    public void loadAd(AdRequest adRequest) {
        LoadAdError error = StandInAdServer.check(adUnitId, adRequest);
        if (error == null && nativeAdLoadedListener == null) {
            error = new LoadAdError(StandInAdServer.ERROR_CODE_INVALID_REQUEST,
                    "No ad format was asked for (forNativeAd).", AdError.STAND_IN_DOMAIN);
        }
        if (error != null) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
            return;
        }
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(Color.GRAY);
        boolean videoMuted = nativeAdOptions == null || nativeAdOptions.getVideoOptions() == null
                || nativeAdOptions.getVideoOptions().getStartMuted();
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NativeAd ad = new NativeAd(StandInAdServer.label(adRequest), "Placeholder ad shown in " + appName,
                "Open", "Stand-in ad server", icon, videoMuted);
        nativeAdLoadedListener.onNativeAdLoaded(ad);
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
