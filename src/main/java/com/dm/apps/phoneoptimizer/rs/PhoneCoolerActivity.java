/*
 * Runs a timed "cooling" screen that stops background processes of eligible user-installed apps on
 * a worker thread and shows each stopped app's icon animating inside one of four containers around
 * a spinning fan. The background task picks its list of apps by Android version, and each icon it
 * publishes is placed on the main thread, cycling through the containers in turn. The result panel
 * is driven by the end of the fan's rotation animation, not by the task finishing. The panel then
 * records the current time in preferences and closes the screen after a fixed delay. Every resume
 * checks the stored ad and consent flags and either loads an adaptive AdMob banner or hides the ad
 * area.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.classes.TaskInfo;
import com.dm.apps.phoneoptimizer.rs.utils.AppUtils;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.skyfishjy.library.RippleBackground;

import java.util.List;
import java.util.Random;

/**
 * Screen state is built in onCreate via SetView and intView; the fields below are shared between
 * that setup, the animation listeners and the background task's main-thread progress callback.
 */
public class PhoneCoolerActivity extends AppCompatActivity {

    /**
     * Holds this activity itself once SetView runs.
     */
    Activity activity_phone_cooler = null;
    ViewGroup frm_result_layout;
    ActivityManager mActivityManager;
    PackageManager mPackageManager;
    Context mContext;
    FrameLayout.LayoutParams layoutParams;
    /**
     * Index of the container that receives the next published icon; only onProgressUpdate reads
     * and advances it, wrapping from 3 back to 0.
     */
    int curIndex = 0;
    Animation rotate_animation, snow_animation, done_animation;
    LottieAnimationView lottie_done;
    RippleBackground cool_ripple_bg;
    ImageView img_fan_bg, img_snow;
    LinearLayout lin_apps_animation;
    RelativeLayout rel_scanning;
    /**
     * Milliseconds the result panel stays visible before DisplayResult closes the screen.
     */
    int result_done_wait = 4000;
    /**
     * Each row lists three anchor gravities for one container; a published icon picks one of them
     * at random so icons in the same container do not all land in one spot.
     */
    int arrGravity1[] = new int[]{Gravity.CENTER_HORIZONTAL | Gravity.TOP, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.BOTTOM};
    int arrGravity2[] = new int[]{Gravity.LEFT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP, Gravity.RIGHT | Gravity.CENTER_VERTICAL};
    int arrGravity3[] = new int[]{Gravity.RIGHT | Gravity.TOP, Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM};
    int arrGravity4[] = new int[]{Gravity.RIGHT | Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Gravity.LEFT | Gravity.CENTER_VERTICAL};
    /**
     * Indexed by container number, so row i belongs to chargeBoostContainers[i]; both hold four
     * entries, which keeps curIndex valid for both arrays.
     */
    int[][] arrAllGravity = new int[][]{arrGravity1, arrGravity2, arrGravity3, arrGravity4};
    /**
     * The four icon containers, filled from the layout in intView.
     */
    FrameLayout[] chargeBoostContainers = new FrameLayout[4];
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    /**
     * Plays the enter transition and then builds the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants.overridePendingTransitionEnter(this);

        SetView();
    }

    /**
     * mContext must be set before the task starts, because the branch for API 26 and above reads
     * it on the worker thread. The task's progress updates arrive on the main thread, which is
     * still busy running this method, so intView fills the containers before any icon is placed.
     */
    private void SetView() {
        setContentView(R.layout.activity_phone_cooler);
        mContext = this;
        activity_phone_cooler = this;

        // The task's constructor also fills mPackageManager and mActivityManager, which its
        // background work depends on.
        new LoadRunningTask().execute();

        intView();


    }

    /**
     * Binds the views, loads the three animations, starts the fan rotation, the snowfall and the
     * ripple, and hides the done animation view until it is needed.
     */
    public void intView() {
        img_snow = findViewById(R.id.phone_cool_img_snow);
        cool_ripple_bg = findViewById(R.id.phone_cool_ripple_background);
        rel_scanning = findViewById(R.id.phone_cool_lin_scanning);
        img_fan_bg = findViewById(R.id.phone_cool_img_fan_bg);
        lottie_done = findViewById(R.id.phone_cool_lottie_done);
        lin_apps_animation = findViewById(R.id.phone_cool_lin_apps_animation);
        frm_result_layout = findViewById(R.id.phone_cool_frm_result);
        chargeBoostContainers[0] = findViewById(R.id.phone_cool_fm_scan_container_1);
        chargeBoostContainers[1] = findViewById(R.id.phone_cool_fm_scan_container_2);
        chargeBoostContainers[2] = findViewById(R.id.phone_cool_fm_scan_container_3);
        chargeBoostContainers[3] = findViewById(R.id.phone_cool_fm_scan_container_4);
        //Animations
        rotate_animation = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim);
        done_animation = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        snow_animation = AnimationUtils.loadAnimation(this, R.anim.snow_fall);

