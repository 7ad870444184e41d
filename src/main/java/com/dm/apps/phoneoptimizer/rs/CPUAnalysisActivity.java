/*
 * Shows a timed CPU scan and then routes onward. A scan-line image slides up and down without end,
 * and a looping sound plays when the sound setting is on. After six seconds the current minute
 * stamp is compared with the stored last cooling time. More than 20 minutes opens
 * CPUHeatingAppsActivity; otherwise CPUCoolingActivity opens with a message giving the minutes
 * since cooling. The From Notification value comes from the starting intent or the saved state,
 * and goes to whichever screen opens next. onDestroy cancels the pending route and releases the
 * player, and onResume runs the banner-ad decision based on FastSave flags and network state.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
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

public class CPUAnalysisActivity extends AppCompatActivity
{
    ImageView img_scan_line;
    boolean is_sound;
    Bundle activity_bundle;

    String FromNotification = "No", date_format, last_cooling_time;
    /**
     * Holds the live instance for access from elsewhere; onDestroy resets it only if it still
     * points here.
     */
    public static Activity cpu_analysis_activity;
    /**
     * Bound to the main looper, so the delayed route runs on the UI thread and onDestroy can
     * cancel it.
     */
    Handler scan_handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        // Kept so SetView can tell a first launch (null) from a recreation.
        activity_bundle = savedInstanceState;
        SetView();
    }

    private void SetView()
    {
        setContentView(R.layout.activity_cpu_analysis);
        cpu_analysis_activity = this;

        // On first launch the value comes from the starting intent, whose extras are read directly
        // and so must be present. After recreation it comes from the state written in
        // onSaveInstanceState.
        if (activity_bundle == null)
            FromNotification = getIntent().getExtras().getString("From Notification");
        else
            FromNotification = (String) activity_bundle.getSerializable("From Notification");

        img_scan_line = findViewById(R.id.cpu_analysis_img_scan_line);

        is_sound = DefaultSettings.getSounds();

        // Moves the line vertically from 100 px above its position to 950 px above it in 600 ms,
        // then reverses, repeating forever.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -100, -950);
        animation.setDuration(600);
        animation.setFillAfter(true);
        animation.setRepeatCount(TranslateAnimation.INFINITE);
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        img_scan_line.startAnimation(animation);

        // The player is created even when sound is off, so StopMediaPlayer has something to
        // release. MediaPlayer.create returns null on failure, which the null check there handles.
        media_player = MediaPlayer.create(getApplicationContext(), R.raw.scanning_sound);

        if (is_sound)
        {
            media_player.setLooping(true);
            media_player.start();
        }

        // The routing runs on the UI thread after 6000 ms, unless onDestroy drops it first.
        scan_handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Loads settings from the application context before getCoolTime is read.
                DefaultSettings.GetDefaultSettings(getApplicationContext());

                String pattern = "yyyyMMddHHmm";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                // date_format and last_cooling_time are fields, not locals, because
                // CPUCoolingScreen reads them again to build its message.
                date_format = simpleDateFormat.format(new Date());

                last_cooling_time = DefaultSettings.getCoolTime();

                // Both values are yyyyMMddHHmm stamps. For example, 12:30 against 12:05 gives 25
                // minutes, which is above 20 and opens the heating-apps screen.
                long minute_difference = AppConstants.MinutesBetween(last_cooling_time, date_format);

                // A difference of exactly 20 minutes counts as recent and leads to the cooling
                // screen.
                if (minute_difference > 20)
                    CPUHeatingAppsScreen();
                else
                    CPUCoolingScreen();
            }

        }, 6000);
    }

    /**
     * Stops the sound before leaving and finishes, so back does not return to the scan.
     */
    public void CPUHeatingAppsScreen()
    {
        StopMediaPlayer();
        Intent intent = new Intent(CPUAnalysisActivity.this, CPUHeatingAppsActivity.class);
        intent.putExtra("From Notification", FromNotification);
        startActivity(intent);
        finish();
    }

    public void CPUCoolingScreen()
    {
        StopMediaPlayer();
        Intent intent = new Intent(CPUAnalysisActivity.this, CPUCoolingActivity.class);
        intent.putExtra("From Notification", FromNotification);
        // Recomputes the same difference for the message. For example, a 12-minute gap gives the
        // line "No CPU Heat Problem" followed by "Recent CPU cooled: 12minutes ago".
        intent.putExtra("appCount", "No CPU Heat Problem\n" + "Recent CPU cooled: " +
                AppConstants.MinutesBetween(last_cooling_time, date_format) + "minutes ago");

        startActivity(intent);
        finish();
    }

    MediaPlayer media_player;

    /**
     * Setting the field to null after release makes the second call a no-op. That second call
     * comes from onDestroy after a route has already stopped the player.
     */
    private void StopMediaPlayer()
    {
        if(media_player != null)
        {
            media_player.stop();
            media_player.release();
            media_player = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the value so a recreated activity reads it from the bundle instead of the intent.
        outState.putSerializable("From Notification", FromNotification);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A scan left before its end neither opens the next screen nor keeps its sound playing.
        scan_handler.removeCallbacksAndMessages(null);
        StopMediaPlayer();
        // The check keeps a newer instance's reference if an older one is destroyed after it.
        if (cpu_analysis_activity == this)
            cpu_analysis_activity = null;
    }

    private void setUpActionBar()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        TextView txt_title_1 = findViewById(R.id.toolbar_title_1);
        TextView txt_title_2 = findViewById(R.id.toolbar_title_2);
        txt_title_1.setText(getResources().getString(R.string.lbl_header_cpu));
        txt_title_2.setText(getResources().getString(R.string.lbl_header_analysis));

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        // Replaces the up indicator with the white back icon.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_white);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The ad decision runs on every resume, not only once at creation.
        AdMobConsent();
    }

    // Admob Ads and Consent Implement Start.....................................................

    RelativeLayout rel_ad_layout;

    /**
     * Hides the banner when REMOVE_ADS is set or the device is offline. For EEA users without
     * stored consent, the EUGeneralClass consent flow runs instead. Every other online case goes
     * to AdsProcess.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (EUGeneralClass.isOnline(CPUAnalysisActivity.this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        AdsProcess();
                    }
                    else
                    {
                        EUGeneralClass.DoConsentProcess(this, CPUAnalysisActivity.this);
                    }
                }
                else
                {
                    AdsProcess();
                }
            }
            else
            {
                HideViews();
            }
        }
        else
        {
            HideViews();
        }
    }

    private void AdsProcess()
    {
        // Only a true GOOGLE_PLAY_STORE_USER_ONLY flag loads the banner.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
        {
            LoadAdMobBannerAd();
        }
        else
        {
            HideViews();
        }
    }

    private void HideViews()
    {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd()
    {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        // The npa=1 extra is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise a plain
        // request is built.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else
        {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView admob_ad_view = new AdView(this);
        admob_ad_view.setAdSize(getAdSize());

        admob_ad_view.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        admob_ad_view.loadAd(banner_adRequest);
        // Earlier banners are removed first, so repeated resumes leave a single AdView.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(admob_ad_view);
    }

    AdRequest banner_adRequest;

    private AdSize getAdSize()
    {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    // Admob Ads and Consent Implement End.......................................................

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen()
    {
        // Sets the shared is_show_open_ad flag before finishing and applying the exit transition.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }
}
