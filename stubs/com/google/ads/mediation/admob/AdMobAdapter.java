/*
 * Stand-in for the ad service's AdMob mediation adapter (not served by any registry here). The
 * app only uses the class as the key of the network extras it attaches to an AdRequest
 * (AdRequest.Builder.addNetworkExtrasBundle(AdMobAdapter.class, extras)).
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