        // Square icon size taken from the dimension resource, centred in its parent.
        int size = (int) getResources().getDimension(R.dimen.icon_size);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = size;
        layoutParams.width = size;
        layoutParams.gravity = Gravity.CENTER;

        // The length of this rotation sets how long scanning lasts, because its end listener
        // switches to the result panel.
        img_fan_bg.startAnimation(rotate_animation);

        lottie_done.setVisibility(View.GONE);

        InitRippleBackground();

        // Listeners attached after the animation has started still receive its end event, which is
        // the one that matters here.
        rotate_animation.setAnimationListener(new RotateAnimationListener());
        done_animation.setAnimationListener(new DoneAnimationListener());

        img_snow.startAnimation(snow_animation);

    }

    private void InitRippleBackground() {
        cool_ripple_bg.startRippleAnimation();
    }

    /**
     * Ends the scanning phase: once the fan rotation finishes, it hides the fan and the icon area
     * and shows the result.
     */
    class RotateAnimationListener implements Animation.AnimationListener {
        RotateAnimationListener() {
            Log.e("dd", "");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Log.e("dd", "");
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Log.e("dd", "");
        }

        /**
         * Hides the scanning visuals before DisplayResult so the icons do not stay behind the
         * result panel.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            img_fan_bg.setVisibility(View.GONE);
            lin_apps_animation.setVisibility(View.GONE);

            //Display Result Screen
            DisplayResult();
        }
    }

    /**
     * When the done animation ends, shows the result panel after a 5000 ms pause on the main
     * looper.
     */
    class DoneAnimationListener implements Animation.AnimationListener {
        DoneAnimationListener() {
            Log.e("dd", "");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Log.e("dd", "");
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Log.e("dd", "");
        }

        /**
         * Posting to the main looper keeps DisplayResult, which touches views, on the UI thread.
         */
        @Override
        public void onAnimationEnd(Animation animation) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Display Result Screen
                    DisplayResult();
                }
            }, 5000);
        }
    }

    /**
     * Zooms the scanning panel out of view, fades and slides the result panel in, stores the
     * completion time, and then schedules the screen to close.
     */
    public void DisplayResult() {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.zoom_in);
        // The zoom animation is started on the panel before it is set GONE in the next step.
        rel_scanning.startAnimation(animation);
        rel_scanning.setVisibility(View.GONE);
        // Alpha starts at 0 so the animate() call fades the panel in from invisible to fully
        // opaque.
        frm_result_layout.setAlpha(0);
        frm_result_layout.setVisibility(View.VISIBLE);
        frm_result_layout.animate().alpha(1f).start();
        animation = AnimationUtils.loadAnimation(this,
                R.anim.downtoup);
        frm_result_layout.startAnimation(animation);

        // Both preference setters receive the current time in milliseconds since the epoch.
        SharePreferenceUtils.getInstance(this).setCoolerTime(System.currentTimeMillis());
        SharePreferenceUtils.getInstance(this).setCoolerTimeMain(System.currentTimeMillis());

        // After result_done_wait (4000 ms) the screen closes through onBackPressed, so it goes
        // through the same exit path as a manual back press.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, result_done_wait);
    }

    /**
     * Puts the toolbar in place of the action bar, hides its default title in favour of two custom
     * title views, and shows a white back arrow.
     */
    private void setUpActionBar() {
        Toolbar mActionBarToolbar = findViewById(R.id.toolbar_actionbar);

        TextView toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_title_2);

        toolbar_title_1.setText(getResources().getString(R.string.lbl_header_phone));
        toolbar_title_2.setText(getResources().getString(R.string.lbl_header_cooler));

        // getSupportActionBar only returns this toolbar after setSupportActionBar has run, so the
        // order matters.
        setSupportActionBar(mActionBarToolbar);
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and is handled like a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ad state is checked on every resume, so a change in the stored flags takes effect when the
     * user returns to the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AdMobConsent();
    }

    /**
     * Decides whether to show a banner. If ads are removed or the device is offline, the ad area
     * is hidden. A user flagged as EEA without recorded consent gets the consent flow instead.
     * Every other case goes on to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                // For an EEA user, a banner may only load once the consent flag has been stored.
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        //show consent popup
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
     * A banner loads only when the GOOGLE_PLAY_STORE_USER_ONLY flag is true; otherwise the ad area
     * is hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    /**
     * Looks up the ad container each time, because it may not have been bound yet.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Builds the ad request, makes the ad area visible, and places a fresh adaptive banner in it.
     */
    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The AdMob "npa" = "1" network extra asks for non-personalised ads; the bundle is only
        // attached when SHOW_NON_PERSONALIZE_ADS is set.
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

        AdView banner = new AdView(this);
        banner.setAdSize(getAdSize());
        banner.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        banner.loadAd(banner_adRequest);

        // Clearing the container first stops a new banner from piling up on each resume, since
        // each call creates a new AdView.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(banner);
    }

    /**
     * Anchored adaptive banner size for the current orientation, sized to the screen width in dp.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Every close, whether by back key, up arrow or the result timer, goes through BackScreen.
     */
    @Override
    public void onBackPressed() {
        BackScreen();
    }

    /**
     * Sets the open-ad flag, finishes the activity, and plays the exit transition.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    /**
     * Works through apps on a worker thread, stops the background processes of each eligible app,
     * and publishes its icon so the main thread can animate it.
     */
    private class LoadRunningTask extends AsyncTask<Void, Drawable, Void> {
        int temp = 0;

        /**
         * Runs on the thread that calls execute, which is the main thread in SetView, and fills
         * the shared managers used by doInBackground.
         */
        private LoadRunningTask() {

            mPackageManager = getPackageManager();
            mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }

        @Override
        public Void doInBackground(Void... params) {

            // The process list is fetched in all cases but only used by the first branch.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

            // API 21 and below: uses each running process's name as a package name. A name such as
            // "pkg:remote" makes getApplicationInfo throw NameNotFoundException, which the catch
            // below swallows, so that entry is skipped.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {

                for (ActivityManager.RunningAppProcessInfo entry : procList) {

                    try {
                        // A missing package manager ends the whole task, not just this entry.
                        if (mPackageManager == null) {
                            return null;
                        }
                        String packageName = entry.processName;
                        ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);

                        // contains() skips this app and also any package whose name contains this
                        // app's package name.
                        if (packageName == null || packageName.contains(getPackageName())) {
                            continue;
                        }

                        // Only user apps that AppUtils does not report as locked are stopped.
                        if (appInfo == null || !AppUtils.isUserApp(appInfo) || AppUtils.checkLockedItem(PhoneCoolerActivity.this, packageName)) {
                            continue;
                        }

                        TaskInfo taskInfo = new TaskInfo(PhoneCoolerActivity.this, appInfo);

                        // Process stopping is keyed by package name, so all of that package's
                        // background processes are affected.
                        mActivityManager.killBackgroundProcesses(taskInfo.getAppinfo().packageName);

                        Drawable drawable = getPackageManager().getApplicationIcon(taskInfo.getPackageName());

                        if (drawable != null) {
                            publishProgress(drawable);
                        }

                        // A 150 ms pause per app spaces the icons out, so the fly-in animations do
                        // not all start at once.
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception ex) {
                        Log.e("fff", "");
                    }
                }
            } else if (Build.VERSION.SDK_INT < 26) {
                // API 22 to 25: goes through running services, with Integer.MAX_VALUE meaning no
                // count limit. A package with several running services appears once per service,
                // so it is stopped and its icon shown once per service.
                List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo si : runningServiceInfos) {
                    try {
                        if (mPackageManager == null) {
                            return null;
                        }
                        // Any exception in this branch is swallowed silently and the loop moves to
                        // the next service.
                        PackageInfo packageInfo = mPackageManager.getPackageInfo(
                                si.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                        if (packageInfo == null) {
                            continue;
                        }

                        ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageInfo.packageName, 0);

                        // The same self and eligibility filters as the first branch apply here.
                        if (packageInfo.packageName == null || packageInfo.packageName.contains(getPackageName())) {
                            continue;
                        }

                        if (appInfo == null || !AppUtils.isUserApp(appInfo) || AppUtils.checkLockedItem(PhoneCoolerActivity.this, packageInfo.packageName)) {
                            continue;
                        }

                        TaskInfo taskInfo = new TaskInfo(PhoneCoolerActivity.this, appInfo);

                        mActivityManager.killBackgroundProcesses(taskInfo.getAppinfo().packageName);
                        Drawable drawable = getPackageManager().getApplicationIcon(taskInfo.getPackageName());

                        if (drawable != null) {
                            publishProgress(drawable);
                        }

                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception ex) {
                    }
                }
            } else {
                // API 26 and above: goes through all installed packages. GET_SERVICES is what
                // fills packageInfo.services, which the filter below needs.
                List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(
                        PackageManager.GET_ACTIVITIES
                                | PackageManager.GET_RECEIVERS
                                | PackageManager.GET_SERVICES
                                | PackageManager.GET_PROVIDERS
                                | PackageManager.GET_INSTRUMENTATION
                                | PackageManager.GET_INTENT_FILTERS
                                | PackageManager.GET_SIGNATURES
                                | PackageManager.GET_GIDS
                                | PackageManager.GET_DISABLED_COMPONENTS
                                | PackageManager.GET_PERMISSIONS
                                | PackageManager.GET_CONFIGURATIONS
                );

                // The null check sits outside the try here but still ends the task early.
                for (PackageInfo packageInfo : packageInfos) {

                    if (mPackageManager == null) {
                        return null;
                    }

                    try {
                        ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageInfo.packageName, 0);
                        // Only packages that declare at least one service are handled; a null or
                        // empty array skips the package.
                        ServiceInfo[] serviceInfo = packageInfo.services;

                        // Same self filter as the other branches, followed by the user-app and
                        // locked checks.
                        if (serviceInfo == null || serviceInfo.length <= 0 || packageInfo.packageName.contains(getPackageName())) {
                            continue;
                        }

                        if (appInfo == null || !AppUtils.isUserApp(appInfo) || AppUtils.checkLockedItem(PhoneCoolerActivity.this, packageInfo.packageName)) {
                            continue;
                        }

                        TaskInfo taskInfo = new TaskInfo(PhoneCoolerActivity.this, appInfo);

                        // Apart from the package source, each eligible app goes through the same
                        // steps as in the other branches: stop it, publish its icon, pause.
                        mActivityManager.killBackgroundProcesses(taskInfo.getAppinfo().packageName);
                        Drawable drawable = getPackageManager().getApplicationIcon(taskInfo.getPackageName());

                        if (drawable != null) {
                            publishProgress(drawable);
                        }

                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } catch (PackageManager.NameNotFoundException ex) {
                        // Only a missing package is caught here and logged; the loop then goes on.
                        ex.printStackTrace();
                    }
                }
            }

            // The task returns no result, and onPostExecute does nothing beyond the default, so
            // nothing waits on the task finishing.
            return null;
        }

        /**
         * Runs on the main thread once per published icon. Each publish passes a single drawable,
         * so only drawables[0] is used.
         */
        @Override
        public void onProgressUpdate(Drawable... drawables) {

            // Builds fresh square params for each icon, since params cannot be shared between
            // views. nextInt(arrGravity1.length - 1 + 1) + 0 is nextInt(3), giving 0, 1 or 2, so
            // container 2 might, for example, pick RIGHT|TOP.
            int size = (int) getResources().getDimension(R.dimen.icon_size);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = size;
            layoutParams.width = size;
            // random gravity out of the current container's set
            layoutParams.gravity = arrAllGravity[curIndex][new Random().nextInt(arrGravity1.length - 1 + 1) + 0];

            Animation animation;
            // Picks the fly animation that matches the container. curIndex stays between 0 and 3,
            // so one of the four numbered animations is chosen.
            if (curIndex == 0) {
                animation = AnimationUtils.loadAnimation(PhoneCoolerActivity.this,
                        R.anim.anim_item_boost_1);

            } else if (curIndex == 1) {
                animation = AnimationUtils.loadAnimation(PhoneCoolerActivity.this,
                        R.anim.anim_item_boost_2);
            } else if (curIndex == 2) {
                animation = AnimationUtils.loadAnimation(PhoneCoolerActivity.this,
                        R.anim.anim_item_boost_3);
            } else if (curIndex == 3) {
                animation = AnimationUtils.loadAnimation(PhoneCoolerActivity.this,
                        R.anim.anim_item_boost_4);
            } else {
                animation = AnimationUtils.loadAnimation(PhoneCoolerActivity.this,
                        R.anim.anim_item_boost_0);
            }

            // A new ImageView is created for every icon; views are never reused.
            final ImageView imageView = new ImageView(PhoneCoolerActivity.this);

            // The icon goes into the current container, and curIndex then moves round-robin: five
            // icons land in containers 0, 1, 2, 3 and then 0 again.
            chargeBoostContainers[curIndex].addView(imageView, layoutParams);
            curIndex++;
            if (curIndex >= chargeBoostContainers.length) {
                curIndex = 0;
            }
            imageView.setImageDrawable(drawables[0]);
            imageView.startAnimation(animation);
            // The listener is attached after the start call, which still catches the end of the
            // animation.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.e("dd", "");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Finished icons are hidden but stay attached to their container.
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.e("dd", "");
                }
            });

            super.onProgressUpdate(drawables);
        }

        /**
         * Nothing happens when the task completes; the result panel depends only on the fan
         * animation.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Makes publishProgress, which AsyncTask keeps protected, callable from outside the task
         * for a single drawable.
         */
        public void doPublishProgress(Drawable drawable) {
            publishProgress(drawable);
        }


    }
}
