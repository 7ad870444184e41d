/*
 * Settings screen where each row toggles a stored option in SharePreferenceUtils and mirrors it on
 * a switch, or opens the do-not-disturb or ignore-list screen. onCreate builds the toolbar, binds
 * the views and loads the stored values into the switches. Each onResume refreshes the DND time
 * text and, based on FastSave flags, network state and EEA consent, either loads a banner and an
 * interstitial or hides the ad area. Leaving the screen may first show the loaded interstitial.
 * Every exit ends in BackScreen, which sets EUGeneralHelper.is_show_open_ad back to true after the
 * interstitial path has cleared it.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.rm.rmswitch.RMSwitch;

public class AppSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this in SetView and used as the context for preferences and navigation. It is null
     * before onCreate runs.
     */
    Activity settings_activity = null;
    LinearLayout lin_kill_apps, lin_ignore_list, lin_dnd, lin_cool_down,
            lin_low_power_reminder, lin_full_battery, lin_temp_unit;

    /**
     * No listeners are set on these switches. Row clicks change the stored value, and the code
     * then sets each switch to match.
     */
    RMSwitch switch_kill_apps, switch_cool_down, switch_low_power, switch_full_battery, switch_temp_unit;

    TextView txt_dnd_time, txt_temp_unit;

    /**
     * Null until a load succeeds. A failed load sets it back to null, and so does the ad appearing
     * on screen.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest, banner_adRequest;
    RelativeLayout rel_ad_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_app_settings);
        settings_activity = AppSettingsActivity.this;

        setUpActionBar();
        // intView must come before intData, because intData writes into the switch and text fields
        // that intView looks up.
        intView();
        intData();
    }

    public void intView() {

        lin_kill_apps = findViewById(R.id.settings_lin_kill_apps);
        lin_ignore_list = findViewById(R.id.settings_lin_ignore_list);
        lin_dnd = findViewById(R.id.settings_lin_dnd);
        lin_cool_down = findViewById(R.id.settings_lin_cool_down);
        lin_low_power_reminder = findViewById(R.id.settings_lin_low_power_reminder);
        lin_full_battery = findViewById(R.id.settings_lin_full_battery);
        lin_temp_unit = findViewById(R.id.settings_lin_temperature);

        switch_kill_apps = findViewById(R.id.settings_switch_kill_apps);
        switch_cool_down = findViewById(R.id.settings_switch_cool_down);
        switch_low_power = findViewById(R.id.settings_switch_low_power);
        switch_full_battery = findViewById(R.id.settings_switch_battery_full);
        switch_temp_unit = findViewById(R.id.settings_switch_change_temp_unit);

        txt_dnd_time = findViewById(R.id.settings_txt_dnd_time);
        txt_temp_unit = findViewById(R.id.settings_txt_temp_unit);

        lin_kill_apps.setOnClickListener(this);
        lin_ignore_list.setOnClickListener(this);
        lin_dnd.setOnClickListener(this);
        lin_cool_down.setOnClickListener(this);
        lin_low_power_reminder.setOnClickListener(this);
        lin_full_battery.setOnClickListener(this);
        lin_temp_unit.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each toggle case reads the stored value, writes its inverse and sets the switch to the
        // new value, so the preference and the switch stay in step.
        switch (view.getId()) {
            case R.id.settings_lin_kill_apps:
                if (SharePreferenceUtils.getInstance(settings_activity).getKillApp()) {
                    switch_kill_apps.setChecked(false);
                    SharePreferenceUtils.getInstance(settings_activity).setKillApp(false);
                } else {
                    switch_kill_apps.setChecked(true);
                    SharePreferenceUtils.getInstance(settings_activity).setKillApp(true);
                }
                break;
            case R.id.settings_lin_ignore_list:
                WhiteListScreen();
                break;
            case R.id.settings_lin_dnd:
                DNDScreen();
                break;
            case R.id.settings_lin_cool_down:
                if (SharePreferenceUtils.getInstance(settings_activity).getCoolDownReminder()) {
                    SharePreferenceUtils.getInstance(settings_activity).setCoolDownReminder(false);
                    switch_cool_down.setChecked(false);
                } else {
                    SharePreferenceUtils.getInstance(settings_activity).setCoolDownReminder(true);
                    switch_cool_down.setChecked(true);
                }
                break;
            case R.id.settings_lin_low_power_reminder:
                if (SharePreferenceUtils.getInstance(settings_activity).getLowBatteryReminder()) {
                    SharePreferenceUtils.getInstance(settings_activity).setLowBatteryReminder(false);
                    switch_low_power.setChecked(false);
                } else {
                    SharePreferenceUtils.getInstance(settings_activity).setLowBatteryReminder(true);
                    switch_low_power.setChecked(true);
                }
                break;
            case R.id.settings_lin_full_battery:
                if (SharePreferenceUtils.getInstance(settings_activity).getChargeFullReminder()) {
                    SharePreferenceUtils.getInstance(settings_activity).setChargeFullReminder(false);
                    switch_full_battery.setChecked(false);
                } else {
                    SharePreferenceUtils.getInstance(settings_activity).setChargeFullReminder(true);
                    switch_full_battery.setChecked(true);
                }
                break;
            case R.id.settings_lin_temperature:
                // A stored true means Celsius, as intData shows. Tapping while it is true switches
                // to Fahrenheit and unchecks the switch.
                if (SharePreferenceUtils.getInstance(settings_activity).getTempFormat()) {
                    // fahrenheit (C to F)
                    txt_temp_unit.setText(getString(R.string.fahrenheit));
                    switch_temp_unit.setChecked(false);
                    SharePreferenceUtils.getInstance(settings_activity).setTempFormat(false);
                } else {
                    // Celsius (F to C)
                    txt_temp_unit.setText(getString(R.string.celsius));
                    switch_temp_unit.setChecked(true);
                    SharePreferenceUtils.getInstance(settings_activity).setTempFormat(true);
                }

                // change temperature notifications
                Intent intent1 = new Intent();
                // Sent after the new unit is saved, so receivers of this action read the updated
                // format when they rebuild temperature notifications.
                intent1.setAction("update_notification_enable");
                settings_activity.sendBroadcast(intent1);
                break;
        }
    }

    /* navigate */
    private void DNDScreen() {
        settings_activity.startActivity(new Intent(settings_activity, DoNotDisturbActivity.class));
    }

    private void WhiteListScreen() {
        settings_activity.startActivity(new Intent(settings_activity, WhiteListedAppsActivity.class));
    }

    /**
     * Copies the stored flags onto the switches once at creation. The temperature row also sets
     * its label from the same flag.
     */
    public void intData() {
        switch_kill_apps.setChecked(SharePreferenceUtils.getInstance(settings_activity).getKillApp());
        switch_cool_down.setChecked(SharePreferenceUtils.getInstance(settings_activity).getCoolDownReminder());
        switch_low_power.setChecked(SharePreferenceUtils.getInstance(settings_activity).getLowBatteryReminder());
        switch_full_battery.setChecked(SharePreferenceUtils.getInstance(settings_activity).getChargeFullReminder());
        if (SharePreferenceUtils.getInstance(settings_activity).getTempFormat()) {
            txt_temp_unit.setText(getString(R.string.celsius));
            switch_temp_unit.setChecked(true);
        } else {
            txt_temp_unit.setText(getString(R.string.fahrenheit));
            switch_temp_unit.setChecked(false);
        }
    }

    // DND
    public String intTimeOn(int value) {
        // Treats the value as HHMM packed into an int: 2230 gives hour 22 and minute 30, so
        // "22:30", and 730 gives "07:30". There is no range check, so 2575 becomes "25:75".
        int time_hour = value / 100;
        int time_minute = value % 100;

        String time_hour_text = String.format("%02d", (time_hour));
        String time_minute_text = String.format("%02d", (time_minute));
        return time_hour_text + ":" + time_minute_text;
    }

    /**
     * Same arithmetic as intTimeOn: 600 gives "06:00".
     */
    public String intTimeOff(int value) {
        int time_hour = value / 100;
        int time_minute = value % 100;

        String time_hour_text = String.format("%02d", (time_hour));
        String time_minute_text = String.format("%02d", (time_minute));
        return time_hour_text + ":" + time_minute_text;
    }

    // For ActionBar
    private void setUpActionBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        final TextView title1 = findViewById(R.id.toolbar_title_1);
        final TextView title2 = findViewById(R.id.toolbar_title_2);
        title1.setText(getResources().getString(R.string.lbl_header_app));
        title2.setText(getResources().getString(R.string.lbl_header_settings));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because a toolbar was just installed. The app title
        // comes from the two custom text views instead.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Menu Icons
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it follows the same
        // interstitial-then-finish path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // DND Text
    private void SetDNDText() {
        int dnd_start = SharePreferenceUtils.getInstance(settings_activity).getDndStart();
        int dnd_stop = SharePreferenceUtils.getInstance(settings_activity).getDndStop();

        // Example: a stored start of 2200 and stop of 700 gives "22:00 - 07:00". Both helpers
        // format the same way.
        String dnd = intTimeOff(dnd_start) + " - " + intTimeOn(dnd_stop);
        txt_dnd_time.setText(dnd);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a time changed in DoNotDisturbActivity shows here on return.
        SetDNDText();
        // The ad decision is made again on every resume. A new banner replaces the old one, and a
        // new interstitial load is started.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Ads removed or device offline leads to hiding. An EEA user without consent yet goes to
        // the consent flow and loads no ads here. Every other case goes to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        // Consent is handled by EUGeneralClass. This call itself neither loads ads
                        // nor hides the ad area.
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // Only Play Store users get ads. Anyone else has the ad container hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // The container is looked up here because rel_ad_layout may not have been assigned yet on
        // this path.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView banner_ad_view = new AdView(AppSettingsActivity.this);
        // Anchored adaptive banner sized to the current screen width in dp. For example, a 360 dp
        // wide portrait screen gets a banner 360 dp wide.
        banner_ad_view.setAdSize(getAdSize());
        banner_ad_view.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        banner_ad_view.loadAd(banner_adRequest);
        // Clears the container first, so repeated resumes swap the banner instead of stacking new
        // ones.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(banner_ad_view);
    }

    private AdSize getAdSize() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // The load is asynchronous. If back is pressed before it completes,
            // ad_mob_interstitial is still null and the screen finishes without an ad.
            InterstitialAd.load(AppSettingsActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                    // A failed load leaves the field null, so back navigation goes straight to
                    // BackScreen.
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Play Store users without removed ads get the interstitial path, and BackScreen finishes
        // once it is dismissed. Everyone else leaves at once.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Shows the ad only while the app process is at least STARTED, that is, in the
            // foreground. Otherwise it exits without the ad.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }

    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Finishing waits until the ad is dismissed, so the ad is shown over this
                    // activity. A failed show also exits.
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once the ad is on screen, so the same interstitial object is not
                    // shown again.
                    ad_mob_interstitial = null;
                }
            });
        }
        // Keeps the app open ad from showing when focus returns after the interstitial.
        // BackScreen, called on dismissal or a failed show, sets the flag back.
        EUGeneralHelper.is_show_open_ad = false;
        ad_mob_interstitial.show(AppSettingsActivity.this);
    }

    private void BackScreen() {
        // Sets the flag back so AppOpenManager may show its ad again after the interstitial path.
        EUGeneralHelper.is_show_open_ad = true;
        AppSettingsActivity.this.finish();
        // The custom exit animation is applied right after finish.
        AppConstants.overridePendingTransitionExit(AppSettingsActivity.this);
    }
}
