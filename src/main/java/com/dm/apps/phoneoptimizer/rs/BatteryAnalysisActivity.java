/*
 * Shows a battery optimization screen that lists running processes through an adapter, estimates
 * remaining charge time from the battery percent and process count, and plays a scanning
 * animation. After a 5-second delay it compares the saved optimize time with now: after more than
 * 20 minutes it reveals the result panel, and otherwise it opens PhoneBoostActivity with a
 * recently-optimized message. Tapping the optimize panel passes the process list to
 * BoosterLibrary.KillProcess, saves the current time and opens PhoneBoostActivity with the app
 * count. Tapping a row opens a menu to kill, select, ignore or view system details for that
 * process. Each resume decides from stored flags and consent whether to load a banner or hide the
 * ad area.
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
import com.dm.apps.phoneoptimizer.rs.adapters.BatteryProcessAdapters;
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

public class BatteryAnalysisActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Holds the state bundle given to onCreate. It is null on a fresh launch, and SetView uses
     * that to choose whether to read the notification flag from the intent or from saved state.
     */
    Bundle activity_bundle = null;
    public static Activity battery_main_activity;
    /**
     * Passed on to PhoneBoostActivity and written in onSaveInstanceState, so it survives
     * recreation of this activity.
     */
    String FromNotification = "No";
    /**
     * Bound to the main looper so the delayed scan callback can touch views; onDestroy empties its
     * queue.
     */
    Handler ScanHandler = new Handler(Looper.getMainLooper());

    AlertDialog mMenuDialog;
    /**
     * kill and ignore remove entries from this list and then call notifyDataSetChanged on
     * mAdapter.
     */
    public ArrayList<ProcessDetails> mDetailList;
    public BatteryProcessAdapters.RunningProcessAdapter mAdapter;
    ActivityManager mActivityManager = null;
    Context mContext;

    TextView txt_app_count, txt_battery_remaining, txt_battery_charge_time;
    ImageView img_scan_line;
    RelativeLayout rel_optimize, rel_scanning, rel_battery_optimize_data, rel_ad_layout;
    ListView list_view_apps;
    AdRequest banner_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        // Must be stored before SetView, which reads it to pick where FromNotification comes from.
        activity_bundle = savedInstanceState;
        SetView();
    }

    private void SetView()
    {
        // The layout must be set before initView looks up any view.
        setContentView(R.layout.activity_battery_analysis);
        // A static handle so other classes can reach this running instance. It is replaced on
        // every SetView and cleared when this instance is destroyed.
        battery_main_activity = this;
        initView();

        // A fresh launch expects the starting intent to carry extras; if the key is absent,
        // FromNotification becomes null instead of "No".
        if (activity_bundle == null)
        {
            Bundle bundle = getIntent().getExtras();
            FromNotification = bundle.getString("From Notification");
        }
        else
            FromNotification = (String) activity_bundle.getSerializable("From Notification");

        setUpActionBar();

        // Only the scanning panel shows until the delayed callback picks a result.
        rel_scanning.setVisibility(View.VISIBLE);
        rel_battery_optimize_data.setVisibility(View.GONE);


        // Loads stored settings so getPercent returns the current value before it is parsed below.
        DefaultSettings.GetDefaultSettings(BatteryAnalysisActivity.this);
        txt_battery_remaining.setText(DefaultSettings.getPercent() + "%");
        double count = mAdapter.getCount();
        double battery_Consumtion = Double.parseDouble(DefaultSettings.getPercent());

        // Estimate in minutes, truncated by the int cast: 10 processes at 80 percent give 10 * 0.8
        // * 7 = 56.
        int charge = (int) ((count * (battery_Consumtion / 100)) * 7);
        txt_battery_charge_time.setText(AppConstants.convertRemainingMinutes(charge));

        txt_app_count.setText(mAdapter.getCount() + "");
        list_view_apps.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        rel_optimize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The optimize step works on the whole process list, whatever is selected.
                BoosterLibrary.KillProcess(mContext, mDetailList, mActivityManager);

                // Saved in the same yyyyMMddHHmm form the delayed check reads, so opening this
                // screen again within 20 minutes skips the result panel.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                String currentdatetime = sdf.format(new Date());
                DefaultSettings.setSaveTime(currentdatetime);
                // Slides the scanning panel down by its own height, out of view.
                rel_scanning.animate().setDuration(500).translationY(rel_scanning.getHeight());

                Intent intent = new Intent(BatteryAnalysisActivity.this, PhoneBoostActivity.class);
                intent.putExtra("From Notification", FromNotification);
                // The message uses the adapter count read after KillProcess has run.
                intent.putExtra("Extra", (mAdapter.getCount() + "" + "  App(s) \n hibernated to stop battery draining"));
                intent.putExtra("IsBattery", "yes");
                startActivity(intent);
                // Finishing keeps this screen out of the back stack once the result screen opens.
                finish();
            }
        });

        // Keeps the scanning panel up for 5 seconds before deciding which screen to show, unless
        // onDestroy drops the decision first.
        ScanHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmm");
                String currentdatetime1 = sdf1.format(new Date());
                String old_saved_date_time = DefaultSettings.getSaveTime();
                // Both stamps are yyyyMMddHHmm, so this is the gap in minutes: ...HH45 against
                // ...HH30 gives 15.
                long difference = AppConstants.MinutesBetween(old_saved_date_time, currentdatetime1);
                // Strictly more than 20: a gap of 25 shows the result panel, while a gap of
                // exactly 20 redirects with "20 minutes ago".
                if (difference > 20)
                {
                    rel_scanning.animate().setDuration(500).translationY(rel_scanning.getHeight());
                    rel_battery_optimize_data.setVisibility(View.VISIBLE);
                }
                else
                {
                    rel_scanning.animate().setDuration(500).translationY(rel_scanning.getHeight());
                    Intent intent = new Intent(BatteryAnalysisActivity.this, PhoneBoostActivity.class);
                    intent.putExtra("From Notification", FromNotification);
                    intent.putExtra("Extra", (" Optimized \n Recent optimize: " + difference + " minutes ago"));
                    intent.putExtra("IsBattery", "yes");
                    startActivity(intent);
                    finish();
                }
            }
        }, 5000);
    }

    public void initView()
    {
        // Context
        mContext = this;

        rel_scanning = findViewById(R.id.battery_optimization_rel_scanning);
        img_scan_line = findViewById(R.id.battery_optimization_img_scan_line);
        rel_battery_optimize_data = findViewById(R.id.battery_main_rel_result_details);
        txt_battery_remaining = findViewById(R.id.battery_main_txt_remaining);
        txt_battery_charge_time = findViewById(R.id.battery_main_txt_charge_time);
        txt_app_count = findViewById(R.id.battery_main_txt_app_count);
        list_view_apps = findViewById(R.id.battery_main_listview_apps);
        list_view_apps.setOnItemClickListener(this);
        rel_optimize = findViewById(R.id.battery_main_rel_optimize);

        // The manager must exist before GetRunningProcess and the kill methods use it.
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mDetailList = BoosterLibrary.GetRunningProcess(BatteryAnalysisActivity.this, mActivityManager);
        mAdapter = new BatteryProcessAdapters.RunningProcessAdapter(BatteryAnalysisActivity.this, mDetailList);

        // Moves the scan line between y offsets -100 and -950 over 600 ms, reversing forever, so
        // it sweeps up and back while scanning.
        TranslateAnimation animate = new TranslateAnimation(0, 0, -100, -950);
        animate.setDuration(600);
        animate.setFillAfter(true);
        animate.setRepeatCount(Animation.INFINITE);
        animate.setRepeatMode(Animation.REVERSE);
        img_scan_line.startAnimation(animate);


        DefaultSettings.GetDefaultSettings(mContext);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Relies on each row's tag being a ListViewItem; any other tag makes this cast throw.
        BatteryProcessAdapters.ListViewItem mViewItem = (BatteryProcessAdapters.ListViewItem) view.getTag();
        // Row taps always send action 4, so a tap always opens the per-process menu.
        doAction(mViewItem, 4);
    }


    /**
     * Dispatches on action codes 0 to 4; any other value does nothing.
     */
    private void doAction(BatteryProcessAdapters.ListViewItem listViewItem, int action)
    {
        if (action == 0)
        {
            kill(listViewItem);
        }
        else if (action == 1)
        {
            selectOrUnselect(listViewItem);
        }
        else if (action == 2)
        {
            ignore(listViewItem);
        }
        else if (action == 3)
        {
            detail(listViewItem);
        }
        else if (action == 4)
        {
            menu(listViewItem);
        }
    }

    private void menu(final BatteryProcessAdapters.ListViewItem listViewItem)
    {
        // The handler maps item positions to actions, so the order of R.array.select_dialog_items
        // must stay kill, select, ignore, detail.
        mMenuDialog = new AlertDialog.Builder(BatteryAnalysisActivity.this).setTitle(listViewItem.detailProcess.getLabel()).setIcon(listViewItem.detailProcess.getIcon()).setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

                if (which == 0)
                {
                    kill(listViewItem);
                }
                else if (which == 1)
                {
                    selectOrUnselect(listViewItem);
                }
                else if (which == 2)
                {
                    ignore(listViewItem);
                }
                else if (which == 3)
                {
                    detail(listViewItem);
                }
            }

        }).create();

        mMenuDialog.show();
    }

    /**
     * Stops the app by package name; the entry is removed only if that call succeeds, and on any
     * exception the list is just refreshed with the entry kept.
     */
    public void kill(BatteryProcessAdapters.ListViewItem listViewItem)
    {
        try
        {
            BoosterLibrary.KillApp(mActivityManager, listViewItem.detailProcess.getPackageName());
            mDetailList.remove(listViewItem.detailProcess);
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips the checkbox and the model's selected flag together so the row and the data stay in
     * step.
     */
    public static void selectOrUnselect(BatteryProcessAdapters.ListViewItem listViewItem)
    {

        if (listViewItem.detailProcess.getSelected())
        {
            listViewItem.iconCheck.setChecked(false);
            listViewItem.detailProcess.setSelected(false);
        }
        else
        {
            listViewItem.iconCheck.setChecked(true);
            listViewItem.detailProcess.setSelected(true);
        }
    }

    /**
     * Removes the process from this screen without stopping it, marking it ignored first.
     */
    public void ignore(BatteryProcessAdapters.ListViewItem listViewItem)
    {
        listViewItem.detailProcess.setIgnored(true);
        mDetailList.remove(listViewItem.detailProcess);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The package name is trimmed for the dialog, while an error toast shows the untrimmed name.
     */
    public void detail(BatteryProcessAdapters.ListViewItem listViewItem)
    {
        try
        {
            ConformDialog(listViewItem.detailProcess.getPackageName().trim());
        }
        catch (Exception e)
        {
            EUGeneralClass.ShowErrorToast(BatteryAnalysisActivity.this, listViewItem.detailProcess.getPackageName());
        }
    }

    /**
     * Reuses the dialog_rate layout and replaces its texts. Continue opens the system app details
     * page for the package, prints any failure to start it and dismisses the dialog in either
     * case.
     */
    public void ConformDialog(final String packageName)
    {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText("App Details");
        txt_message.setText("This function redirect you to package details setting page of device. Are you sure you want to continue?");
        btn_yes.setText("Continue");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Names the settings component directly instead of letting the system resolve
                    // the intent.
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    intent.setData(Uri.fromParts("package", packageName, null));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Function is used to set actionbar or toolbar
     */
    private void setUpActionBar()
    {
        TextView txt_title_1, txt_title_2;
        Toolbar tool_bar = findViewById(R.id.toolbar_actionbar);
        txt_title_1 = findViewById(R.id.toolbar_title_1);
        txt_title_2 = findViewById(R.id.toolbar_title_2);
        txt_title_1.setText(getResources().getString(R.string.lbl_header_battery));
        txt_title_2.setText(getResources().getString(R.string.lbl_header_optimization));
        setSupportActionBar(tool_bar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar's own text views show the title, so the default title is hidden and the up
        // arrow enabled.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home)
        {
            // Goes through onBackPressed so BackScreen also runs.
            onBackPressed(); // close this activity and return to preview activity (if there is any)
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Uses the same key that SetView reads from the saved bundle.
        outState.putSerializable("From Notification", FromNotification);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the pending 5-second callback so it cannot start PhoneBoostActivity or touch views
        // after this activity is destroyed.
        ScanHandler.removeCallbacksAndMessages(null);
        if (battery_main_activity == this)
            battery_main_activity = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so ad visibility follows any change in the stored flags or
        // consent.
        AdMobConsent();
    }

    /**
     * Function is used to pass consent variables if GDPR applicable.
     */
    private void AdMobConsent()
    {
        // Checks run in order: ads removed, then online, then EEA user needing consent, and each
        // failing check hides the ad area.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (EUGeneralClass.isOnline(BatteryAnalysisActivity.this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        // Process Further...
                        AdsProcess();
                    }
                    else
                        EUGeneralClass.DoConsentProcess(BatteryAnalysisActivity.this, this);
                }
                else
                {
                    // Process Further...
                    AdsProcess();
                }
            }
            else
                HideViews();
        }
        else
            HideViews();
    }

    private void AdsProcess()
    {
        // Even after consent, a banner loads only when this flag is set; otherwise the ad area is
        // hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
            LoadAdMobBannerAd();
        else
            HideViews();
    }

    private void HideViews()
    {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd()
    {
        Bundle extras = new Bundle();
        // These extras are attached to the request only when the non-personalized flag is set.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        else
            banner_adRequest = new AdRequest.Builder().build();

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        // The ad area is made visible before the banner is added, so it shows while the ad loads.
        // This runs on every resume, so the banner of the earlier call is removed first.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);
    }

    // Adaptive banner size for the current screen width in dp.
    private AdSize getAdSize()
    {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // BackScreen runs after the default back handling, finishing again and applying the exit
        // transition.
        BackScreen();
    }

    private void BackScreen()
    {
        // Sets a shared flag in EUGeneralHelper before leaving this screen.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // The exit transition is applied after finish so it animates this screen's close.
        AppConstants.overridePendingTransitionExit(BatteryAnalysisActivity.this);
    }
}
