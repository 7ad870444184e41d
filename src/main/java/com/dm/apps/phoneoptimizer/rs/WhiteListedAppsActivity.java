/*
 * Shows the package names returned by PreferAppList.getLocked as rows with label and icon. The
 * user can remove one after confirming in a dialog, which calls removeLocked and drops the row.
 * The list is rebuilt in every onResume, so apps added in WhiteListAddAppActivity, opened from the
 * add button, appear on return. onCreate sets up the views and the adapter once; mWhitelists is
 * shared by the adapter, the loader and the remove dialog. Each onResume also runs the ad consent
 * checks, which may show a banner, and leaving goes through BackScreen with no interstitial.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.adapters.WhiteListedAppsAdapter;
import com.dm.apps.phoneoptimizer.rs.classes.Whitelist;
import com.dm.apps.phoneoptimizer.rs.utils.PreferAppList;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class WhiteListedAppsActivity extends AppCompatActivity {
    ProgressBar mProgressBarLoading;
    RelativeLayout rel_add_app, rel_ad_layout;
    AdRequest banner_adRequest;
    PackageManager mPackageManager;
    PreferAppList mPreferenceUtil;
    RecyclerView rv_whitelist_apps;
    WhiteListedAppsAdapter adapter_whitelist_apps;
    /**
     * Shared with the adapter; each change here is followed by notifyDataSetChanged.
     */
    List<Whitelist> mWhitelists = new ArrayList<>();
    FrameLayout frm_recycler_view;
    TextView txt_no_apps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_white_listed_apps);
        setUpActionBar();
        mProgressBarLoading = findViewById(R.id.progressBarLoading);
        mPackageManager = getPackageManager();
        frm_recycler_view = findViewById(R.id.white_list_frm_recycler_view);
        // The RecyclerView is built in code inside the frame, so the frame's visibility toggles
        // the whole list.
        rv_whitelist_apps = new RecyclerView(this);
        frm_recycler_view.addView(rv_whitelist_apps);
        txt_no_apps = findViewById(R.id.white_list_txt_no_apps);
        // The empty text starts hidden; LoadWhiteListedApps sets the real state in onResume.
        txt_no_apps.setVisibility(View.GONE);
        rel_add_app = findViewById(R.id.white_list_rel_add_app);

        // intData needs rv_whitelist_apps, created just above. It must run before onResume calls
        // LoadWhiteListedApps, which uses the adapter and mPreferenceUtil that intData creates.
        intData();

        rel_add_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAppScreen();
            }
        });
    }

    private void AddAppScreen() {
        Intent intent = new Intent(WhiteListedAppsActivity.this, WhiteListAddAppActivity.class);
        startActivity(intent);
    }

    public void intData() {
        mPreferenceUtil = new PreferAppList();
        // The adapter reports only a position; removal waits until the user confirms in the
        // dialog.
        adapter_whitelist_apps = new WhiteListedAppsAdapter(mWhitelists, new WhiteListedAppsAdapter.OnHandleItemClickListener() {
            @Override
            public void onClickRemove(int position) {
                ConformRemoveDialog(position);
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rv_whitelist_apps.setLayoutManager(layoutManager);
        rv_whitelist_apps.setAdapter(adapter_whitelist_apps);
    }

    /**
     * Builds a new dialog for each request, with fixed texts. The position captured when the
     * dialog opens is used when Remove is pressed.
     */
    public void ConformRemoveDialog(int position) {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes_dialog = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no_dialog = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_conform_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_conform_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_conform_header.setText("Remove App");
        txt_conform_message.setText("Are you sure you want to remove app from whitelist?");
        btn_yes_dialog.setText("Remove");
        btn_no_dialog.setText("Cancel");

        btn_yes_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The stored entry is removed first, by trimmed package name, then the row at
                    // the same position, so the store and the list stay in step. For example,
                    // removing position 2 of 3 rows leaves 2 rows and keeps the list visible.
                    mPreferenceUtil.removeLocked(WhiteListedAppsActivity.this, mWhitelists.get(position).getPackageName().trim());
                    mWhitelists.remove(position);
                    adapter_whitelist_apps.notifyDataSetChanged();
                    // Removing the last row switches the screen to the no-apps text; the dialog
                    // closes in both branches.
                    if (mWhitelists.size() == 0) {
                        txt_no_apps.setVisibility(View.VISIBLE);
                        frm_recycler_view.setVisibility(View.GONE);
                        conform_dialog.dismiss();
                    } else {
                        txt_no_apps.setVisibility(View.GONE);
                        frm_recycler_view.setVisibility(View.VISIBLE);
                        conform_dialog.dismiss();
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        btn_no_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Rebuilds the list from scratch; clearing first keeps rows from repeating across resumes. A
     * package that is no longer installed throws NameNotFoundException and is skipped, so a store
     * of 3 names with one uninstalled app shows 2 rows.
     */
    private void LoadWhiteListedApps() {
        mWhitelists.clear();
        ArrayList<String> locked = mPreferenceUtil.getLocked(this);

        // A null or empty store goes straight to the no-apps state. The loading bar is hidden in
        // both branches.
        if (locked != null && locked.size() != 0) {
            txt_no_apps.setVisibility(View.GONE);
            frm_recycler_view.setVisibility(View.VISIBLE);
            mProgressBarLoading.setVisibility(View.GONE);

            for (String packageName : locked) {
                try {
                    ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
                    // Rows start unticked, and the label and icon are resolved here through the
                    // PackageManager.
                    mWhitelists.add(new Whitelist(packageName, appInfo.loadLabel(mPackageManager).toString(), appInfo.loadIcon(mPackageManager), false));
                } catch (PackageManager.NameNotFoundException nnfe) {
                    nnfe.printStackTrace();
                }
            }
            adapter_whitelist_apps.notifyDataSetChanged();
            // Every stored package may have been uninstalled since.
            if (mWhitelists.size() == 0) {
                txt_no_apps.setVisibility(View.VISIBLE);
                frm_recycler_view.setVisibility(View.GONE);
            }
        } else {
            txt_no_apps.setVisibility(View.VISIBLE);
            frm_recycler_view.setVisibility(View.GONE);
            mProgressBarLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The title is shown by the two toolbar TextViews, so the built-in title is turned off. The up
     * arrow arrives as android.R.id.home.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView txt_toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView txt_toolbar_title_2 = findViewById(R.id.toolbar_title_2);

        txt_toolbar_title_1.setText(getResources().getString(R.string.lbl_header_whitelist));
        txt_toolbar_title_2.setText(getResources().getString(R.string.lbl_header_apps));
        setSupportActionBar(toolbar);

        ActionBar mActionBar = getSupportActionBar();

        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow takes the same path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoadWhiteListedApps();
        // Ads are checked on every resume, after the list has been reloaded.
        AdMobConsent();
    }

    /**
     * Same decision as on the add screen. Removed ads or no connection hide the ad area. An EEA
     * user without stored consent goes to EUGeneralClass.DoConsentProcess, and every other user
     * goes to AdsProcess.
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
     * Only a banner is loaded here, and only when GOOGLE_PLAY_STORE_USER_ONLY is true; this screen
     * has no interstitial.
     */
    private void AdsProcess() {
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
        Bundle extras;
        extras = new Bundle();
        // The npa extra asks AdMob for non-personalized ads. It is attached only when
        // SHOW_NON_PERSONALIZE_ADS is set.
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
        AdView ad_mob_banner = new AdView(this);
        ad_mob_banner.setAdSize(getAdSize());
        ad_mob_banner.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        ad_mob_banner.loadAd(banner_adRequest);
        // This runs from every onResume, so the banner of the earlier call is removed first.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(ad_mob_banner);
    }

    /**
     * Anchored adaptive banner sized to the screen width in dp. For example, a width of 360 dp
     * asks for a banner that wide, and AdMob picks the height.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Back and the home arrow both end in BackScreen, which also runs the exit transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Sets the shared EUGeneralHelper.is_show_open_ad flag back to true, finishes the activity,
     * and plays the exit transition that pairs with the enter transition from onCreate.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }
}
