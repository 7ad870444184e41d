/*
 * Shows a timed junk-clean screen: layered view animations play a scanning sequence while a
 * counter climbs from 0 to 100 percent. When the sequence ends, a done panel slides in with the
 * result texts handed over by the launcher, a check mark flips into view, and the screen closes
 * itself 6000 ms later. The result texts come from intent extras on a fresh launch and from the
 * saved-state bundle after recreation, under the same three keys. On each resume, stored flags
 * decide whether a native ad is requested and shown in the ad area or the area is hidden. The
 * current ad is held in a field so that pause and destroy can release it.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.animation.ValueAnimator;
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

public class JunkCleanActivity extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Saved state passed to onCreate; it is null on a fresh start, which makes SetView read the
     * intent extras instead.
     */
    Bundle activity_bundle = null;
    /**
     * Texts carried under the keys From Notification, Done and Value; clean_title goes to the
     * cache-size text and clean_status to the status text when the scan ends.
     */
    String FromNotification = "No",clean_title ="",clean_status="";
    /**
     * Bound to the main looper, so the delayed close runs on the UI thread and can call
     * onBackPressed directly.
     */
    Handler close_handler = new Handler(Looper.getMainLooper());
    /**
     * The native ad currently on screen, or null when none is held; kept so onPause and onDestroy
     * can destroy it.
     */
    NativeAd ad_mob_native_ad;
    AdRequest native_ad_request;

    /**
     * In SetView, 0 and 1 scale the two backgrounds, 2 moves the rocket and 3 rotates the circle.
     * 4 and 5 replace the background scales when the rotation ends, and 6 is the rocket's last
     * move.
     */
    Animation StartBgAnimation, StartBgAnimation1, StartBgAnimation2, StartBgAnimation3,
            StartBgAnimation4, StartBgAnimation5,StartBgAnimation6;
    ImageView img_start_bg,img_start_bg_1,img_start_rocket,img_start_circle,img_done;
    RelativeLayout rel_scanning,rel_junk_clean_done,rel_native_ad;
    TextView txt_scanning_percentage,txt_cache_size,txt_clean_status;
    /**
     * Toggled each time anim_from_middle ends.
     */
    private boolean isBackOfCardShowing = true;
    /**
     * The two halves of the check-mark flip: the end of to_middle starts from_middle, and this
     * activity listens to both.
     */
    private Animation anim_from_middle;
    public Animation anim_to_middle;
    /**
     * Counts the replays of move5 and is capped by the rocket listener in SetView.
     */
    int rocket_move_count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(JunkCleanActivity.this);
        activity_bundle = savedInstanceState;
        SetView();
    }

    /**
     * Inflates the layout, restores the three texts, and then wires the animation chain. The
     * scale, move and rotate animations start at once, and listeners start each following step.
     */
    private void SetView() {
        setContentView(R.layout.activity_junk_clean);
        if (activity_bundle == null) {
            // Fresh launch: the texts come from the intent extras, and a key that is absent gives
            // null.
            FromNotification = getIntent().getExtras().getString("From Notification");
            clean_title = getIntent().getExtras().getString("Done");
            clean_status = getIntent().getExtras().getString("Value");

        } else {
            // Recreated: reads back what onSaveInstanceState stored, so these keys must stay in
            // step with that method.
            FromNotification = (String) activity_bundle.getSerializable("From Notification");
            clean_title = (String) activity_bundle.getSerializable("Done");
            clean_status = (String) activity_bundle.getSerializable("Value");

        }
        img_start_bg = findViewById(R.id.junk_clean_img_start_bg);
        img_start_bg_1 = findViewById(R.id.junk_clean_img_start_bg1);
        img_start_rocket = findViewById(R.id.junk_clean_img_rocket);
        img_start_circle = findViewById(R.id.junk_clean_img_circle);
        rel_scanning = findViewById(R.id.junk_clean_rel_scanning);
        txt_scanning_percentage = findViewById(R.id.junk_clean_txt_scanning_status);
        rel_junk_clean_done = findViewById(R.id.junk_clean_rel_done);
        img_done = findViewById(R.id.junk_clean_img_done);
        txt_cache_size = findViewById(R.id.junk_clean_txt_cache_size);
        txt_clean_status = findViewById(R.id.junk_clean_txt_clean_status);
        rel_scanning.setVisibility(View.VISIBLE);
        StartBgAnimation = AnimationUtils.loadAnimation(this, R.anim.start_bgscale);
        StartBgAnimation1 = AnimationUtils.loadAnimation(this, R.anim.start_bgscale1);
        StartBgAnimation2 = AnimationUtils.loadAnimation(this, R.anim.move5);
        StartBgAnimation3 = AnimationUtils.loadAnimation(this, R.anim.rotate1);
        StartBgAnimation4 = AnimationUtils.loadAnimation(this, R.anim.start_bgscale00);
        StartBgAnimation5 = AnimationUtils.loadAnimation(this, R.anim.start_bgscale100);
        StartBgAnimation6 = AnimationUtils.loadAnimation(this, R.anim.move6);

        img_start_bg.startAnimation(StartBgAnimation);
        img_start_bg_1.startAnimation(StartBgAnimation1);
        img_start_rocket.startAnimation(StartBgAnimation2);
        img_start_circle.startAnimation(StartBgAnimation3);

        // The activity is the listener for both flip halves, so its onAnimationEnd tells them
        // apart by object identity.
        anim_to_middle = AnimationUtils.loadAnimation(this, R.anim.to_middle);
        anim_to_middle.setAnimationListener(this);
        anim_from_middle = AnimationUtils.loadAnimation(this, R.anim.from_middle);
        anim_from_middle.setAnimationListener(this);

        // The percentage counter runs on its own 5000 ms clock, separate from the rocket loop.
        // ofInt yields whole numbers, so the text steps from 0% to 100%.
        ValueAnimator loadingAnimator = ValueAnimator.ofInt(0, 100);
        loadingAnimator.setDuration(5000);
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                String animatedValue = valueAnimator.getAnimatedValue().toString();
                txt_scanning_percentage.setText(animatedValue+"%");
            }
        });
        loadingAnimator.start();

        StartBgAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The rocket replays move5 while rocket_move_count is below 45: 45 replays plus the
                // first run make 46 passes. Only then does move6 run, and its end reveals the done
                // panel, so that count and move5's duration set how long the scan lasts.
                if (rocket_move_count < 45) {
                    img_start_rocket.startAnimation(StartBgAnimation2);
                    rocket_move_count++;
                } else {
                    img_start_rocket.startAnimation(StartBgAnimation6);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // When the circle's rotation ends, the two background scales are swapped for
        // start_bgscale00 and start_bgscale100.
        StartBgAnimation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            // Clearing first stops the current scales, so the replacements start from their own
            // first frame.
            img_start_bg.clearAnimation();
            img_start_bg_1.clearAnimation();
                img_start_bg.startAnimation(StartBgAnimation4);
                img_start_bg_1.startAnimation(StartBgAnimation5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });



        StartBgAnimation6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Reveal order: show the done panel, slide the scanning panel down by its measured
                // height over 500 ms, fill in the texts, then start the first half of the
                // check-mark flip.
                rel_junk_clean_done.setVisibility(View.VISIBLE);
                rel_scanning.animate().setDuration(500).translationY(rel_scanning.getHeight());
                txt_cache_size.setText(clean_title);
                txt_clean_status.setText(clean_status);

                // Clearing any running animation lets the flip start fresh on img_done.
                img_done.clearAnimation();
                img_done.setAnimation(anim_to_middle);
                img_done.startAnimation(anim_to_middle);


            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * This is the shared end handler for the two flip halves. At the end of to_middle it shows the
     * check mark, starts from_middle and schedules the close. At the end of from_middle it only
     * toggles isBackOfCardShowing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == anim_to_middle) {
            if (isBackOfCardShowing) {
                img_done.setImageResource(R.drawable.ic_check_mark);
            } else {
                img_done.setImageResource(R.drawable.ic_check_mark);
            }
            img_done.clearAnimation();
            img_done.setAnimation(anim_from_middle);
            img_done.startAnimation(anim_from_middle);
            // onDestroy drops the close if the screen is left first.
            close_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JunkCleanActivity.this.onBackPressed();
                }
            }, 6000L);
        } else {
            isBackOfCardShowing = !isBackOfCardShowing;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void setUpActionBar() {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolTitle1 = findViewById(R.id.toolbar_title_1);
        TextView toolTitle2 = findViewById(R.id.toolbar_title_2);
        toolTitle1.setText(getResources().getString(R.string.lbl_header_junk));
        toolTitle2.setText(getResources().getString(R.string.lbl_header_cleaner));
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        int id = menu.getItemId();
        // The toolbar's up arrow takes the same exit path as the back button, including
        // BackScreen.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    protected void onResume() {
        // Runs the ad decision on every resume, so an ad released in onPause is requested again
        // when the screen returns.
        super.onResume();
        AdMobConsent();
    }

    /**
     * Each check short-circuits. REMOVE_ADS set hides the ad area, and being offline hides it too.
     * An EEA user with ADS_CONSENT_SET false goes to the consent process instead of loading. Every
     * other case reaches AdsProcess; for example, an online non-EEA user with REMOVE_ADS false
     * goes there directly.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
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

    /**
     * Loads only when GOOGLE_PLAY_STORE_USER_ONLY is true. Every flag read here defaults to false
     * when unset, so with nothing stored this path hides the ad area.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobNativeAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // The ad area is looked up on each call, since rel_native_ad is assigned only here.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    private void LoadAdMobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);

        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        // Runs for each loaded ad. The new ad view replaces whatever the frame
                        // held, so loads from later resumes do not stack.
                        FrameLayout frameLayout =
                                findViewById(R.id.native_ad_layout);
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.layout_native_ad, null);
                        PopulateAdMobNativeAdView(unifiedNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        // The area may have been hidden on an earlier pass while offline.
                        findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
                    }
                }
        );


        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);


        // A failed load is only logged, and the ad area keeps whatever visibility it had.
        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("Unified Native:", "Failed to load native ad!");
                    }
                })
                .build();


        // An npa value of 1 is the AdMob network extra for a non-personalized request; it is
        // attached only when SHOW_NON_PERSONALIZE_ADS is true.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }


        adLoader.loadAd(native_ad_request);
    }


    /**
     * Registers each asset view with the NativeAdView, fills in the texts, and sets each view's
     * visibility from whether its asset is present. setNativeAd comes last so the ad binds to the
     * views already registered. The ad is stored in ad_mob_native_ad for later release.
     */
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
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

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // The casts below need the headline and body to be TextViews and the call-to-action to be
        // a Button in the layout; any other type throws ClassCastException.
        adView.setMediaView(mediaView);
        ((TextView) headlineView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) callToActionView).setText(nativeAd.getCallToAction());

        // A missing icon collapses with GONE, while the other optional assets use INVISIBLE and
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

        // These fixed settings run after the null checks and override them. Body, store and price
        // always end GONE, and rating and advertiser always end VISIBLE, even when their asset was
        // null.
        bodyView.setVisibility(View.GONE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the three texts under the keys that SetView reads back after recreation.
        outState.putSerializable("From Notification", FromNotification);
        outState.putSerializable("Done", clean_title);
        outState.putSerializable("Value", clean_status);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        close_handler.removeCallbacksAndMessages(null);
        // The field is null once onPause has destroyed the ad, so the same ad is not destroyed
        // twice.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the ad on every pause and clears the field; the next onResume requests a new
        // one.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
            ad_mob_native_ad = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Both the delayed close and the toolbar's up arrow come through here, so every exit runs
        // BackScreen after the default back handling.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {

            // Sets the shared is_show_open_ad flag before finishing, then applies the exit
            // transition right after finish.
            EUGeneralHelper.is_show_open_ad = true;
            JunkCleanActivity.this.finish();
            AppConstants.overridePendingTransitionExit(JunkCleanActivity.this);
    }
}
