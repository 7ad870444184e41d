/*
 * Stand-in for the ad service's InterstitialAdLoadCallback (not served by any registry here):
 * receives the stand-in interstitial or the load error.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
