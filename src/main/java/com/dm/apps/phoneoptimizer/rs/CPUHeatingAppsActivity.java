/*
 * Shows a screen with a CPU temperature and usage reading and a list of running processes, where
 * the user can stop processes one by one or all at once and then move on to a cooling result
 * screen. Each onResume calls SetCPUData, which reads the stored temperature, sets the status
 * text, estimates usage, fetches processes into mDetailList and binds a new adapter; AdMobConsent
 * then either loads ads or hides the ad area. Tapping a row opens a menu that routes to kill,
 * select, ignore or detail. Tapping cool down kills every listed process, then navigates at once
 * or after an interstitial, depending on stored flags. The "From Notification" value comes from
 * the intent or saved state and is passed on to the next screen.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.adapters.RunningProcessAdapters;
import com.dm.apps.phoneoptimizer.rs.classes.ProcessDetails;
import com.dm.apps.phoneoptimizer.rs.utils.BoosterLibrary;
import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Registers itself as the list's item click listener in initView, so row taps arrive in
 * onItemClick.
 */
public class CPUHeatingAppsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * tempC is read from stored settings, and tempF is derived from it in SetCPUData; only one of
     * them is displayed, chosen by Unit.
     */
    double tempC, tempF;
    String Unit;
    public static Activity cpu_heating_apps_activity;
    TextView txt_cpu_percentage, txt_cpu_state, txt_cpu_temp, txt_apps_count;
    RelativeLayout rel_cool_down, rel_ad_layout;
    ListView apps_list_view;

    /**
     * action_name starts as CPU_COOLING and is only ever set to that value, so NextScreen always
     * opens the cooling screen. FromNotification keeps "No" only until SetView overwrites it.
     */
    String action_name = "cpu_cooling", FromNotification = "No", CPU_COOLING = "cpu_cooling";
    Bundle saved_bundle;
    ActivityManager mActivityManager = null;
    private ArrayList<ProcessDetails> mDetailList;
    AlertDialog mMenuDialog;
    public RunningProcessAdapters.ProcessListAdapter running_process_adapter;
    /**
     * Set by killAllTasks just before the kill and read by CPUCoolingScreen for its message; it
     * stays 0 if cool down was never tapped.
     */
    int hibernated_count;

    /**
     * Null until an interstitial load succeeds, and set back to null when a load fails;
     * ShowAdMobInterstitialAd checks it before showing.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest banner_adRequest, interstitial_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        // Kept so that SetView can tell a fresh launch from a restore and pick the source of
        // FromNotification.
        saved_bundle = savedInstanceState;
        SetView();

    }

    private void SetView() {
        // The layout must be set first, because setUpActionBar and initView look up views in it.
        setContentView(R.layout.activity_cpu_heating_apps);
        // The static field holds the most recently created instance until another onCreate
        // replaces it or this instance is destroyed.
        cpu_heating_apps_activity = this;
        setUpActionBar();
        initView();

        if (saved_bundle == null) {
            // A fresh launch expects the intent to carry an extras bundle; the value read here may
            // be null if the key is absent.
            FromNotification = getIntent().getExtras().getString("From Notification");
        } else {
            // Restores the value that onSaveInstanceState wrote under the same key.
            FromNotification = (String) saved_bundle.getSerializable("From Notification");
        }
    }

    private void SetCPUData() {
        // Loads the settings before the getters below are used. Example: a stored temperature of
        // 35 gives tempF = 1.8 * 35 + 32 = 95.0, so the screen shows "35.0 °C" when Unit is "C"
        // and "95.0 °F" otherwise.
        DefaultSettings.GetDefaultSettings(this);
        Unit = DefaultSettings.getUnit();
        // The stored temperature must be numeric text; anything else makes parseDouble throw, and
        // nothing here catches it.
        tempC = Double.parseDouble(DefaultSettings.getTemperature());
        tempF = 1.8 * tempC + 32;

        // Always passes the Celsius value, so the status bands apply in Celsius whatever unit is
        // displayed.
        setStatusText(tempC);

        if (Unit.equals("C")) {
            txt_cpu_temp.setText(String.format("%.1f", tempC) + " °C");
        } else {
            txt_cpu_temp.setText(String.format("%.1f", tempF) + " °F");
        }
        ReadCpuUsage();
        // GetRunningProcess builds a new adapter but does not attach it, so setAdapter must come
        // after this call, or the list would keep showing the old adapter.
        GetRunningProcess();
        apps_list_view.setAdapter(running_process_adapter);
        running_process_adapter.notifyDataSetChanged();

    }

    public void initView() {
        txt_cpu_temp = findViewById(R.id.heating_apps_txt_cpu_temp);
        txt_cpu_state = findViewById(R.id.heating_apps_txt_cpu_state);
        txt_cpu_percentage = findViewById(R.id.heating_apps_txt_cpu_percentage);
        txt_apps_count = findViewById(R.id.heating_apps_txt_apps_count);

        apps_list_view = findViewById(R.id.heating_apps_list_view);
        apps_list_view.setOnItemClickListener(this);

        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Passes this app's own package name to ProcessDetails before onResume fetches the process
        // list.
        ProcessDetails.SetIgnored(true, this, getPackageName());

        rel_cool_down = findViewById(R.id.heating_apps_rel_cool_down);
        rel_cool_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kill runs before any navigation, so hibernated_count is already set when
                // CPUCoolingScreen builds its message.
                killAllTasks();
                action_name = CPU_COOLING;
                // An interstitial is attempted only when GOOGLE_PLAY_STORE_USER_ONLY is true and
                // REMOVE_ADS is false; every other combination opens the cooling screen directly.
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        CPUCoolingScreen();
                    }
                } else {
                    CPUCoolingScreen();
                }

            }
        });

    }

    /**
     * Picks the first band whose upper bound is above dTemp, in Celsius. Several bands reuse the
     * same text: 22.5 gives no_heat_problem, 25 gives running_fine, 35 gives slight_heated, 40
     * gives heat_increasing, and 48 or more gives lbl_extreme_heat.
     */
    public void setStatusText(double dTemp) {
        if (dTemp < 21) {
            txt_cpu_state.setText(getResources().getString(R.string.running_fine));
        } else if (dTemp < 24) {
            txt_cpu_state.setText(getResources().getString(R.string.no_heat_problem));
        } else if (dTemp < 27) {
            txt_cpu_state.setText(getResources().getString(R.string.running_fine));
        } else if (dTemp < 30) {
            txt_cpu_state.setText(getResources().getString(R.string.no_heat_problem));
        } else if (dTemp < 33) {
            txt_cpu_state.setText(getResources().getString(R.string.running_fine));
        } else if (dTemp < 36) {
            txt_cpu_state.setText(getResources().getString(R.string.slight_heated));
        } else if (dTemp < 39) {
            txt_cpu_state.setText(getResources().getString(R.string.heat_increasing));
        } else if (dTemp < 42) {
            txt_cpu_state.setText(getResources().getString(R.string.heat_increasing));
        } else if (dTemp < 45) {
            txt_cpu_state.setText(getResources().getString(R.string.heating_cpu));
        } else if (dTemp < 48) {
            txt_cpu_state.setText(getResources().getString(R.string.heated_cpu));
        } else {
            txt_cpu_state.setText(getResources().getString(R.string.lbl_extreme_heat));
        }
    }


    /**
     * Writes a usage percentage to txt_cpu_percentage using one of two methods chosen by API
     * level. Any failure is only printed, and the text then keeps its previous value.
     */
    public void ReadCpuUsage() {
        if (Build.VERSION.SDK_INT < 26) {
            try {
                // Only the first line is read, which is the aggregate "cpu" line of /proc/stat.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
                String load = reader.readLine();
                reader.close();
                // That line starts with "cpu" followed by two spaces, so split(" ") leaves an
                // empty token at index 1. Indexes 2, 3 and 4 are then user, nice and system time,
                // and index 5 is idle time.
                String[] toks = load.split(" ");
                long idle1 = Long.parseLong(toks[5]);
                long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]);
                // The counters are cumulative since boot, so this is an average over uptime.
                // Example: user 100, nice 0, system 50 and idle 850 give 150 * 100 / 1000 = 15.0%.
                float fCPU_USAGE = (cpu1 * 100.0f) / (cpu1 + idle1);
                txt_cpu_percentage.setText(String.format("%.1f", fCPU_USAGE) + "%");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            // /proc/stat is not readable here, so estimate from current vs. maximum core frequencies
            long max_freq_total = 0, cur_freq_total = 0;
            try {
                File dir = new File("/sys/devices/system/cpu/");
                // If listFiles returns null, the loop throws and the outer catch leaves the
                // percentage text unchanged.
                File[] files = dir.listFiles();

                for (File file : files) {
                    try {
                        // matches requires the whole name to fit the pattern, so only cpu0 to cpu9
                        // are counted; names such as cpufreq or cpu10 are skipped.
                        if (Pattern.matches("cpu[0-9]", file.getName())) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/sys/devices/system/cpu/" + file.getName() + "/cpufreq/cpuinfo_max_freq")));
                            String line = null;
                            StringBuilder stringBuilder = new StringBuilder();
                            try {
                                while ((line = br.readLine()) != null) {
                                    stringBuilder.append(line);
                                }
                                br.close();
                                // The max frequency is added before the current one is read. A
                                // core whose scaling_cur_freq cannot be opened still adds its max
                                // to max_freq_total and nothing to cur_freq_total.
                                max_freq_total = max_freq_total + Long.parseLong(stringBuilder.toString());

                                BufferedReader brr = new BufferedReader(new InputStreamReader(new FileInputStream("/sys/devices/system/cpu/" + file.getName() + "/cpufreq/scaling_cur_freq")));
                                String linee = null;
                                StringBuilder stringBuilderr = new StringBuilder();
                                try {
                                    while ((linee = brr.readLine()) != null) {
                                        stringBuilderr.append(linee);
                                    }
                                    brr.close();
                                    cur_freq_total = cur_freq_total + Long.parseLong(stringBuilderr.toString());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sums over all matched cores, giving current as a share of max. Example: max
                // 2000000 and current 500000 gives 25.0%. If no core was read, max_freq_total is 0,
                // and 0f/0f formats as "NaN%".
                float fCPU_USAGE = (cur_freq_total * 100.0f) / max_freq_total;
                txt_cpu_percentage.setText(String.format("%.1f", fCPU_USAGE) + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag is expected to hold the adapter's ListViewItem for that row; every
        // tap goes to the menu through code 4.
        RunningProcessAdapters.ListViewItem item = (RunningProcessAdapters.ListViewItem) view.getTag();
        doAction(item, 4);
    }

    /**
     * Codes 0 to 3 match the menu item positions and 4 opens the menu; any other value does
     * nothing.
     */
    private void doAction(RunningProcessAdapters.ListViewItem item, int what) {
        if (what == 0) {
            kill(item);
        } else if (what == 1) {
            selectOrUnselect(item);
        } else if (what == 2) {
            ignore(item);
        } else if (what == 3) {
            detail(item);
        } else if (what == 4) {
            menu(item);
        }
    }

    private void menu(final RunningProcessAdapters.ListViewItem listViewItem) {
        // The order of entries in R.array.select_dialog_items must match the which values checked
        // below: kill, select, ignore, then detail.
        mMenuDialog = new AlertDialog.Builder(this)
                .setTitle(listViewItem.detailProcess.getLabel())
                .setIcon(listViewItem.detailProcess.getIcon())
                .setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            kill(listViewItem);
                        } else if (which == 1) {
                            selectOrUnselect(listViewItem);
                        } else if (which == 2) {
                            ignore(listViewItem);
                        } else if (which == 3) {
                            detail(listViewItem);
                        }
                    }

                }).create();
        mMenuDialog.show();
    }

    /**
     * The process is removed from mDetailList only if KillApp does not throw, but the list is
     * refreshed in both cases.
     */
    public void kill(RunningProcessAdapters.ListViewItem listViewItem) {
        try {
            BoosterLibrary.KillApp(mActivityManager, listViewItem.detailProcess.getPackageName());
            mDetailList.remove(listViewItem.detailProcess);
            running_process_adapter.notifyDataSetChanged();
        } catch (Exception e) {
            running_process_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the checkbox and the model flag together, so the row and the data always agree after
     * a toggle.
     */
    public static void selectOrUnselect(RunningProcessAdapters.ListViewItem listViewItem) {
        if (listViewItem.detailProcess.getSelected()) {
            listViewItem.iconCheck.setChecked(false);
            listViewItem.detailProcess.setSelected(false);
        } else {
            listViewItem.iconCheck.setChecked(true);
            listViewItem.detailProcess.setSelected(true);
        }
    }

    /**
     * Marks the process as ignored and drops it from the current list at once, without stopping
     * it.
     */
    public void ignore(final RunningProcessAdapters.ListViewItem listViewItem) {
        listViewItem.detailProcess.setIgnored(true);
        mDetailList.remove(listViewItem.detailProcess);
        running_process_adapter.notifyDataSetChanged();
    }

    /**
     * Any exception while opening the dialog is reported with a toast naming the package; the
     * package name is trimmed before use.
     */
    public void detail(final RunningProcessAdapters.ListViewItem listViewItem) {
        try {
            ConformDialog(listViewItem.detailProcess.getPackageName().trim());
        } catch (Exception e) {
            EUGeneralClass.ShowErrorToast(this, listViewItem.detailProcess.getPackageName());
        }
    }

    /**
     * Reuses the dialog_rate layout and overwrites its header, message and button texts. Continue
     * opens the system settings details page for the package by explicit component; if
     * startActivity throws, the error is printed and the dialog still closes.
     */
    public void ConformDialog(final String PackageName) {
        final Dialog conform_dialog = new Dialog(CPUHeatingAppsActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button dialog_btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button dialog_btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView dialog_txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView dialog_txt_msg = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        dialog_txt_header.setText("App Details");
        dialog_txt_msg.setText("This function redirect you to package details setting page of device. Are you sure you want to continue?");
        dialog_btn_yes.setText("Continue");
        dialog_btn_no.setText("Cancel");

        dialog_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    i.setData(Uri.fromParts("package", PackageName, null));
                    startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        dialog_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    public void killAllTasks() {
        // The apps listed when cool down is tapped are the ones reported as hibernated.
        hibernated_count = running_process_adapter.getCount();
        BoosterLibrary.KillProcess(this, mDetailList, mActivityManager);
        // Fetches the list again after the kill. GetRunningProcess already builds an adapter,
        // which the next line replaces with another one over the same new list before attaching
        // it.
        GetRunningProcess();
        running_process_adapter = new RunningProcessAdapters.ProcessListAdapter(this, mDetailList);
        apps_list_view.setAdapter(running_process_adapter);
    }

    /**
     * Replaces both mDetailList and the adapter and updates the count text from the adapter;
     * attaching the adapter to the ListView is left to the caller.
     */
    public void GetRunningProcess() {
        mDetailList = BoosterLibrary.GetRunningProcess(this, mActivityManager);
        running_process_adapter = new RunningProcessAdapters.ProcessListAdapter(this, mDetailList);
        txt_apps_count.setText("" + running_process_adapter.getCount());
    }

    private void setUpActionBar() {
        // These views come from the layout set in SetView, which must run first.
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_title_2);
        toolbar_title_1.setText(getResources().getString(R.string.lbl_header_heating));
        toolbar_title_2.setText(getResources().getString(R.string.lbl_header_apps));
        setSupportActionBar(toolbar);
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
        // Sends the toolbar up arrow through onBackPressed, so BackScreen runs with its flag and
        // exit transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that SetView reads when it restores.
        outState.putSerializable("From Notification", FromNotification);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance, so a newer
        // instance created in the meantime is not cleared.
        if (cpu_heating_apps_activity == this) {
            cpu_heating_apps_activity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the settings page or another app shows a fresh
        // temperature, usage and process list.
        SetCPUData();
        AdMobConsent();
    }

    /**
     * Hides the ad area when REMOVE_ADS is set or the device is offline. EEA users who have not
     * yet given consent go through the consent flow instead of loading ads.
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

    private void AdsProcess() {

        // Ads load only for GOOGLE_PLAY_STORE_USER_ONLY users; everyone else gets the ad area
        // hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The "npa" extra is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise a plain
        // request is used.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        // Clears any banner added on an earlier resume, so each resume leaves exactly one AdView
        // in the container.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Uses the current screen width in dp to pick an anchored adaptive banner height for the
        // current orientation.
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

            // The load is asynchronous and the result arrives in the callbacks below. If cool down
            // is tapped before a load succeeds, ad_mob_interstitial is still null and navigation
            // happens without an ad.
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
        // The default back handling runs first, then BackScreen finishes this activity and applies
        // the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app's process is at least STARTED; otherwise the user
            // is moved on at once.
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
        // The callback is set before show(). Navigation happens once the ad is dismissed, or at
        // once when it fails to show.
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
        // The flag is cleared before the interstitial is shown; BackScreen sets it to true again
        // when this screen is left by back.
        EUGeneralHelper.is_show_open_ad = false;
        ad_mob_interstitial.show(CPUHeatingAppsActivity.this);
    }

    private void NextScreen() {

        // Compares without regard to case against CPU_COOLING, which action_name always holds in
        // the code shown here.
        if (action_name.equalsIgnoreCase(CPU_COOLING)) {
            CPUCoolingScreen();
        }
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    private void CPUCoolingScreen() {
        // Passes on the FromNotification value received at launch or restored from saved state.
        Intent a = new Intent(this, CPUCoolingActivity.class);
        a.putExtra("From Notification", FromNotification);
        // The count killAllTasks took before the kill, not that of the processes still listed.
        a.putExtra("appCount", hibernated_count + "  App(s) \n hibernated to cool phone CPU");
        startActivity(a);
        // Finishes this activity, so going back from the cooling screen does not return to this
        // list.
        finish();
    }

}
