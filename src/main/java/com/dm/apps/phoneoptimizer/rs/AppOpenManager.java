/*
 * Keeps at most one app open ad loaded through AdMob and shows it over the foreground activity
 * each time the app process moves to the started state. The constructor registers the manager both
 * for per-activity callbacks, which track the activity to draw over, and with the process
 * lifecycle, whose ON_START calls showAdIfAvailable. A shown ad is only shown if REMOVE_ADS is
 * false, GOOGLE_PLAY_STORE_USER_ONLY is true, no ad is on screen, a loaded ad is under four hours
 * old and EUGeneralHelper.is_show_open_ad is true; other screens clear that flag to hold the ad
 * back. Each path that does not show ends in fetchAd, which does nothing while a fresh ad is held.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    private final FireBaseInitializeApp myApplication;
    private AppOpenAd app_open_ad = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Last activity to start or resume. Any activity being destroyed sets it to null, whichever
     * activity that is.
     */
    private Activity currentActivity;
    /**
     * Wall-clock milliseconds of the last successful load. It stays 0 until then, which does no
     * harm because isAdAvailable also needs a non-null ad.
     */
    private long loadTime = 0;
    /**
     * Static, so it is shared by every instance. It becomes true only when the SDK reports the ad
     * on screen, and it is cleared when the ad is dismissed or fails to show.
     */
    private static boolean isShowingAd = false;

    public AppOpenManager(FireBaseInitializeApp myApplication) {
        this.myApplication = myApplication;
        // Both registrations happen here, so the manager works only if it is built with the
        // application object before activities start.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                // Only show ad if there is not already an app open ad currently showing
                // and an ad is available.
                if (!isShowingAd && isAdAvailable()) {
                    // Callback attached just before show. It clears the ad after dismissal or
                    // failure, so the fetchAd that follows really requests a new ad.
                    FullScreenContentCallback fullScreenContentCallback =
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Set the reference to null so isAdAvailable() returns false.
                                    AppOpenManager.this.app_open_ad = null;
                                    isShowingAd = false;
                                    fetchAd();
                                    // Sets the flag back so the next return to the foreground may
                                    // show the replacement ad.
                                    EUGeneralHelper.is_show_open_ad = true;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // An ad that cannot show is dropped for a fresh one.
                                    AppOpenManager.this.app_open_ad = null;
                                    isShowingAd = false;
                                    fetchAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    isShowingAd = true;
                                }
                            };
                    // A false flag means another screen has held the ad back. The unused ad is
                    // discarded and a new one is requested instead of being shown.
                    if (EUGeneralHelper.is_show_open_ad) {
                        app_open_ad.setFullScreenContentCallback(fullScreenContentCallback);
                        app_open_ad.show(currentActivity);
                    } else {
                        this.app_open_ad = null;
                        isShowingAd = false;
                        fetchAd();

                    }

                } else {
                    fetchAd();
                }
            } else {
                fetchAd();
            }
        } else {
            fetchAd();
        }

    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs on the process-wide start event, not per activity, so switching between the app's
        // own activities does not trigger it.
        showAdIfAvailable();
    }

    /**
     * Request an ad
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }
        // The load is asynchronous. The ad and its timestamp are stored only when onAdLoaded runs
        // later, so an immediate showAdIfAvailable still finds nothing.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        AppOpenManager.this.app_open_ad = ad;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves app_open_ad null, so the next showAdIfAvailable or
                        // fetchAd tries again.
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, EUGeneralHelper.ad_mob_open_ads_ad_id, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        // The "npa" = "1" extra asks AdMob for non-personalized ads. It is attached only when
        // SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            return new AdRequest.Builder().build();
        }
    }

    /**
     * Utility method to check if ad was loaded more than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Example with numHours 4: the limit is 14,400,000 ms. An ad loaded 3 hours ago gives
        // 10,800,000, which is below the limit, so the result is true. At exactly 4 hours the
        // result is false.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // A held ad counts only for four hours after it loaded. An older ad is treated as absent,
        // and fetchAd then replaces it.
        return app_open_ad != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }
}
