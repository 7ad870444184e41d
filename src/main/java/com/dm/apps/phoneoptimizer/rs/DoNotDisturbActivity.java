/*
 * Lets the user switch an automatic do-not-disturb setting on or off and pick its start and stop
 * times, storing each choice through SharePreferenceUtils and showing it on screen, with a native
 * ad placed below. Times are kept as one int per bound in the form hour * 100 + minute, which the
 * display formatters and both time pickers convert to and from. Setup runs in a fixed order from
 * onCreate, and each onResume re-checks the ad flags and may request a fresh ad; onPause releases
 * it.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.rm.rmswitch.RMSwitch;

/**
 * Row clicks arrive through this class's own onClick, so each of the three rows needs registering
 * in intEvent to respond.
 */
public class DoNotDisturbActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout lin_dnd_enable_disable, lin_dnd_start, lin_dnd_stop;
    TextView txt_enable_disable, txt_start_time, txt_stop_time;
    RMSwitch switch_enable_disable;
    /**
     * Holds the ad currently shown; set when one is bound, and cleared in onPause so it is not
     * destroyed twice.
     */
    NativeAd ad_mob_native_ad;
    AdRequest native_ad_request;
    RelativeLayout rel_native_ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter transition is applied right after super.onCreate and before any content is
        // set.
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(DoNotDisturbActivity.this);
        SetView();
    }

    /**
     * Order matters: the layout must be set before any findViewById, and intView must fill the
     * fields before intEvent and intData use them, or those calls throw NullPointerException.
     */
    private void SetView() {
        setContentView(R.layout.activity_do_not_disturb);
        setUpActionBar();
        intView();
        intEvent();
        intData();
    }

    public void intView() {
        lin_dnd_enable_disable = findViewById(R.id.dnd_lin_enable_disable);
        txt_enable_disable = findViewById(R.id.dnd_txt_enable_disable);
        lin_dnd_start = findViewById(R.id.dnd_lin_start_time);
        lin_dnd_stop = findViewById(R.id.dnd_lin_stop_time);
        txt_start_time = findViewById(R.id.dnd_txt_start_time);
        txt_stop_time = findViewById(R.id.dnd_txt_stop_time);
        switch_enable_disable = findViewById(R.id.dnd_switch_enable_disable);
    }

    /**
     * Restores the saved state: both stored times are formatted, and the enabled flag drives the
     * colour, the switch and the label text.
     */
    public void intData() {
        intTimeOn(SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).getDndStart());
        intTimeOff(SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).getDndStop());
        setColorText(SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).getDnd());
        if (SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).getDnd()) {
            txt_enable_disable.setText(getString(R.string.enabled));
        } else {
            txt_enable_disable.setText(getString(R.string.auto_disable));
        }
    }

    /**
     * The switch itself gets no listener; tapping the enable row is what toggles the setting.
     */
    public void intEvent() {
        lin_dnd_enable_disable.setOnClickListener(this);
        lin_dnd_start.setOnClickListener(this);
        lin_dnd_stop.setOnClickListener(this);
    }

    /**
     * Splits the stored int into hour and minute, e.g. 2230 gives 22 and 30 and shows "22:30",
     * while 705 gives 7 and 5 and shows "07:05" thanks to the zero padding.
     */
    public void intTimeOn(int h) {
        txt_start_time.setText(String.format("%02d", h / 100) + ":" + String.format("%02d", (h % 100)));
    }

    public void intTimeOff(int h) {
        txt_stop_time.setText(String.format("%02d", h / 100) + ":" + String.format("%02d", (h % 100)));
    }

    /**
     * Applies the enabled state to the label colour, the switch check mark and the start-time row;
     * only the start row's enabled state is changed here.
     */
    private void setColorText(boolean t) {
        if (t) {
            txt_enable_disable.setTextColor(ContextCompat.getColor(DoNotDisturbActivity.this, R.color.app_setting_header_text_color));
            switch_enable_disable.setChecked(t);
            lin_dnd_start.setEnabled(true);

        } else {
            txt_enable_disable.setTextColor(ContextCompat.getColor(DoNotDisturbActivity.this, R.color.app_detail_text_color));
            switch_enable_disable.setChecked(t);
            lin_dnd_start.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Toggling reads the stored flag, updates the views to the opposite state, then writes
        // that opposite value back.
        switch (view.getId()) {
            case R.id.dnd_lin_enable_disable:
                if (SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).getDnd()) {
                    setColorText(false);
                    txt_enable_disable.setText(getString(R.string.auto_disable));
                    SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).setDnd(false);
                } else {
                    txt_enable_disable.setText(getString(R.string.enabled));
                    setColorText(true);
                    SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).setDnd(true);
                }
                break;
            case R.id.dnd_lin_start_time:
                // Decoded below into the dialog's initial hour and minute, e.g. 915 opens the
                // picker at 9:15.
                int dndStartTime = SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).getDndStart();
                final TimePickerDialog startTimePickerDialog = new TimePickerDialog(DoNotDisturbActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourSelect, int minuteSelect) {
                        // Encodes the picked time back into the same form, e.g. 18:45 is stored as
                        // 1845, then updates the label without re-reading storage.
                        SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).setDndStart((hourSelect * 100) + minuteSelect);
                        txt_start_time.setText(String.format("%02d", hourSelect) + ":" + String.format("%02d", minuteSelect));
                    }
                }, dndStartTime / 100, dndStartTime % 100, true); //Yes 24 hour time
                startTimePickerDialog.setTitle(getString(R.string.lbl_start_time));
                startTimePickerDialog.show();
                break;
            case R.id.dnd_lin_stop_time:
                int dndStopTime = SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).getDndStop();
                final TimePickerDialog stopTimePickerDialog = new TimePickerDialog(DoNotDisturbActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourSelect, int minuteSelect) {
                        // Same encoding as the start time, stored under the stop setting.
                        SharePreferenceUtils.getInstance(DoNotDisturbActivity.this).setDndStop((hourSelect * 100) + minuteSelect);
                        txt_stop_time.setText(String.format("%02d", hourSelect) + ":" + String.format("%02d", minuteSelect));
                    }
                }, dndStopTime / 100, dndStopTime % 100, true); //Yes 24 hour time
                stopTimePickerDialog.setTitle(getString(R.string.lbl_end_time));
                stopTimePickerDialog.show();
                break;
        }
    }

    /**
     * The toolbar's own title is hidden and two custom TextViews carry the header; the up arrow is
     * handled in onOptionsItemSelected.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_title_2);

        toolbar_title_1.setText(getResources().getString(R.string.lbl_header_do_not));
        toolbar_title_2.setText(getResources().getString(R.string.lbl_header_disturb));

        setSupportActionBar(toolbar);
        ActionBar toolbar_actionbar = getSupportActionBar();
        toolbar_actionbar.setDisplayShowTitleEnabled(false);
        toolbar_actionbar.setDisplayHomeAsUpEnabled(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home (up) arrow is routed through onBackPressed so it gets the same exit handling as
        // the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so an ad released in onPause is requested again when the screen
        // returns.
        super.onResume();
        AdMobConsent();
    }

    /**
     * Decides whether to show an ad: the area is hidden if ads are removed or the device is
     * offline; an EEA user without stored consent goes to the consent process instead, and
     * everyone else proceeds to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(DoNotDisturbActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, DoNotDisturbActivity.this);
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
        // Loads only when the GOOGLE_PLAY_STORE_USER_ONLY flag is stored as true; otherwise the ad
        // area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobNativeAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Looked up on each call and kept in the field, since nothing else assigns it.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Builds a loader for a single native ad; success fills native_ad_layout and shows the area,
     * while failure is only logged and leaves the area as it was.
     */
    private void LoadAdMobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.layout_native_ad, null);
                PopulateAdMobNativeAdView(nativeAd, adView);
                // Clearing first keeps only one ad view in the frame when a later resume loads
                // another ad.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                // The area may have been hidden on an earlier pass while offline.
                findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
            }
        });

        // Video assets begin muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain
        // request is sent.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view with the NativeAdView, fills it from the ad, and sets visibility
     * per asset; setNativeAd comes last, after every view is registered and filled.
     */
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Keeping the reference lets onPause and onDestroy release this ad.
        ad_mob_native_ad = nativeAd;
        View iconView = adView.findViewById(R.id.ad_app_icon);
        View headlineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(callToActionView);
        MediaView ad_media = adView.findViewById(R.id.ad_media);
        adView.setMediaView(ad_media);

        ((TextView) headlineView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) callToActionView).setText(nativeAd.getCallToAction());

        // A missing icon collapses its view; the other missing assets below use INVISIBLE so they
        // keep their space.
        if (nativeAd.getIcon() == null) {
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

        // These fixed settings override the per-asset visibility chosen above: body, store and
        // price end up GONE, and rating and advertiser end up VISIBLE whether or not the ad
        // supplied them.
        bodyView.setVisibility(View.GONE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onPause has run the field is null, so this destroys only an ad still held at this
        // point.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here means a resumed screen always starts without an ad until the new load in
        // onResume finishes.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
            ad_mob_native_ad = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then BackScreen finishes the activity and plays
        // the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        // Sets the shared flag in EUGeneralHelper to true before leaving.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(DoNotDisturbActivity.this);
    }
}
