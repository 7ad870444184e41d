package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Result screen that flips the check mark in two halves (to_middle, then from_middle), shows the
 * appCount text, and closes the whole CPU flow 6 seconds after the first half ends.
 */
public class CPUDoneActivity extends AppCompatActivity implements Animation.AnimationListener {

    /* ----------------- VARIABLE DECLARATION ----------------- */

    public static Activity cpu_done_activity;
    Handler close_handler = new Handler(Looper.getMainLooper());
    Bundle activity_bundle;
    ImageView img_done;
    private boolean isBackOfCardShowing = true;
    public Animation animation1;
    private Animation animation2;
    TextView txt_optimize_status;
    String FromNotification = "No";

    //***************************************** AD MOB VARIABLES *****************************************
    AdRequest native_ad_request;
    RelativeLayout rel_native_ad;
    NativeAd ad_mob_native_ad;
    //***************************************** AD MOB VARIABLES *****************************************

    /* ----------------- BUILD IN METHOD ZONE ----------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity_bundle = savedInstanceState;

        /* ----------------------------------- THIS METHOD CALLED FOR SET SCREEN VIEW ---------------------------- */

        SetView();

    } // OnCreate

    /* ----------------- USER DEFINE ZONE ----------------- */

    /** THIS METHOD CALLED FOR SET SCREEN VIEW **/
    private void SetView() {


        setContentView(R.layout.activity_cpu_done);

        // Static reference kept the same way as in the other CPU screens.
        cpu_done_activity=this;

        /* Replace Date Cooling time with date format yyyyMMddHHmm */
        DefaultSettings.setCoolTime(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));

        /* Done Image Check Mark for Card Animation */
        img_done = findViewById(R.id.cpu_done_img_done);


        /* Set Animation to Done Image Check Mark */
        animation1 = AnimationUtils.loadAnimation(this, R.anim.to_middle);
        // Both halves report to this activity; onAnimationEnd tells them apart by reference.
        animation1.setAnimationListener(this);

        animation2 = AnimationUtils.loadAnimation(this, R.anim.from_middle);
        animation2.setAnimationListener(this);

        txt_optimize_status = findViewById(R.id.cpu_done_txt_optimized_status);

        // appCount is shown as the status text without changes. On a first launch both keys must
        // be in the intent extras; on recreation they are read from the state onSaveInstanceState
        // stored.
        if (activity_bundle == null) {
            FromNotification = getIntent().getExtras().getString("From Notification");
            txt_optimize_status.setText(getIntent().getExtras().getString("appCount"));
        } else {
            FromNotification = (String) activity_bundle.getSerializable("From Notification");
            txt_optimize_status.setText((String) activity_bundle.getSerializable("appCount"));
        }

        // Clears any animation left on the image before the first half is attached and started.
        img_done.clearAnimation();
        img_done.setAnimation(animation1);
        img_done.startAnimation(animation1);
    } // SetView

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The end of the first half swaps in the check mark, starts the second half, and schedules
        // the auto-close. animation1 is started only from SetView, so the 6-second timer is posted
        // once per SetView.
        if (animation == animation1) {
            if (isBackOfCardShowing) {
                img_done.setImageResource(R.drawable.ic_check_mark);
            } else {


                img_done.setImageResource(R.drawable.ic_check_mark);
            }

            img_done.clearAnimation();
            img_done.setAnimation(animation2);
            img_done.startAnimation(animation2);

            close_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dropped in onDestroy if the screen goes first. Goes through onBackPressed so
                    // the auto-close takes the same path as the Back key, including
                    // CloseAllScreen.
                    CPUDoneActivity.this.onBackPressed();
                }
            }, 6 * 1000);   //6 Seconds
        } else {
            // Only the end of the second half toggles which side counts as showing.
            isBackOfCardShowing = !isBackOfCardShowing;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /** Setup Action Bar **/
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_title_2);

        /* Set Tool Bar Title For all Activity */
        toolbar_title_1.setText(getResources().getString(R.string.lbl_header_cooling));
        toolbar_title_2.setText(getResources().getString(R.string.lbl_header_cooling_done));

        setSupportActionBar(toolbar);

        /* Changed the DefaultBar title */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        /** Add Back Icon in ToolBar **/
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_white);

    } // Set Up Action Bar

    /*----------------- On Create The Option Menu -----------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    } // On Create The Option Menu

    /*----------------- Option Menu Item Click / Selected -----------------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: // When Click on Back Arrow/Button
                onBackPressed();
                break;

        } // Switch

        return super.onOptionsItemSelected(item);

    } // On OptionsItem Selected

    //***************************************** AD MOB SETUP *****************************************
    //***************************************** AD MOB NATIVE AD *****************************************

    /**
     * When view is visible to user
     **/
    @Override
    protected void onResume() {

        super.onResume();

        //***************************************** ADMOB CONSENT *****************************************
        AdMobConsent();

    } // OnResume

    /** Method For Load AdMob (ADS CONSENT) **/
    private void AdMobConsent() {
        // Same ad gate as CPUCoolingActivity, run on every resume; here it loads a native ad
        // instead of a banner.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (EUGeneralClass.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        /** When Ads consent is already set then start loading ad **/
                        AdsProcess();

                    } else {
                        /** For Call Ad Consent Dialog **/
                        EUGeneralClass.DoConsentProcess(this, CPUDoneActivity.this);
                    }

                } else {
                    /** When country are not in EEA then start loading ad **/
                    AdsProcess();
                }

            } else {
                HideViews();
            }

        } else {
            HideViews();
        }
    }

    /**
     * Based on condition it call different method for load ads
     **/
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobNativeAd();
        } else {
            /** Hide Views that occupied to place ads **/
            HideViews();
        }
    }

    /** Hide Views that occupied to place ads **/
    private void HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /** Load Ads details from prefs and bind to admob natative ad **/
    private void LoadAdMobNativeAd() {
        // Each ad that loads is inflated into layout_native_ad. removeAllViews keeps
        // native_ad_layout to at most one ad view.
        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // OnLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {


                        // The ad layout is inflated with no parent and then attached to this
                        // frame.
                        FrameLayout frameLayout =
                                findViewById(R.id.native_ad_layout);

                        // Inflate custom ad layout
                        NativeAdView adView =
                                (NativeAdView) getLayoutInflater()
                                        .inflate(R.layout.layout_native_ad, null);

                        // Populate the ad view with the ad data.
                        PopulateAdMobNativeAdView(nativeAd, adView);


                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        // The area may have been hidden on an earlier pass while offline.
                        findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
                    }
                });

        // Video ads start muted.
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader =
                builder
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        // A failed load is only logged; the ad area's visibility
                                        // is left as it is.
                                        Log.e("Unified Native:", "Failed to load native ad!");
                                    }

                                })
                        .build();

        Bundle extras = new Bundle();

        extras.putString("npa", "1");

        // "npa" = "1" asks AdMob for non-personalized ads and is sent only when
        // SHOW_NON_PERSONALIZE_ADS is true.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given {@link NativeAd}.
     *
     * @param nativeAd The object containing the ad's assets.
     * @param adView   The view to be populated.
     */
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // The ad is kept here so onPause and onDestroy can destroy it.
        ad_mob_native_ad = nativeAd;


        // The view with id ad_app_icon is registered as the icon view; the real MediaView is
        // ad_media.
        View iconView = adView.findViewById(R.id.ad_app_icon);
        View headlineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);

        // Register the asset views with the ad view.
        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(callToActionView);

        // Set up the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        ((TextView) headlineView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) callToActionView).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            // Icon, price, store, stars and advertiser may be null in a NativeAd, so each one is
            // checked before it is shown.
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starRatingView).setRating(nativeAd.getStarRating().floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }

        // Override the visibility of the secondary views.
        bodyView.setVisibility(View.GONE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        // setNativeAd comes after every asset view is registered and filled, so the SDK binds the
        // ad to those views.
        adView.setNativeAd(nativeAd);
    }

    //***************************************** AD MOB SETUP *****************************************

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("From Notification", FromNotification);
        outState.putSerializable("appCount", txt_optimize_status.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        close_handler.removeCallbacksAndMessages(null);
        if (cpu_done_activity == this) {
            cpu_done_activity = null;
        }

        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stored ad is destroyed on pause as well as on destroy.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
            ad_mob_native_ad = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {

        /** First Close All Previous Screen **/
        CloseAllScreen();

        // Sets the open-ad flag before finishing; the exit transition runs after finish().
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    /** First Close All Previous Screen **/
    private void CloseAllScreen() {

        if (CPUAnalysisActivity.cpu_analysis_activity != null) {
            CPUAnalysisActivity.cpu_analysis_activity.finish();
        }
        if (CPUHeatingAppsActivity.cpu_heating_apps_activity != null) {
            CPUHeatingAppsActivity.cpu_heating_apps_activity.finish();
        }
        if (CPUCoolingActivity.cpu_cooling_activity != null) {
            CPUCoolingActivity.cpu_cooling_activity.finish();
        }

    }

} // Main Class
