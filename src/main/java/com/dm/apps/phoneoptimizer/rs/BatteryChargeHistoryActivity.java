/*
 * Shows saved battery-charging statistics read from SharePreferenceUtils. These are the counts of
 * normal, healthy and over-charge sessions, plus the last full charge, charge type, charge
 * duration and charge quantity. onCreate builds the toolbar, finds the views, sets up the pie
 * chart and its tap listener, then fills the labels and the chart. onResume fills them again, so
 * returning to the screen shows the current stored values. Tapping a slice turns that slice's
 * count into a share of all three counts. A banner ad is loaded, or its layout hidden, according
 * to FastSave flags and network state.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.adapters.ChartAdapter;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class BatteryChargeHistoryActivity extends AppCompatActivity {

    PieChart pie_chart;
    ChartAdapter chart_adapter;
    TextView txt_chart_count,txt_last_full_charge,txt_charge_type,txt_charge_time,
            txt_charge_quantity, txt_battery_over_charged,txt_battery_healthy, txt_battery_normal;
    /**
     * Holds the live instance for access from elsewhere; onDestroy resets it to null.
     */
    public static Activity battery_charge_history_activity;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        SetView();
    }

    // Set the Screen
    private void SetView()
    {
        setContentView(R.layout.activity_battery_charge_history);
        battery_charge_history_activity = this;
        mContext = this;
        // Order matters: mContext must be set before anything reads preferences through it.
        // intView must run before intEvent and intData, because both use the views it finds.
        setUpActionBar();
        intView();
        intEvent();
        intData();
        chart_adapter = new ChartAdapter(getSupportFragmentManager());
    }

    public void intView()
    {
        pie_chart = findViewById(R.id.charge_history_pie_chart);
        txt_chart_count = findViewById(R.id.charge_history_txt_count);
        txt_battery_normal = findViewById(R.id.charge_history_txt_normal);
        txt_battery_healthy = findViewById(R.id.charge_history_txt_healthy);
        txt_battery_over_charged = findViewById(R.id.charge_history_txt_over_charged);
        txt_last_full_charge = findViewById(R.id.charge_history_txt_last_full_charge);
        txt_charge_type = findViewById(R.id.charge_history_txt_charge_type);
        txt_charge_time = findViewById(R.id.charge_history_txt_charge_time);
        txt_charge_quantity = findViewById(R.id.charge_history_txt_charge_quantity);
    }

    public void intEvent()
    {
        intChart();

        pie_chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // A null entry means no slice was picked. Otherwise the highlight's x, which for a
                // pie chart is the slice index, goes to setPercent.
                if (e == null)
                return;
                else
                    setPercent(h.getX());
            }

            @Override
            public void onNothingSelected() {
                // Clearing the selection puts back the raw normal-session count, without a percent
                // sign.
                txt_chart_count.setText(String.valueOf(SharePreferenceUtils.getInstance(mContext).getChargeNormal()));
            }
        });
    }

    /**
     * Turns one stored count into a rounded percentage of the sum of all three. Index 0 picks
     * normal, 1 picks healthy and any other value picks over-charge, matching the order setData
     * adds the slices. For example, counts 6, 3 and 1 give a total of 10, so index 1 shows 30%.
     */
    public void setPercent(float value)
    {
        float NormalCount = SharePreferenceUtils.getInstance(mContext).getChargeNormal();
        float HealthyCount = SharePreferenceUtils.getInstance(mContext).getChargeHealthy();
        float OverCount = SharePreferenceUtils.getInstance(mContext).getChargeOver();

        float TotalCount = NormalCount + HealthyCount + OverCount;

        int Value = 0;

        if(value == 0)
        {
            Value = Math.round((NormalCount / TotalCount) * 100);
            txt_chart_count.setText(Value + "%");
        }
        else if(value == 1)
        {
            Value = Math.round((HealthyCount / TotalCount) * 100);
            txt_chart_count.setText(Value + "%");
        }
        else
        {
            Value = Math.round((OverCount / TotalCount) * 100);
            txt_chart_count.setText(Value + "%");
        }
    }

    /**
     * Sets up a donut chart with a transparent hole at 58% radius and a transparent ring out to
     * 61%. Description and legend are off, rotation by touch is allowed, and highlight-on-tap is
     * on so the selection listener fires.
     */
    public void intChart()
    {
        pie_chart.setUsePercentValues(false);
        pie_chart.getDescription().setEnabled(false);
        pie_chart.setDrawHoleEnabled(true);
        pie_chart.setHoleColor(Color.TRANSPARENT);
        pie_chart.setTransparentCircleColor(Color.TRANSPARENT);
        pie_chart.setTransparentCircleAlpha(110);
        pie_chart.setHoleRadius(58f);
        pie_chart.setTransparentCircleRadius(61f);
        pie_chart.setDrawCenterText(true);
        pie_chart.setRotationAngle(0);
        pie_chart.setRotationEnabled(true);
        pie_chart.setHighlightPerTapEnabled(true);
        pie_chart.setDescription(null);
        pie_chart.getLegend().setEnabled(false);
    }

    /**
     * The last-full-charge text is written only when it is non-null, and each count label only
     * when its count is non-zero. Otherwise the label keeps what the layout or an earlier call put
     * there. Type, time and quantity are always written, and the chart is rebuilt last.
     */
    public void intData()
    {
        if(SharePreferenceUtils.getInstance(mContext).getChargeFull() != null)
            txt_last_full_charge.setText(SharePreferenceUtils.getInstance(mContext).getChargeFull());

        if(SharePreferenceUtils.getInstance(mContext).getChargeNormal() != 0)
            txt_battery_normal.setText(String.valueOf(SharePreferenceUtils.getInstance(mContext).getChargeNormal()));

        if(SharePreferenceUtils.getInstance(mContext).getChargeHealthy() != 0)
            txt_battery_healthy.setText(String.valueOf(SharePreferenceUtils.getInstance(mContext).getChargeHealthy()));

        if(SharePreferenceUtils.getInstance(mContext).getChargeOver() != 0)
            txt_battery_over_charged.setText(String.valueOf(SharePreferenceUtils.getInstance(mContext).getChargeOver()));

        txt_charge_type.setText(SharePreferenceUtils.getInstance(mContext).getChargeType());
        txt_charge_time.setText(FormatHourMinute(SharePreferenceUtils.getInstance(mContext).getTimeCharge()));
        txt_charge_quantity.setText(SharePreferenceUtils.getInstance(mContext).getChargeQuantity() + "%");
        setData();
    }

    /**
     * Formats a millisecond duration as two-digit hours and minutes. Hours are not wrapped at 24
     * and can exceed two digits. For example, 5,430,000 ms is 90 whole minutes and 1 whole hour;
     * 90 % 60 is 30, so the result is 01:30.
     */
    public String FormatHourMinute(long timestamp) {

        long total_seconds = timestamp / 1000;
        long total_minute = timestamp / (60 * 1000);
        long total_hour = timestamp / (60 * 60 * 1000);
        long seconds = total_seconds % 60;
        long minutes = total_minute % 60;
        long hours = total_hour;


        String strHour = "00";
        String strMinute = "00";

        if (hours == 0) {
            strHour = "00";
        } else if (hours < 10) {
            strHour = "0" + hours;
        } else {
            strHour = String.valueOf(hours);
        }

        if (minutes == 0) {
            strMinute = "00";
        } else if (minutes < 10)
        {
            strMinute = "0" + minutes;
        } else
        {
            strMinute = String.valueOf(minutes);
        }
        return strHour + ":" + strMinute;
    }

    /**
     * Builds the pie entries, colours them and hands the data to the chart. When any count is
     * non-zero, it adds one slice per count in the order normal, healthy, over-charge, which is
     * the order setPercent and the colour list expect.
     */
    private void setData()
    {
        ArrayList<PieEntry> entries = new ArrayList<>();

        int vChrNormal = 2;
        int vChrHealthy = 1;
        int vChrOver = 0;

        float chargeNormal = SharePreferenceUtils.getInstance(mContext).getChargeNormal();
        float chargeHealthy = SharePreferenceUtils.getInstance(mContext).getChargeHealthy();
        float chargeOver =  SharePreferenceUtils.getInstance(mContext).getChargeOver();

        float MaxCount = 0;

        // With no recorded sessions, placeholder slices of 40, 1 and 1 are added. MaxCount stays
        // 0, so the floor computed below is also 0.
        if(chargeNormal == 0 && chargeHealthy == 0 && chargeOver == 0)
        {
            entries.add(new PieEntry(40, vChrOver));
            entries.add(new PieEntry(1, vChrHealthy));
            entries.add(new PieEntry(1, vChrNormal));
        }
        else
        {
            // MaxCount becomes the largest of the three counts.
            MaxCount = chargeNormal;

            if (MaxCount < chargeHealthy)
                MaxCount = chargeHealthy;
            if (MaxCount < chargeOver)
                MaxCount = chargeOver;
        }

        // Counts at or below one fortieth of the largest are raised to that floor so they stay
        // visible and tappable. For example, counts 80, 1 and 0 give a floor of 2, so slices of
        // 80, 2 and 2 are drawn.
        float SliceFloor = MaxCount / 40;

        if(chargeNormal <= SliceFloor)
            entries.add(new PieEntry(SliceFloor, vChrOver));
        else
            entries.add(new PieEntry(chargeNormal, vChrOver));

        if(chargeHealthy <= SliceFloor)
            entries.add(new PieEntry(SliceFloor, vChrOver));
        else
            entries.add(new PieEntry(chargeHealthy, vChrOver));

        if(chargeOver <= SliceFloor)
            entries.add(new PieEntry(SliceFloor, vChrOver));
        else
            entries.add(new PieEntry(chargeOver, vChrOver));

        // The label is empty because the legend is disabled in intChart.
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setDrawIcons(false);

        // Slices are separated by a 3-unit gap, and a tapped slice is pushed out by 5 units.
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // Colours are applied by index, so this order must match the entry order: normal, healthy,
        // over-charge.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(ContextCompat.getColor(this,R.color.charge_normal_count_color));
        colors.add(ContextCompat.getColor(this,R.color.charge_healthy_count_color));
        colors.add(ContextCompat.getColor(this,R.color.charge_over_count_color));

        dataSet.setColors(colors);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        // Neither values nor slice labels are drawn on the chart; numbers appear only in
        // txt_chart_count.
        data.setDrawValues(false);
        pie_chart.setData(data);
        pie_chart.setDrawSliceText(false);
        // Clearing the highlight makes each rebuild, including the one from onResume, start with
        // no slice selected. invalidate then redraws.
        pie_chart.highlightValues(null);
        pie_chart.invalidate();
    }

    /**
     * Splits the title across two TextViews and hides the built-in title. It shows the up arrow,
     * which onOptionsItemSelected maps to back.
     */
    private void setUpActionBar()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        TextView txt_title_1 = findViewById(R.id.toolbar_title_1);
        TextView txt_title_2 = findViewById(R.id.toolbar_title_2);
        txt_title_1.setText(getResources().getString(R.string.lbl_header_charge));
        txt_title_2.setText(getResources().getString(R.string.lbl_header_history));

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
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
            // The toolbar's up arrow arrives with this id.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The check stops an older instance, destroyed late, from clearing the reference held by a
        // newer one.
        if (battery_charge_history_activity == this)
            battery_charge_history_activity = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads the labels and chart each time the screen returns, including right after
        // onCreate.
        intData();
        AdMobConsent();
    }

    // Admob Ads and Consent Implement Start.....................................................

    RelativeLayout rel_ad_layout;

    /**
     * Hides the banner when REMOVE_ADS is set or the device is offline. For EEA users without
     * stored consent, the EUGeneralClass consent flow runs instead of loading an ad. Every other
     * online case goes to AdsProcess.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (EUGeneralClass.isOnline(BatteryChargeHistoryActivity.this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        AdsProcess();
                    }
                    else
                    {
                        EUGeneralClass.DoConsentProcess(this, BatteryChargeHistoryActivity.this);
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

    /**
     * The banner loads only when GOOGLE_PLAY_STORE_USER_ONLY is true; otherwise the ad layout is
     * hidden.
     */
    private void AdsProcess()
    {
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

    /**
     * The npa=1 extra is attached through AdMobAdapter only when SHOW_NON_PERSONALIZE_ADS is set.
     * A new AdView replaces any earlier child of the ad layout, so repeated onResume calls do not
     * stack banners.
     */
    private void LoadAdMobBannerAd()
    {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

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
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(admob_ad_view);
    }

    AdRequest banner_adRequest;

    /**
     * Asks for an anchored adaptive banner sized to the current screen width in dp and the current
     * orientation.
     */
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

    /**
     * Runs after the default back handling. It sets the shared is_show_open_ad flag, finishes, and
     * applies the exit transition from AppConstants.
     */
    private void BackScreen()
    {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }
}
