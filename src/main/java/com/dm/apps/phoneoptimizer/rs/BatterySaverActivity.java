/*
 * Shows a battery status screen. It starts a foreground battery service, then listens for that
 * service's "ACTION_MAX_BATTERY_CHANGED_SEND" broadcast and repaints the level, temperature,
 * voltage, capacity, charge-stage indicators and estimated time left from the parcelled
 * MyBatteryInfo. Each onResume sends a request for a fresh update, restarts the level and
 * power-issue tasks and re-runs ad consent and loading, and onPause cancels those tasks. The
 * optimize, charge-history and back actions first store a target in action_name, then either show
 * a loaded interstitial or go on at once. NextScreen reads that target once the ad closes.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.classes.MyBatteryInfo;
import com.dm.apps.phoneoptimizer.rs.customviews.WaveDrawable;
import com.dm.apps.phoneoptimizer.rs.services.MyBatteryService;
import com.dm.apps.phoneoptimizer.rs.tasks.BatteryTask;
import com.dm.apps.phoneoptimizer.rs.tasks.TaskCount;
import com.dm.apps.phoneoptimizer.rs.tasks.TaskCountDoing;
import com.dm.apps.phoneoptimizer.rs.utils.AppUtils;
import com.dm.apps.phoneoptimizer.rs.utils.BatteryPref;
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
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import me.itangqi.waveloadingview.WaveLoadingView;

public class BatterySaverActivity extends AppCompatActivity {
    /**
     * Public static handle to the live screen, assigned in SetView. onDestroy clears it only while
     * it still points at this instance, so a newer instance's handle survives an older one being
     * destroyed.
     */
    public static Activity battery_saver_activity;
    WaveLoadingView waveLoadingView;
    BatteryTask mBatteryTask;
    TaskCount mTaskCount;
    TaskCountDoing mTaskCountDoing;
    WaveDrawable mWaveDrawable;

    TextView txt_battery_percentage, txt_hour, txt_min, txt_full_charge, txt_optimization , txt_power_issue;
    TextView txt_battery_temperature, txt_battery_voltage, txt_battery_capacity;

    ShimmerTextView txt_fast_charge, txt_full_charged, txt_trickle_charge;
    ImageView img_full_charge, img_quick_charge, img_trickle_charge, img_usb;
    LinearLayout lin_time_left;

    ProgressBar progress_quick_charge, progress_full_charge, progress_trickle_charge;

    Shimmer shimmer_fast_charge, shimmer_full_charged, shimmer_trickle_charge;

    RelativeLayout rel_power_issue, rel_optimization, rel_charging_history, rel_ad_layout;
    View view_power_issue;

    /**
     * Pending navigation target that NextScreen reads after an interstitial closes, or immediately
     * when none is shown. Every click path must set it before calling ShowAdMobInterstitialAd. A
     * value matching none of the three constants below makes NextScreen do nothing.
     */
    String action_name = "back";
    String BACK = "back";
    String BATTERY_ANALYSIS = "battery_analysis";
    String CHARGE_HISTORY = "charge_history";

    /**
     * Both requests are rebuilt on every load. ad_mob_interstitial stays null until a load
     * succeeds and is reset to null on a failed load; ShowAdMobInterstitialAd treats null as "skip
     * the ad".
     */
    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition is applied before the layout is inflated.
        AppConstants.overridePendingTransitionEnter(BatterySaverActivity.this);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_battery_saver);
        // Set after setContentView, so other code reaching the screen through this handle finds
        // its layout in place.
        battery_saver_activity = BatterySaverActivity.this;
        setUpActionBar();

        //initViews
        waveLoadingView = findViewById(R.id.waveLoadingView);
        txt_battery_percentage = findViewById(R.id.battery_saver_txt_percentage);

        img_usb = findViewById(R.id.battery_saver_img_usb);
        txt_hour = findViewById(R.id.battery_saver_txt_hour);
        txt_min = findViewById(R.id.battery_saver_txt_min);
        txt_full_charge = findViewById(R.id.battery_saver_txt_full_charge);

        lin_time_left = findViewById(R.id.battery_saver_lin_time_left);

        rel_power_issue = findViewById(R.id.battery_saver_rel_power_issue);
        view_power_issue = findViewById(R.id.battery_saver_vr_power_issue);
        txt_power_issue = findViewById(R.id.battery_saver_txt_power_issue);

        progress_full_charge = findViewById(R.id.pbFull);
        progress_quick_charge = findViewById(R.id.pbQuick);
        progress_trickle_charge = findViewById(R.id.pbTrickle);

        img_quick_charge = findViewById(R.id.imgQuick);
        img_full_charge = findViewById(R.id.imgFull);
        img_trickle_charge = findViewById(R.id.imgTrickle);

        txt_fast_charge = findViewById(R.id.battery_saver_txt_fast_charge);
        txt_full_charged = findViewById(R.id.battery_saver_txt_full_charged);
        txt_trickle_charge = findViewById(R.id.battery_saver_txt_trickle_charge);
        txt_battery_temperature = findViewById(R.id.battery_saver_txt_battery_temp);
        txt_battery_voltage = findViewById(R.id.battery_saver_txt_battery_voltage);
        txt_battery_capacity = findViewById(R.id.battery_saver_txt_battery_capacity);

        rel_optimization = findViewById(R.id.battery_saver_rel_btn_optimize);
        txt_optimization = findViewById(R.id.battery_saver_txt_optimize);
        rel_charging_history = findViewById(R.id.battery_saver_rel_charge_history);

        // Must run after every findViewById above, because InitData uses view_power_issue and
        // registers the receiver that writes into these fields.
        InitData();

        rel_optimization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = BATTERY_ANALYSIS;
                // Ad gate: only users flagged GOOGLE_PLAY_STORE_USER_ONLY who have not set
                // REMOVE_ADS go through the interstitial path. Everyone else opens the analysis
                // screen directly. The charge-history click and onBackPressed use the same two
                // checks.
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        BatteryAnalysisScreen();
                    }
                } else {
                    BatteryAnalysisScreen();
                }

            }
        });

        rel_charging_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = CHARGE_HISTORY;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ChargingHistoryScreen();
                    }
                } else {
                    ChargingHistoryScreen();
                }
            }
        });

    }


    public void InitData() {
        shimmer_fast_charge = new Shimmer();
        shimmer_full_charged = new Shimmer();
        shimmer_trickle_charge = new Shimmer();

        // Orange wave whose second argument is half the power_issue_width_height dimension. It
        // becomes the background of the power-issue ring and animates from here until the activity
        // ends.
        mWaveDrawable = new WaveDrawable(getResources().getColor(R.color.orange), getResources().getDimensionPixelSize(R.dimen.power_issue_width_height) / 2, 0.2f);
        view_power_issue.setBackground(mWaveDrawable);
        mWaveDrawable.setWaveInterpolator(new LinearInterpolator());
        mWaveDrawable.startAnimation();

        // ContextCompat.startForegroundService calls startForegroundService on API 26 and later
        // and startService before that. The service is started on every onCreate.
        Intent intent = new Intent(BatterySaverActivity.this, MyBatteryService.class);
        ContextCompat.startForegroundService(this, intent);

        // Registered once per onCreate and matched by the unregisterReceiver call in onDestroy.
        mRegisterReceiver();

    }


    public void mRegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this custom action reach battery_receiver, and onReceive checks the
        // action again.
        intentFilter.addAction("ACTION_MAX_BATTERY_CHANGED_SEND");
        registerReceiver(battery_receiver, intentFilter);

    }

    BroadcastReceiver battery_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ACTION_MAX_BATTERY_CHANGED_SEND")) {
                // Sets the extras' class loader to the app's own loader so the MyBatteryInfo
                // parcelable can be unmarshalled from the bundle.
                intent.getExtras().setClassLoader(MyBatteryInfo.class.getClassLoader());
                MyBatteryInfo myBatteryInfo = intent.getParcelableExtra("battery_info_key");

                // A full battery still reported as FULL counts as charging. It therefore takes the
                // charging time estimate and, at level 90 or above, lights the trickle stage in
                // updateCharge.
                boolean isCharging = myBatteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING

                        || myBatteryInfo.status == BatteryManager.BATTERY_STATUS_FULL;

                // Runs before the time estimate, so the stage indicators and sensor texts update
                // on every broadcast regardless of flagBattery.
                updateCharge(isCharging, myBatteryInfo);

                if (isCharging) {
                    // The plug type is read from the broadcast's own extras with -1 as the
                    // default. A missing extra is not BATTERY_PLUGGED_USB, so it falls to the AC
                    // estimate.
                    myBatteryInfo.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    int timeLeft = 0;
                    if (myBatteryInfo.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                        timeLeft = BatteryPref.initilaze(context).getTimeChargingUsb(context, myBatteryInfo.level);
                    } else {
                        timeLeft = BatteryPref.initilaze(context).getTimeChargingAc(context, myBatteryInfo.level);
                    }

                    // The estimate is in minutes and is split into whole hours and the remainder.
                    // For example, 135 gives hourleft 2 and minleft 15.
                    myBatteryInfo.hourleft = timeLeft / 60;
                    myBatteryInfo.minleft = timeLeft % 60;

                } else {
                    // While discharging, the remaining time comes from BatteryPref's estimate for
                    // the current level and is split the same way.
                    int timeLeft = BatteryPref.initilaze(context).getTimeRemainning(context, myBatteryInfo.level);
                    myBatteryInfo.hourleft = timeLeft / 60;
                    myBatteryInfo.minleft = timeLeft % 60;
                }

                // When AppUtils reports a full charge, the countdown row is replaced by the
                // full-power label. Otherwise the label text is cleared and the countdown shown.
                if (AppUtils.getChargeFull(BatterySaverActivity.this)) {
                    txt_full_charge.setText(getString(R.string.lbl_power_full));
                    txt_full_charge.setVisibility(View.VISIBLE);
                    lin_time_left.setVisibility(View.GONE);
                } else {
                    txt_full_charge.setText("");
                    lin_time_left.setVisibility(View.VISIBLE);
                }

                // Until BatteryTask reports back, the percentage text and wave are left to that
                // task, which was handed the same two views in SetBatteryData.
                if (flagBattery) {
                    updateStatus(myBatteryInfo);
                }

                // %02d zero-pads to two digits: 5 shows as "05" and 15 as "15". Values of 100 or
                // more print in full.
                txt_hour.setText(String.format("%02d", myBatteryInfo.hourleft));
                txt_min.setText(String.format("%02d", myBatteryInfo.minleft));

            }

        }
    };

    /**
     * Becomes true in BatteryTask's OnResult callback. No line in this class sets it back to
     * false, so after the first completed task the receiver keeps repainting the wave.
     */
    boolean flagBattery = false;

    /**
     * Picks the wave colour by integer band: 0–5, 6–15, 16–30, 31–60 and 61–100, with the last two
     * sharing battery_good. For example, level 42 gives battery_good with progress 42. A level
     * outside 0–100 still updates the text but leaves the wave as it was.
     */
    public void updateStatus(MyBatteryInfo status) {
        txt_battery_percentage.setText(status.level + "%");
        if (0 <= status.level && status.level <= 5) {
            //Very bad
            waveLoadingView.setWaveColor(ContextCompat.getColor(this, R.color.battery_almost_die));
            waveLoadingView.setProgressValue(status.level);
        } else if (5 < status.level && status.level <= 15) {
            //bad
            waveLoadingView.setWaveColor(ContextCompat.getColor(this, R.color.battery_bad));
            waveLoadingView.setProgressValue(status.level);
        } else if (15 < status.level && status.level <= 30) {
            waveLoadingView.setWaveColor(ContextCompat.getColor(this, R.color.battery_average));
            waveLoadingView.setProgressValue(status.level);
        } else if (30 < status.level && status.level <= 60) {
            waveLoadingView.setWaveColor(ContextCompat.getColor(this, R.color.battery_good));
            waveLoadingView.setProgressValue(status.level);
        } else if (60 < status.level && status.level <= 100) {
            waveLoadingView.setWaveColor(ContextCompat.getColor(this, R.color.battery_good));
            waveLoadingView.setProgressValue(status.level);
        }
    }


    public void updateCharge(boolean isCharging, MyBatteryInfo myBatteryInfo) {
        // The blink animation is restarted on every broadcast and is cleared only in the
        // not-charging branch below.
        img_usb.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink_charge));
        txt_battery_temperature.setText(getTemp(myBatteryInfo.temperature));
        txt_battery_voltage.setText(getVol(myBatteryInfo.voltage) + "V");
        // Estimated charge held is the level times the design capacity over 100. For example,
        // level 50 with a 4000 reported capacity gives 2000.0, which prints with a decimal because
        // getBatteryCapacity returns a double.
        txt_battery_capacity.setText((myBatteryInfo.level * getBatteryCapacity() / 100) + " mhA");
        intToArray(this, myBatteryInfo.temperature);
        if (isCharging) {
            img_usb.setVisibility(View.VISIBLE);
            // Stages by level: 30 or less is quick charge, 31 to 89 is full charge, and 90 or more
            // is trickle. In each stage that stage's progress bar is the only one shown, and the
            // stages at or before it are drawn green.
            if (myBatteryInfo.level <= 30) {
                progress_quick_charge.setVisibility(View.VISIBLE);
                progress_full_charge.setVisibility(View.GONE);
                progress_trickle_charge.setVisibility(View.GONE);

                img_quick_charge.setBackgroundResource(R.drawable.shape_process_green);
                img_full_charge.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                img_trickle_charge.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                shimmer_fast_charge.start(txt_fast_charge);

            } else if (30 < myBatteryInfo.level && myBatteryInfo.level < 90) {

                shimmer_full_charged.start(txt_full_charged);

                shimmer_fast_charge.cancel();

                progress_quick_charge.setVisibility(View.GONE);
                progress_full_charge.setVisibility(View.VISIBLE);
                progress_trickle_charge.setVisibility(View.GONE);

                img_quick_charge.setBackgroundResource(R.drawable.shape_process_green);
                img_full_charge.setBackgroundResource(R.drawable.shape_process_green);
                img_trickle_charge.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            } else {

                shimmer_fast_charge.cancel();
                shimmer_full_charged.cancel();
                shimmer_trickle_charge.start(txt_trickle_charge);

                progress_quick_charge.setVisibility(View.GONE);
                progress_full_charge.setVisibility(View.GONE);
                progress_trickle_charge.setVisibility(View.VISIBLE);

                img_quick_charge.setBackgroundResource(R.drawable.shape_process_green);
                img_full_charge.setBackgroundResource(R.drawable.shape_process_green);
                img_trickle_charge.setBackgroundResource(R.drawable.shape_process_green);
            }
        } else {
            // Not charging: every shimmer is stopped, all bars are hidden, every stage icon goes
            // back to cyan and the plug icon is hidden.
            shimmer_fast_charge.cancel();
            shimmer_trickle_charge.cancel();
            shimmer_full_charged.cancel();

            progress_quick_charge.setVisibility(View.GONE);
            progress_full_charge.setVisibility(View.GONE);
            progress_trickle_charge.setVisibility(View.GONE);

            img_quick_charge.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            img_full_charge.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            img_trickle_charge.setBackgroundResource(R.drawable.icon_shape_progress_cyan);

            img_usb.clearAnimation();
            img_usb.setVisibility(View.GONE);
        }
    }


    /**
     * temp is in tenths of a degree Celsius and is rounded up to two decimals. When getTempFormat
     * is false it is shown in Fahrenheit: 300 becomes 30.0 °C and then 30 × 9 / 5 + 32 = 86.0 °F.
     * When true, 300 shows as 30.0 °C.
     */
    public String getTemp(int temp) {
        if (!SharePreferenceUtils.getInstance(BatterySaverActivity.this).getTempFormat()) {

            return String.valueOf(Math.ceil(((temp / 10.0F) * 9.0f / 5.0f + 32) * 100.0f) / 100.0) + getString(R.string.fahrenheit);
        } else {
            return Double.toString(Math.ceil(temp / 10.0F * 100.0f) / 100.0) + getString(R.string.celsius);

        }
    }


    /**
     * Divides by 1000 and rounds up to two decimals, so 4200 gives 4.2. A result still above 1000
     * is divided again, so 4200000 also ends as 4.2.
     */
    public double getVol(int vol) {

        double voltage = Math.ceil(vol / 1000.0F * 100.0f) / 100.0;
        return voltage > 1000 ? voltage / 1000 : voltage;
    }

    /**
     * Reads the "battery.capacity" value through reflection on the platform's internal
     * PowerProfile class. If construction fails the instance stays null, the invoke call then
     * throws, and the method returns Double.MIN_VALUE, the smallest positive double rather than
     * zero or a negative.
     */
    public double getBatteryCapacity() {
        Object mPowerProfile_ = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {

            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            return (Double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile_, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Double.MIN_VALUE;
    }

    /**
     * Turns tenths of a degree into text cut to at most four characters: 315 gives "31.5", and
     * 1005 gives "100.5", cut to "100.". The result is returned paired with the Celsius label.
     */
    private String[] intToArray(Context context, int temperature) {
        String strTemperature = Double.toString(temperature / 10.0F);
        if (strTemperature.length() > 4) {
            strTemperature = strTemperature.substring(0, 4);
        }
        return new String[]{strTemperature, context.getString(R.string.celsius)};
    }


    /**
     * The default title is hidden because the two toolbar TextViews carry the heading. Home-as-up
     * routes through onOptionsItemSelected to onBackPressed, so the up arrow goes through the same
     * ad gating as the back key.
     */
    private void setUpActionBar() {
        final Toolbar mActionBarToolbar = findViewById(R.id.toolbar_actionbar);

        final TextView title_1 = findViewById(R.id.toolbar_title_1);
        final TextView title_2 = findViewById(R.id.toolbar_title_2);

        title_1.setText(getResources().getString(R.string.lbl_header_battery));
        title_2.setText(getResources().getString(R.string.lbl_header_saver));

        setSupportActionBar(mActionBarToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The event still passes to super after onBackPressed has run.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the UI tasks whenever the screen leaves the foreground. onResume builds new ones
        // through SetBatteryData.
        CancelUIUpdate();
    }

    /**
     * Only tasks whose status is RUNNING are cancelled (with interruption) and dropped. A task
     * that has finished, or has not started, keeps its reference until SetBatteryData replaces it.
     */
    public void CancelUIUpdate() {

        if (mBatteryTask != null && mBatteryTask.getStatus() == AsyncTask.Status.RUNNING) {
            mBatteryTask.cancel(true);
            mBatteryTask = null;
        }
        if (mTaskCount != null && mTaskCount.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskCount.cancel(true);
            mTaskCount = null;
        }

        if (mTaskCountDoing != null && mTaskCountDoing.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskCountDoing.cancel(true);
            mTaskCountDoing = null;
        }

    }

    public void checkTask() {
        // The boolean returned here is discarded, unlike the call with 5 in SetBatteryData, which
        // chooses the power-issue branch.
        AppUtils.checkShouldDoing(BatterySaverActivity.this, 3);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is initialised at declaration, so this check passes whenever the receiver
        // field has not been reassigned. The call pairs with the registration in
        // mRegisterReceiver.
        if (battery_receiver != null) {
            unregisterReceiver(battery_receiver);
        }
        // Cleared only when it still refers to this instance, so a newer screen's handle is not
        // lost.
        if (battery_saver_activity == this) {
            battery_saver_activity = null;
        }
    }

    /**
     * Broadcasts ACTION_MAX_BATTERY_NEED_UPDATE to request fresh battery data. It then cancels
     * running tasks before creating new ones, so one set of tasks runs per resume. The power-issue
     * area is reset to its defaults before the tasks decide what to show.
     */
    private void SetBatteryData() {
        Intent intent = new Intent();
        intent.setAction("ACTION_MAX_BATTERY_NEED_UPDATE");
        sendBroadcast(intent);
        CancelUIUpdate();

        rel_power_issue.setVisibility(View.INVISIBLE);
        txt_power_issue.setText("");
        txt_optimization.setText(getString(R.string.lbl_optimize));

        //battery percent
        mBatteryTask = new BatteryTask(this, txt_battery_percentage, waveLoadingView, new BatteryTask.OnTaskBatteryListener() {
            @Override
            public void OnResult() {
                // From this point on, battery_receiver calls updateStatus on each broadcast.
                flagBattery = true;
            }
        });
        checkTask();


        // When checkShouldDoing(5) is true, TaskCount looks for issues. A result of 0 keeps the
        // area hidden with the optimize label. Any other count shows the area, switches the button
        // to "fix now" and starts TaskCountDoing writing into txt_power_issue. Otherwise the ring
        // is hidden and the "excellent" message is shown in the good colour.
        if (AppUtils.checkShouldDoing(BatterySaverActivity.this, 5)) {
            view_power_issue.setVisibility(View.VISIBLE);
            txt_power_issue.setTextColor(ContextCompat.getColor(this, R.color.battery_issue_text_color));
            mTaskCount = new TaskCount(this, new TaskCount.OnTaskCountListener() {
                @Override
                public void OnResult(int result) {

                    if (result == 0) {
                        rel_power_issue.setVisibility(View.INVISIBLE);
                        txt_optimization.setText(getString(R.string.lbl_optimize));
                    } else {
                        rel_power_issue.setVisibility(View.VISIBLE);
                        txt_optimization.setText(getString(R.string.fix_now));
                        // Created only inside this callback, so CancelUIUpdate can reach it only
                        // after TaskCount has delivered a nonzero result.
                        mTaskCountDoing = new TaskCountDoing(BatterySaverActivity.this, txt_power_issue, result);
                        mTaskCountDoing.execute();
                    }


                }
            });
            mTaskCount.execute();
        } else {
            rel_power_issue.setVisibility(View.VISIBLE);
            view_power_issue.setVisibility(View.GONE);

            txt_power_issue.setTextColor(ContextCompat.getColor(this, R.color.battery_good));
            txt_power_issue.setText(getString(R.string.battery_excellent));
            txt_optimization.setText(getString(R.string.lbl_optimize));
        }

        // The level task starts last, after the power-issue branch has been chosen and any
        // TaskCount has been started.
        mBatteryTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Battery data is refreshed before the ad flow on every resume, including the first one
        // after onCreate.
        SetBatteryData();

        // Ads
        AdMobConsent();

    }

    /**
     * Ads need REMOVE_ADS unset and the device online. EEA users also need ADS_CONSENT_SET, and
     * otherwise go through EUGeneralClass.DoConsentProcess. When offline or when ads are removed,
     * the ad container is hidden.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    // consent already collected
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(BatterySaverActivity.this, this);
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
        // Both ad formats load only for users flagged GOOGLE_PLAY_STORE_USER_ONLY. Other users get
        // the ad container hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {

        // The ad container is looked up here and in LoadAdMobBannerAd, not in SetView, so
        // rel_ad_layout is null until one of them runs.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The "npa" = "1" extras are attached only when SHOW_NON_PERSONALIZE_ADS is set, which
        // asks the AdMob adapter for non-personalized ads.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        //Ad view
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // A new AdView is built on each resume. removeAllViews runs before addView, so repeated
        // resumes replace the banner instead of stacking banners.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);

    }


    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // Loads asynchronously. Success stores the ad for ShowAdMobInterstitialAd, and failure
            // nulls it so navigation proceeds without an ad.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        // With an interstitial shown, finishing waits until the ad is dismissed or fails to show.
        action_name = BACK;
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
            // The ad is shown only while the app process is at least STARTED. Otherwise navigation
            // proceeds at once.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                NextScreen();
            }

        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {
        // The callback is set before show. Both dismissal and failure to show continue to
        // NextScreen, while a successful show only logs and waits for dismissal.
        ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                NextScreen();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.e("TAG", "The ad failed to show.");
                NextScreen();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.e("TAG", "The ad was shown.");
            }
        });

        // Turned off while the interstitial is up. BackScreen turns it back on when the screen
        // closes.
        EUGeneralHelper.is_show_open_ad = false;
        ad_mob_interstitial.show(BatterySaverActivity.this);
    }


    private void NextScreen() {
        // Case-insensitive match against the three targets. Any other value leaves the user on
        // this screen.
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(BATTERY_ANALYSIS)) {
            BatteryAnalysisScreen();
        } else if (action_name.equalsIgnoreCase(CHARGE_HISTORY)) {
            ChargingHistoryScreen();
        }
    }


    private void BackScreen() {
        // Re-enabled before finishing, then the exit transition is applied after finish.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(BatterySaverActivity.this);
    }

    public void BatteryAnalysisScreen() {
        Intent intent = new Intent(BatterySaverActivity.this, BatteryAnalysisActivity.class);
        // Analysis launches from this screen carry the "From Notification" extra with the value
        // "No".
        intent.putExtra("From Notification", "No");
        startActivity(intent);
    }

    public void ChargingHistoryScreen() {
        // Opens the charge history screen without extras, leaving this screen on the back stack.
        Intent intent = new Intent(BatterySaverActivity.this, BatteryChargeHistoryActivity.class);
        startActivity(intent);
    }

}
