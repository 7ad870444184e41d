/*
 * Stand-in for the ad service's AdMob mediation adapter (not served by any registry here). The
 * app only uses the class as the key of the network extras it attaches to an AdRequest
 * (AdRequest.Builder.addNetworkExtrasBundle(AdMobAdapter.class, extras)).
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    /** Extras key that asks for non-personalized ads when its value is "1". */
    public static final String NON_PERSONALIZED_KEY = "npa";

    private AdMobAdapter() {
    }
}
