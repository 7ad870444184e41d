/*
 * Stand-in for the ad service's InterstitialAd (not served by any registry here): load() answers
 * at once through the callback with a stand-in ad; show() behaves as StandInFullScreenAd
 * describes.
 */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        // The context, ad unit id and request are ignored here, while the real SDK uses them to
        // fetch an ad.
        loadCallback.onAdLoaded(new InterstitialAd());
    }
}
