/*
 * Part of the stand-in for the ad service (not served by any registry here; this class has no
 * counterpart in the real SDK): the local "server" every stand-in ad asks. It refuses a request
 * without an ad unit id or request, and otherwise answers at once with a plain placeholder whose
 * label tells whether non-personalized ads were asked for (AdMobAdapter extras "npa" = "1").
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

public final class StandInAdServer {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private StandInAdServer() {
    }

    /** Null when the request can be served, else the error a load callback receives. */
    public static LoadAdError check(String adUnitId, AdRequest request) {
        if (request == null) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "No ad request given.", AdError.STAND_IN_DOMAIN);
        }
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "The ad unit id is not set.", AdError.STAND_IN_DOMAIN);
        }
        return null;
    }

    public static boolean isNonPersonalized(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras != null && "1".equals(extras.getString(AdMobAdapter.NON_PERSONALIZED_KEY));
    }

    /** The text a placeholder ad shows for this request. */
    public static String label(AdRequest request) {
        return isNonPersonalized(request) ? "Ad (non-personalized)" : "Ad";
    }
}
