package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a rotating fan and falling snow, loops a fan sound if sounds are enabled, then after 5
 * seconds opens CPUDoneActivity and closes itself.
 */
public class CPUCoolingActivity extends AppCompatActivity {

    /* ----------------- VARIABLE DECLARATION ----------------- */

    public static Activity cpu_cooling_activity;
    Bundle activity_bundle;
    Handler cooling_handler = new Handler(Looper.getMainLooper());
    ImageView img_cooling_fan;
    ImageView img_snow1, img_snow2, img_snow3, img_snow4, img_snow5, img_snow6;
    MediaPlayer media_player;
    String FromNotification = "No";
    String appCount;
    boolean is_sound;


    //***************************************** AD MOB VARIABLES *****************************************
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    //***************************************** AD MOB VARIABLES *****************************************

    /* ----------------- BUILD IN METHOD ZONE ----------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which runs later in SetView;
        // moving this after it makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity_bundle = savedInstanceState;

        /* ----------------------------------- THIS METHOD CALLED FOR SET SCREEN VIEW ---------------------------- */
        SetView();

    } // OnCreate

    /**
     * When view is visible to user
     **/
    @Override
    protected void onResume() {

        super.onResume();

        //***************************************** AD MOB (ADS CONSENT) *****************************************
        AdMobConsent();

    } // OnResume

    /* ----------------- USER DEFINE ZONE ----------------- */

    /**
     * THIS METHOD CALLED FOR SET SCREEN VIEW
     **/
    private void SetView() {

        setContentView(R.layout.activity_cpu_cooling);

        // Static reference so CPUDoneActivity can finish this screen from CloseAllScreen; it holds
        // the last instance created.
        cpu_cooling_activity = this;

        img_cooling_fan = findViewById(R.id.cpu_cooler_img_cooling_fan);
        Animation rotation_animation = AnimationUtils.loadAnimation(this, R.anim.cooling_fan);
        img_cooling_fan.startAnimation(rotation_animation);

        is_sound = DefaultSettings.getSounds();
        // The player is created even when sounds are off, so the timer's StopMediaPlayer releases
        // it either way; it only plays and loops when is_sound is true.
        media_player = MediaPlayer.create(getApplicationContext(), R.raw.fan_sound);
        if (is_sound) {
            media_player.setLooping(true);
            media_player.start();
        }

        /* Set Top Snow Animation */
        img_snow1 = findViewById(R.id.img_snow1);
        img_snow2 = findViewById(R.id.img_snow2);
        img_snow3 = findViewById(R.id.img_snow3);
        img_snow1.setVisibility(View.VISIBLE);
        img_snow2.setVisibility(View.VISIBLE);
        img_snow3.setVisibility(View.VISIBLE);

        // One Animation instance is shared by the three top snow views, so they run in step.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_snow);
        img_snow3.startAnimation(animation);
        img_snow2.startAnimation(animation);
        img_snow1.startAnimation(animation);

        /* Set Center Snow Animation */
        img_snow4 = findViewById(R.id.img_snow4);
        img_snow5 = findViewById(R.id.img_snow5);
        img_snow6 = findViewById(R.id.img_snow6);
        img_snow4.setVisibility(View.VISIBLE);
        img_snow5.setVisibility(View.VISIBLE);
        img_snow6.setVisibility(View.VISIBLE);

        // The centre snow views likewise share one alpha animation instance.
        final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.alpha_snow);
        img_snow4.startAnimation(animation1);
        img_snow5.startAnimation(animation1);
        img_snow6.startAnimation(animation1);


        // On a first launch both values come from the starting intent, so the caller must put
        // "From Notification" and "appCount" in its extras.
        if (activity_bundle == null) {
            FromNotification = getIntent().getExtras().getString("From Notification");
            appCount = getIntent().getExtras().getString("appCount");
        } else {
            // On recreation the same keys are read from the state onSaveInstanceState stored.
            FromNotification = (String) activity_bundle.getSerializable("From Notification");
            appCount = (String) activity_bundle.getSerializable("appCount");
        }

        /** Handler class that will wait for 5 seconds after screen starts for go to CPU Cooling Done Activity **/
        // onDestroy drops it if the screen is left first.
        cooling_handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                StopMediaPlayer();

                Intent instCPUDone = new Intent(CPUCoolingActivity.this, CPUDoneActivity.class);
                instCPUDone.putExtra("From Notification", FromNotification);
                instCPUDone.putExtra("appCount", appCount);
                startActivity(instCPUDone);

                // The cool time is saved as a 12-digit, minute-precision string; in this
                // fixed-width form, string order matches time order.
                DefaultSettings.setCoolTime(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));

                finish();

            } // Run
        }, 5 * 1000);   //5 Seconds

    } // SetView

    /**
     * stop() has to come before release(), because the player cannot be used after release().
     */
    public void StopMediaPlayer() {
        if (media_player != null) {
            media_player.stop();
            media_player.release();
            media_player = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("From Notification", FromNotification);
        outState.putSerializable("appCount", appCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the 5 seconds neither opens the done screen nor keeps the fan sound.
        cooling_handler.removeCallbacksAndMessages(null);
        StopMediaPlayer();
        if (cpu_cooling_activity == this) {
            cpu_cooling_activity = null;
        }
    }

    /** Setup Action Bar **/
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_title_2);

        /* Set Tool Bar Title For all Activity */
        toolbar_title_1.setText(getResources().getString(R.string.lbl_header_cpu));
        toolbar_title_2.setText(getResources().getString(R.string.lbl_header_cooling));

        setSupportActionBar(toolbar);

        /* Changed the DefaultBar title */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        /** Add Back Icon in ToolBar **/
        actionBar.setDisplayHomeAsUpEnabled(true);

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
    //***************************************** AD MOB (ADS CONSENT) STARTS *****************************************

    /**
     * Method For Load AdMob (ADS CONSENT)
     **/
    private void AdMobConsent() {
        // Ads are decided on every resume: removed ads or no network hide the ad area; an EEA user
        // without stored consent gets the consent dialog; everyone else goes to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (EUGeneralClass.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        /** When Ads consent is already set then start loading ad **/
                        AdsProcess();

                    } else {
                        /** For Call Ad Consent Dialog **/
                        EUGeneralClass.DoConsentProcess(this, CPUCoolingActivity.this);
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

    /** Based on condition it call different method for load ads **/
    private void AdsProcess() {
        // The banner loads only when GOOGLE_PLAY_STORE_USER_ONLY is true; otherwise the ad area is
        // hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            /** Hide Views that occupied to place ads **/
            HideViews();
        }
    }

    /** Hide Views that occupied to place ads **/
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        // GONE also frees the space the ad area would take in the layout.
        rel_ad_layout.setVisibility(View.GONE);
    }
    //***************************************** AD MOB (ADS CONSENT) ENDS *****************************************

    /** Load Ads details from prefs and bind to admob banner ad and show **/
    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();

        // AdMob treats "npa" = "1" as a request for non-personalized ads; this bundle is attached
        // only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().
                    addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        /* View for Banner Ad */
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView admob_banner_ad = new AdView(this);
        admob_banner_ad.setAdSize(getAdSize());
        admob_banner_ad.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);

        /* Load Ad For Banner  */
        admob_banner_ad.loadAd(CPUCoolingActivity.this.banner_adRequest);

        /* Add Admob Banner Ad In Banner Place Holder */
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(admob_banner_ad);
    }

    private AdSize getAdSize() {
        // Get adaptive ad size and return for setting on the ad view.
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;

        // Adaptive banner: the width is the current screen width in dp, and the SDK picks the
        // height for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
    }

    //***************************************** AD MOB SETUP *****************************************

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // BackScreen sets the open-ad flag, finishes, and then applies the exit transition.
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }
} // Main Class
