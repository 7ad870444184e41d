/*
 * Stand-in for the ad service's FullScreenContentCallback (not served by any registry here): the
 * showing events of an interstitial or app-open ad. Each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
        // Default: nothing to do while the ad is up.
    }

    public void onAdDismissedFullScreenContent() {
        // Default: nothing to do when the ad closes.
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Default: a failed show is ignored.
    }
}
