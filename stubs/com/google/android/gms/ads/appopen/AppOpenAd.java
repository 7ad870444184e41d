/*
 * Stand-in for the ad service's AppOpenAd (not served by any registry here): load() answers at
 * once through the callback with a stand-in ad (or a LoadAdError when the ad unit id is missing
 * or the orientation unknown); show() behaves as StandInFullScreenAd describes.
 */
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInAdServer;
import com.google.android.gms.ads.StandInFullScreenAd;

public class AppOpenAd extends StandInFullScreenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        LoadAdError error = StandInAdServer.check(adUnitId, adRequest);
        if (error == null && orientation != APP_OPEN_AD_ORIENTATION_PORTRAIT
                && orientation != APP_OPEN_AD_ORIENTATION_LANDSCAPE) {
            error = new LoadAdError(StandInAdServer.ERROR_CODE_INVALID_REQUEST,
                    "Unknown app open ad orientation " + orientation + ".", AdError.STAND_IN_DOMAIN);
        }
        if (error != null) {
            loadCallback.onAdFailedToLoad(error);
        } else {
            loadCallback.onAdLoaded(new AppOpenAd());
        }
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
