/*
 * Stand-in for the ad service's AdListener (not served by any registry here): load events of an
 * AdLoader. Both methods do nothing by default, so callers override only what they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
        // Default: nothing to do once the ad is delivered.
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Default: a failed load is ignored.
    }
}
