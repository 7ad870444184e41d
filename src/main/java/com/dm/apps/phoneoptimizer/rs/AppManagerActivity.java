/*
 * Lists the installed apps in two expandable groups, user apps without this app itself and then
 * system apps. The user can open an app's system details screen through a confirm dialog, or send
 * an app to the system uninstaller. onCreate builds the view, attaches the adapter over
 * mGroupItems and asks ManagerConnect for the app list; its callback posts the grouping work to a
 * main-thread handler, which onDestroy cancels. Each onResume decides from FastSave flags whether
 * to load a banner and an interstitial or to hide the ad area. Back, from the key or the toolbar,
 * may show the interstitial first, and the screen then finishes through BackScreen.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.adapters.AppManagerAdapter;
import com.dm.apps.phoneoptimizer.rs.adapters.ManagerConnect;
import com.dm.apps.phoneoptimizer.rs.classes.GroupItemAppManager;
import com.dm.apps.phoneoptimizer.rs.customviews.AnimatedExpandableListView;
import com.dm.apps.phoneoptimizer.rs.utils.AppUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends AppCompatActivity {

    /**
     * Kept so onDestroy can remove the pending grouping runnable if the screen closes within its
     * 100 ms delay.
     */
    Runnable runnableLocal;
    Handler mHandlerLocal = new Handler(Looper.getMainLooper());
    /**
     * Index 0 holds user apps and index 1 system apps once loading finishes; the activity changes
     * this list in place and then notifies the adapter.
     */
    List<GroupItemAppManager> mGroupItems = new ArrayList<>();
    AppManagerAdapter adapter_all_apps;
    Context mContext;
    ProgressBar mProgressBarLoading;
    AnimatedExpandableListView rv_all_apps;
    InterstitialAd ad_mob_interstitial;
    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * mGroupPosition and mChildPosition remember the row handed to the uninstaller until its
     * result arrives; UNINSTALL_APP_CODE tags that request for onActivityResult.
     */
    int mGroupPosition, mChildPosition, UNINSTALL_APP_CODE = 1009, mPositionUninstall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        SetView();
    }

    /**
     * Order matters: the layout is set before any view lookup, and the adapter is attached before
     * LoadAppsData fills mGroupItems and notifies it.
     */
    private void SetView() {
        setContentView(R.layout.activity_app_manager);
        mContext = this;
        setUpActionBar();
        mProgressBarLoading = findViewById(R.id.progressBarLoading);
        rv_all_apps = findViewById(R.id.app_manager_rv_apps);
        initAdapter();
        LoadAppsData();
    }

    private void initAdapter() {
        adapter_all_apps = new AppManagerAdapter(mContext, mGroupItems, new AppManagerAdapter.OnClickItemListener() {
            @Override
            public void onUninstallApp(int groupPosition, int childPosition) {
                // Stored because the uninstaller answers later in onActivityResult, which needs to
                // know which row to drop.
                mGroupPosition = groupPosition;
                mChildPosition = childPosition;
                mPositionUninstall = mChildPosition;
                String mPackageName = mGroupItems
                        .get(groupPosition)
                        .getItems().get(childPosition).packageName.trim();
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + mPackageName));
                // Asks the uninstaller to return RESULT_OK on success, which onActivityResult
                // checks before removing the row.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, UNINSTALL_APP_CODE);
            }

            @Override
            public void onClickItem(int groupPosition, int childPosition) {
                String mPackageName = mGroupItems
                        .get(groupPosition)
                        .getItems().get(childPosition).packageName.trim();
                // An unknown package gives an empty name here, which still passes the check below
                // and opens the dialog with a blank title.
                String mAppName = AppConstants.GetAppNameFromPkgName(AppManagerActivity.this, mPackageName);
                if (mAppName != null && mPackageName != null)
                    ConformOpenDialog(mAppName, mPackageName);
            }
        });
        rv_all_apps.setAdapter(adapter_all_apps);
    }

    public void ConformOpenDialog(final String app_name, final String app_package_name) {
        // Reuses the dialog_rate layout and rewrites its header, message and button texts for the
        // open-settings question.
        final Dialog conform_dialog = new Dialog(AppManagerActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button dialog_conform_btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button dialog_conform_btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView dialog_conform_txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView dialog_conform_txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        dialog_conform_txt_header.setText(app_name);
        dialog_conform_txt_message.setText("Do you want to open " + app_name + " detail settings screen of device?");
        dialog_conform_btn_yes.setText("Open");
        dialog_conform_btn_no.setText("Cancel");
        dialog_conform_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + app_package_name));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // If no activity handles the details-settings intent, the failure is only
                    // logged and the dialog still closes below.
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        dialog_conform_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    private void LoadAppsData() {
        // The spinner stays until the delayed runnable hides it, whether or not any apps came
        // back.
        mProgressBarLoading.setVisibility(View.VISIBLE);
        new ManagerConnect().getListManager(mContext, new ManagerConnect.OnManagerConnectListener() {
            @Override
            public void OnResultManager(final List<ApplicationInfo> list) {
                // Posted to a main-looper handler so the list and view changes run on the UI
                // thread, whatever thread delivers the result.
                runnableLocal = new Runnable() {
                    @Override
                    public void run() {
                        { // change visibility
                            mProgressBarLoading.setVisibility(View.GONE);
                        }
                        // An empty result adds no groups, leaving an empty list with the spinner
                        // hidden.
                        if (list.size() != 0) {
                            {
                                GroupItemAppManager userAppsGroup = new GroupItemAppManager();
                                userAppsGroup.setTitle(getString(R.string.user_app));
                                userAppsGroup.setType(0);
                                ArrayList<ApplicationInfo> listApps = new ArrayList<>();
                                int total = 0;
                                for (ApplicationInfo appInfo : list) {
                                    // User apps only; this app is left out so it cannot be
                                    // offered for uninstall from its own screen.
                                    if (AppUtils.isUserApp(appInfo) && !appInfo.packageName.equals(getPackageName())) {
                                        total++;
                                        listApps.add(appInfo);
                                    }
                                }
                                userAppsGroup.setItems(listApps);
                                userAppsGroup.setTotal(total);
                                mGroupItems.add(userAppsGroup);
                            }

                            {
                                GroupItemAppManager systemAppsGroup = new GroupItemAppManager();
                                systemAppsGroup.setTitle(getString(R.string.system_app));
                                systemAppsGroup.setType(1);
                                ArrayList<ApplicationInfo> listApps = new ArrayList<>();
                                int total = 0;
                                for (ApplicationInfo appInfo : list) {
                                    // Every app that fails isUserApp lands here, so the two groups
                                    // together cover the whole list except this app's own package
                                    // when it counts as a user app.
                                    if (!AppUtils.isUserApp(appInfo)) {
                                        total++;
                                        listApps.add(appInfo);
                                    }
                                }
                                systemAppsGroup.setItems(listApps);
                                systemAppsGroup.setTotal(total);
                                mGroupItems.add(systemAppsGroup);
                            }

                            // Both groups were appended to the list the adapter was built with, so
                            // one notify refreshes both headers and their children.
                            adapter_all_apps.notifyDataSetChanged();
                            // Right after the first load no group is expanded yet, so this opens
                            // the user-apps group with an animation.
                            if (rv_all_apps.isGroupExpanded(0)) {
                                rv_all_apps.collapseGroupWithAnimation(0);
                            } else {
                                rv_all_apps.expandGroupWithAnimation(0);
                            }
                        }
                    }
                };
                mHandlerLocal.postDelayed(runnableLocal, 100);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandlerLocal != null) {
            // Drops a grouping run that has not started yet, so it does not touch the views of a
            // destroyed screen.
            mHandlerLocal.removeCallbacks(runnableLocal);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        if (requestCode == UNINSTALL_APP_CODE) {
            //For Expandable list
            // A screen recreated while the uninstaller was open has no rows yet, and its own load
            // leaves the uninstalled app out.
            if (resultCode == Activity.RESULT_OK && mGroupPosition < mGroupItems.size()) {
                // Removes by the stored indexes; uninstalling the third user app removes entry 2
                // of group 0.
                mGroupItems.get(mGroupPosition).getItems().remove(mChildPosition);
                adapter_all_apps.notifyDataSetChanged();
            }
        }
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView txt_toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView txt_toolbar_title_2 = findViewById(R.id.toolbar_title_2);
        txt_toolbar_title_1.setText(getResources().getString(R.string.lbl_header_app));
        txt_toolbar_title_2.setText(getResources().getString(R.string.lbl_header_manager));
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // The title is split over the two toolbar TextViews set above, so the built-in title is
        // hidden.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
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
            // Routed through onBackPressed so the toolbar arrow follows the same ad-then-finish
            // path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the ad decision and ad loads repeat each time the screen
        // returns to the foreground.
        AdMobConsent();
    }

    //region "Consent"
    private void AdMobConsent() {
        // Ads are skipped when REMOVE_ADS is set or the device is offline; an EEA user without
        // stored consent goes to the consent flow, and everyone else goes on to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(AppManagerActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(AppManagerActivity.this, AppManagerActivity.this);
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
        // Ads load only when GOOGLE_PLAY_STORE_USER_ONLY is set; otherwise the ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }
    //endregion

    //region "Banner Ad"
    private void HideViews() {
        // The field is assigned here as well, since this can be the first method to touch the ad
        // container.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        AdView banner_ad_view_ad_mob;

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        // The extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise a
        // plain request is built.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        // A new AdView is created on each call, sized from the current screen width in dp.
        banner_ad_view_ad_mob = new AdView(this);
        banner_ad_view_ad_mob.setAdSize(getAdSize());
        banner_ad_view_ad_mob.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        banner_ad_view_ad_mob.loadAd(banner_adRequest);

        // This runs on every resume, so the banner of the earlier call is removed first.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(banner_ad_view_ad_mob);
    }

    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }
    //endregion

    //region "Interstitial"
    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            // Same choice of request as for the banner.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            // Loads asynchronously; the result only sets or clears ad_mob_interstitial, which the
            // back path reads later.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The ad_mob_interstitial reference will be null until
                            // an ad is loaded.
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or starting the load is logged, and the screen goes on
            // without an interstitial.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is finished by BackScreen, after the interstitial when one shows.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            // An interstitial is tried only when the Play Store flag is set and REMOVE_ADS is
            // clear.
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
            // Shows the ad only while the app process is at least STARTED; otherwise the screen
            // finishes directly.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Both dismissal and a failure to show end in BackScreen, so the screen closes after
            // the ad whatever its outcome.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                }
            });
        }
        // Cleared while the interstitial is up; BackScreen sets it back to true when the screen
        // closes.
        EUGeneralHelper.is_show_open_ad = false;
        ad_mob_interstitial.show(AppManagerActivity.this);
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Called after finish so the exit slide replaces the default close animation.
        AppConstants.overridePendingTransitionExit(AppManagerActivity.this);
    }
    //endregion

}
