/*
 * Shows a phone-boost scan screen. On creation it reads memory usage from ActivityManager into the
 * RAM labels and fetches a process list through BoosterLibrary, binding it to a ListView through
 * RunningProcessAdapters while a scan line animates. Five seconds later a main-thread Handler
 * compares the stored boost timestamp with the current time, then either reveals the result panel
 * or forwards to PhoneBoostActivity. The kill-all button forwards at once, after passing the list
 * to BoosterLibrary.KillProcess and storing a new timestamp. Row taps open a menu whose choices
 * edit the shared mDetailList and refresh the adapter; each resume loads a banner ad or hides the
 * ad area, depending on FastSave flags.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.adapters.RunningProcessAdapters;
import com.dm.apps.phoneoptimizer.rs.classes.ProcessDetails;
import com.dm.apps.phoneoptimizer.rs.utils.BoosterLibrary;
import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhoneBoosterAnalysisActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * 1024 * 1024, the divisor used to show byte counts in megabytes.
     */
    public static final long BYTES_PER_MB = 1048576L;

    /**
     * Holds the saved state passed to onCreate, so SetView can tell a fresh start (null) from a
     * recreation.
     */
    Bundle activity_bundle = null;
    //Context
    Context mContext;

    //Variables
    AlertDialog mMenuDialog;
    public RunningProcessAdapters.ProcessListAdapter adapter_running_process;
    /**
     * The list the adapter was built on; kill and ignore remove entries from it in place and then
     * notify the adapter, so the visible rows follow this list.
     */
    public ArrayList<ProcessDetails> mDetailList;
    //For Memory Information
    ActivityManager mActivityManager = null;
    TextView txt_ram_info;
    TextView txt_per_ram_info;
    TextView txt_app_count;
    //Views
    RelativeLayout rel_scanning;
    ImageView img_scan_line;
    RelativeLayout rel_scanning_result;
    RelativeLayout rel_kill_all;
    ListView list_background_apps;
    String from_notification = "No";
    String extra_message = "";
    RelativeLayout rel_ad_layout;
    /**
     * Bound to the main looper, so the delayed scan check runs on the UI thread and may touch
     * views directly.
     */
    Handler scan_handler = new Handler(Looper.getMainLooper());
    //banner ad request
    AdRequest banner_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(PhoneBoosterAnalysisActivity.this);
        activity_bundle = savedInstanceState;
        SetView();
    }

    /* SetView
        It Initialize the Objects
     */
    private void SetView() {
        setContentView(R.layout.activity_phone_booster_analysis);
        mContext = PhoneBoosterAnalysisActivity.this;
        setUpActionBar();

        initView();

        // On a fresh start the flag comes from the launching intent's extras; after recreation it
        // comes from the value onSaveInstanceState stored under the same key.
        if (activity_bundle == null) {
            Bundle extras = getIntent().getExtras();
            from_notification = extras.getString("From Notification");
        } else {
            from_notification = (String) activity_bundle
                    .getSerializable("From Notification");
        }

        rel_scanning.setVisibility(View.VISIBLE);
        rel_scanning_result.setVisibility(View.GONE);

        // Fills the RAM labels once; they are not refreshed later on this screen.
        RefreshMemory();


        // The count is taken after initView has built the adapter, so it reflects the list as
        // first fetched.
        txt_app_count.setText(adapter_running_process.getCount() + "");
        list_background_apps.setAdapter(adapter_running_process);
        adapter_running_process.notifyDataSetChanged();


        rel_kill_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole detail list goes to BoosterLibrary, and the timestamp is stored in the
                // same yyyyMMddHHmm format that the delayed check later parses.
                BoosterLibrary.KillProcess(mContext, mDetailList, mActivityManager);
                DefaultSettings.setBoostTime(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));

                // Slides the scanning panel down by its own height over 500 ms, the same exit
                // movement the delayed check uses.
                rel_scanning.animate().setDuration(500).translationY(rel_scanning.getHeight());
                // The count is read before PhoneCleanScreen finishes this screen; for example, 6
                // rows give "6  App(s) \n hibernated to boost phone".
                extra_message = adapter_running_process.getCount() + "  App(s) \n hibernated to boost phone";

                PhoneCleanScreen();


            }
        });

        //check if memory was optimized in the last 20 minutes; onDestroy drops the check if the
        //screen is left first
        scan_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String current_time, previous_time;
                long difference;

                // Minute-precision stamps, so the comparison below works in whole minutes.
                current_time = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                previous_time = DefaultSettings.getBoostTime();

                difference = AppConstants.MinutesBetween(previous_time, current_time);

                // For example, a difference of 25 reveals the result panel and leaves the user
                // here to boost manually, while 5 forwards at once with the message " Optimized \n
                // Recent optimize: 5 minutes ago".
                if (difference > 20) {
                    //Your last device optimization was 20 M ago. You better optimize again
                    rel_scanning.animate().setDuration(500).translationY(rel_scanning.getHeight());

                    rel_scanning_result.setVisibility(View.VISIBLE);
                } else {
                    rel_scanning.animate().setDuration(500).translationY(rel_scanning.getHeight());
                    extra_message = " Optimized \n Recent optimize: " + difference + " minutes ago";

                    PhoneCleanScreen();

                }
            }
        }, 5000);

    }

    /**
     * Callers must set extra_message first, because it is sent as the "Extra" value; finishing
     * here keeps Back on the next screen from returning to this scan.
     */
    public void PhoneCleanScreen() {
        Intent mIntent = new Intent(PhoneBoosterAnalysisActivity.this, PhoneBoostActivity.class);
        mIntent.putExtra("From Notification", from_notification);
        mIntent.putExtra("Extra", extra_message);
        mIntent.putExtra("IsBattery", "no");
        startActivity(mIntent);
        finish();


    }

    /* initView
        It Initialize the Objects
     */
    public void initView() {
        //Views

        rel_scanning = findViewById(R.id.booster_main_scanning);
        img_scan_line = findViewById(R.id.booster_img_scan_line);
        rel_scanning_result = findViewById(R.id.booster_main_scanning_result);
        txt_ram_info = findViewById(R.id.booster_main_txt_ram_info);
        txt_per_ram_info = findViewById(R.id.booster_main_txt_ram_info_percentage);
        txt_app_count = findViewById(R.id.booster_main_txt_app_count);
        rel_kill_all = findViewById(R.id.booster_main_rel_kill_ram);
        list_background_apps = findViewById(R.id.booster_main_list_bg_apps);
        // Row taps go to onItemClick below, which opens the per-app option menu.
        list_background_apps.setOnItemClickListener(this);

        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The adapter wraps this same list object, which is why later removals from mDetailList
        // show up after notifyDataSetChanged.
        mDetailList = BoosterLibrary.GetRunningProcess(this, mActivityManager);
        adapter_running_process = new RunningProcessAdapters.ProcessListAdapter(PhoneBoosterAnalysisActivity.this, mDetailList);

        // Moves the scan line vertically from -100 to -950 pixels in 600 ms, then back again,
        // repeating until the view is gone; fillAfter keeps the last position between passes.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -100.0f, -950.0f);
        animation.setDuration(600);
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        img_scan_line.startAnimation(animation);


        // Called before any DefaultSettings getter or setter used by the click listener and the
        // delayed check, both of which run after initView.
        DefaultSettings.GetDefaultSettings(mContext);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        // 4 opens the option menu
        int action = 4;
        // Relies on the adapter setting each row's tag to a ListViewItem; any other tag would make
        // this cast throw ClassCastException.
        RunningProcessAdapters.ListViewItem listItem = (RunningProcessAdapters.ListViewItem) view.getTag();
        doAction(listItem, action);

    }

    // 0 = kill, 1 = select, 2 = ignore, 3 = detail, 4 = option menu
    private void doAction(RunningProcessAdapters.ListViewItem TempListViewItem, int action) {
        // Action codes match the menu item indices, so both onItemClick and the dialog reach the
        // same four handlers.
        if (action == 0) {
            kill(TempListViewItem);
        } else if (action == 1) {
            selectOrUnselect(TempListViewItem);
        } else if (action == 2) {
            ignore(TempListViewItem);
        } else if (action == 3) {
            detail(TempListViewItem);
        } else if (action == 4) {
            menu(TempListViewItem);
        }
    }

    private void menu(final RunningProcessAdapters.ListViewItem TempListViewItem) {
        // Item positions in R.array.select_dialog_items are read as 0 kill, 1 select, 2 ignore, 3
        // detail, so reordering that array changes which handler each entry runs.
        mMenuDialog = new AlertDialog.Builder(PhoneBoosterAnalysisActivity.this)
                .setTitle(TempListViewItem.detailProcess.getLabel())
                .setIcon(TempListViewItem.detailProcess.getIcon())
                .setItems(R.array.select_dialog_items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) {
                                    kill(TempListViewItem);
                                } else if (item == 1) {
                                    selectOrUnselect(TempListViewItem);
                                } else if (item == 2) {
                                    ignore(TempListViewItem);
                                } else if (item == 3) {
                                    detail(TempListViewItem);
                                }
                            }
                        }).create();
        mMenuDialog.show();
    }

    public void kill(RunningProcessAdapters.ListViewItem listItem) {
        try {
            // If KillApp throws, the entry stays in the list, but the adapter is still notified so
            // the rows match the data.
            BoosterLibrary.KillApp(mActivityManager, listItem.detailProcess.getPackageName());
            mDetailList.remove(listItem.detailProcess);
            adapter_running_process.notifyDataSetChanged();
        } catch (Exception ex) {
            adapter_running_process.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the row checkbox and the model's selected flag in step, flipping both together.
     */
    public static void selectOrUnselect(RunningProcessAdapters.ListViewItem listItem) {
        if (listItem.detailProcess.getSelected()) {
            listItem.iconCheck.setChecked(false);
            listItem.detailProcess.setSelected(false);
        } else {
            listItem.iconCheck.setChecked(true);
            listItem.detailProcess.setSelected(true);
        }
    }

    /**
     * Marks the entry as ignored before dropping it from the list, so the flag is set on the
     * object even though it no longer appears in the adapter.
     */
    public void ignore(RunningProcessAdapters.ListViewItem listItem) {
        listItem.detailProcess.setIgnored(true);
        mDetailList.remove(listItem.detailProcess);
        adapter_running_process.notifyDataSetChanged();
    }

    public void detail(RunningProcessAdapters.ListViewItem listItem) {
        try {
            // The package name is trimmed before it is placed in the settings URI; if building the
            // dialog fails, an error toast naming the package is shown instead.
            ConformDialog(listItem.detailProcess.getPackageName().trim());
        } catch (Exception ex) {
            EUGeneralClass.ShowErrorToast(this, listItem.detailProcess.getPackageName());
        }
    }

    public void ConformDialog(final String packageName) {
        final Dialog conform_dialog = new Dialog(PhoneBoosterAnalysisActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the dialog_rate layout and rewrites its header, message and button labels to turn
        // it into an app-details confirmation.
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_conform = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_cancel = conform_dialog
                .findViewById(R.id.dialog_conform_btn_no);

        TextView txt_conform_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_conform_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);


        txt_conform_header.setText("App Details");
        txt_conform_message.setText("This function redirect you to package details setting page of device. Are you sure you want to continue?");
        btn_conform.setText("Continue");
        btn_cancel.setText("Cancel");


        btn_conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)

            {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Targets the system settings app's installed-app-details activity by explicit
                    // class name, with a package: URI naming the app.
                    i.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    i.setData(Uri.fromParts("package",
                            packageName, null));
                    startActivity(i);
                } catch (Exception ex) {
                    // If that activity cannot be started, the error is only printed, and the
                    // dialog is still dismissed on the next line.
                    ex.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();

    }


    /*********************************************************
     *
     * Memory Information Methods
     *
     *********************************************************/


    /* RefreshMemory
        Perform the memory Information, and set it in Ram string
     */
    private void RefreshMemory() {
        double memRatio = 0;

        ActivityManager.MemoryInfo _MemoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(_MemoryInfo);

        // Share of RAM in use: for 4294967296 total and 1073741824 available bytes, (3221225472 /
        // 4294967296) * 100 = 75, shown as "75.00%".
        memRatio = ((((float) (_MemoryInfo.totalMem - _MemoryInfo.availMem)) / _MemoryInfo.totalMem) * 100.0f);

        // Values of at least 1073741824 bytes (1024 MB) are shown in GB and smaller ones in MB;
        // 3221225472 used bytes give "3.00GB", while 536870912 would give "512.00MB".
        if (_MemoryInfo.totalMem - _MemoryInfo.availMem > 1073741823) {
            double usedMemory = _MemoryInfo.totalMem - _MemoryInfo.availMem;
            usedMemory = usedMemory / 1073741824;
            txt_ram_info.setText(String.format("%.2f", usedMemory) + "GB");
        } else {
            double usedMemory = _MemoryInfo.totalMem - _MemoryInfo.availMem;

            usedMemory = usedMemory / BYTES_PER_MB;
            txt_ram_info.setText(String.format("%.2f", usedMemory) + "MB");
        }

        // Appends the total with the same unit rule, so the label reads like "3.00GB/4.00GB".
        if (_MemoryInfo.totalMem > 1073741823) {
            double totalMemory = _MemoryInfo.totalMem;
            totalMemory = totalMemory / 1073741824;
            txt_ram_info.setText(txt_ram_info.getText().toString() + "/" + String.format("%.2f", totalMemory) + "GB");
        } else {
            double totalMemory = _MemoryInfo.totalMem;
            totalMemory = totalMemory / BYTES_PER_MB;
            txt_ram_info.setText(txt_ram_info.getText().toString() + "/" + String.format("%.2f", totalMemory) + "MB");
        }


        txt_per_ram_info.setText(String.format("%.2f", memRatio) + "%");


    }

    private void setUpActionBar() {
        Toolbar action_bar = findViewById(R.id.toolbar_actionbar);

        TextView txt_title_1 = findViewById(R.id.toolbar_title_1);
        TextView txt_title_2 = findViewById(R.id.toolbar_title_2);

        txt_title_1.setText(getResources().getString(R.string.lbl_header_phone));
        txt_title_2.setText(getResources().getString(R.string.lbl_header_boost));


        setSupportActionBar(action_bar);
        ActionBar action_bar_object = getSupportActionBar();

        // The two toolbar TextViews carry the header, so the default title is hidden; the up arrow
        // is routed to onBackPressed in onOptionsItemSelected.
        action_bar_object.setDisplayShowTitleEnabled(false);
        action_bar_object.setDisplayHomeAsUpEnabled(true);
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
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that SetView reads back with getSerializable when the activity is
        // recreated.
        outState.putSerializable("From Notification", from_notification);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, including the
        // five-second scan check.
        scan_handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the consent result and ad flags are checked again each time the
        // screen returns to the foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Ads are hidden when removal is set or the device is offline; EEA users without stored
        // consent go through the consent process first, and everyone else goes straight to
        // AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(PhoneBoosterAnalysisActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        //Ads process
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(PhoneBoosterAnalysisActivity.this, this);
                    }
                } else {

                    //Ads Process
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
        // A banner loads only when this flag is true; otherwise the ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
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
        // The AdMob "npa" extra set to "1" requests non-personalized ads, and it is attached only
        // when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        //Set banner ad
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        // Clearing the container first stops repeated resumes from stacking several banners.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Adaptive banner size for the current screen width in dp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                getResources().getConfiguration().screenWidthDp);
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes the activity; BackScreen then sets the open-ad flag and
        // applies the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(PhoneBoosterAnalysisActivity.this);
    }

}
