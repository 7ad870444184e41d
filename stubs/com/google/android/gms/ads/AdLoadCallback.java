/*
 * Stand-in for the ad service's AdLoadCallback (not served by any registry here): the base of
 * the interstitial and app-open load callbacks. Both methods do nothing by default, so callers
 * override only what they need (and may call super).
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
        // Default: the loaded ad is not kept.
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Default: a failed load is ignored.
    }
}
