/*
 * Lists installed apps that pass AppUtils.isUserApp and are not reported by
 * AppUtils.checkLockedItem, and lets the user tick them one at a time or all at once. The add
 * button saves each ticked package name through PreferAppList.addLocked and then leaves the
 * screen. onCreate builds the views, wires the listeners, creates the adapter and starts loading
 * through ManagerConnect; the loaded rows fill mWhitelists, which the adapter and both listeners
 * share. Each onResume runs the ad consent checks, which may add a banner and preload an
 * interstitial. Back, the home arrow and the add button all go through onBackPressed, which may
 * show that interstitial before BackScreen finishes the activity.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.adapters.ManagerConnect;
import com.dm.apps.phoneoptimizer.rs.adapters.WhiteListAddAdapter;
import com.dm.apps.phoneoptimizer.rs.classes.Whitelist;
import com.dm.apps.phoneoptimizer.rs.utils.AppUtils;
import com.dm.apps.phoneoptimizer.rs.utils.PreferAppList;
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

public class WhiteListAddAppActivity extends AppCompatActivity {
    RecyclerView rv_all_apps;
    WhiteListAddAdapter adapter_all_apps;
    /**
     * Rows shown by the adapter, which reads this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    List<Whitelist> mWhitelists = new ArrayList<>();
    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_add_app, rel_ad_layout, rel_add_apps;
    /**
     * Preloaded interstitial; it is null until a load succeeds, after a failed load, and again
     * once the ad has been shown.
     */
    InterstitialAd ad_mob_interstitial;
    ProgressBar progress_loading;
    FrameLayout frm_recycler_view;
    PreferAppList mPreferenceUtil;
    CheckBox chk_all_apps;
    /**
     * Bound to the main looper, so the posted loader result is handled on the UI thread, where
     * views may be changed.
     */
    Handler mHandlerLocal = new Handler(Looper.getMainLooper());
    PackageManager mPackageManager;
    TextView txt_no_apps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_white_list_add_app);
        setUpActionBar();

        // The order matters: intEvent and intData use the views found in intView. The listeners
        // set in intEvent read adapter_all_apps, which intData creates right after, before any
        // user input can reach them.
        intView();
        intEvent();
        intData();
    }

    public void intView() {
        rel_add_apps = findViewById(R.id.whitelist_add_rel_add);
        rel_add_app = findViewById(R.id.whitelist_add_rel_add_app);
        chk_all_apps = findViewById(R.id.whitelist_add_chk_all_apps);
        progress_loading = findViewById(R.id.progressBarLoading);
        mPackageManager = getPackageManager();
        frm_recycler_view = findViewById(R.id.whitelist_add_frm_recycler);
        // The RecyclerView is built in code and placed inside the frame, so showing or hiding the
        // frame shows or hides the list.
        rv_all_apps = new RecyclerView(this);
        frm_recycler_view.addView(rv_all_apps);
        txt_no_apps  = findViewById(R.id.whitelist_add_txt_no_apps);
    }

    public void intData() {
        mPreferenceUtil = new PreferAppList();
        adapter_all_apps = new WhiteListAddAdapter(mWhitelists, new WhiteListAddAdapter.OnHandleItemClickListener() {
            @Override
            public void onClickCheckBox(boolean isCheck, int position) {
                // The item's flag is set to the inverse of the value passed in, so a passed true
                // leaves the row unticked; the whole list is then redrawn.
                mWhitelists.get(position).setIsCheck(!isCheck);
                adapter_all_apps.notifyDataSetChanged();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rv_all_apps.setLayoutManager(layoutManager);
        rv_all_apps.setAdapter(adapter_all_apps);
        LoadAllApps();
    }

    public void intEvent() {
        chk_all_apps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The select-all box overwrites every row's flag with its own state, so individual
                // choices made before are lost.
                for (int i = 0; i < mWhitelists.size(); i++) {
                    mWhitelists.get(i).setIsCheck(isChecked);
                }
                adapter_all_apps.notifyDataSetChanged();
            }
        });

        rel_add_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows still ticked are saved. With none ticked nothing is stored, and the
                // screen still closes through onBackPressed, which may show an interstitial first.
                for (int i = 0; i < mWhitelists.size(); i++) {
                    if (mWhitelists.get(i).isCheck()) {
                        mPreferenceUtil.addLocked(WhiteListAddAppActivity.this, mWhitelists.get(i).getPackageName());
                    }
                }
                onBackPressed();
            }
        });
    }

    /**
     * Asks ManagerConnect for the installed ApplicationInfo list and handles the result 100 ms
     * later on the main thread. Rows are appended to mWhitelists without clearing it, which fits
     * its single call from intData.
     */
    private void LoadAllApps() {

        ManagerConnect managerConnect = new ManagerConnect();
        managerConnect.getListManager(this, new ManagerConnect.OnManagerConnectListener() {
            @Override
            public void OnResultManager(final List<ApplicationInfo> list) {
                mHandlerLocal.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result leaves the loading bar as it is; only a non-empty result
                        // hides the bar and is filtered.
                        if (list.size() != 0) {
                            progress_loading.setVisibility(View.GONE);
                            for (ApplicationInfo applicationInfo : list) {
                                if (AppUtils.isUserApp(applicationInfo) && !AppUtils.checkLockedItem(WhiteListAddAppActivity.this, applicationInfo.packageName)) {
                                    // Each row starts unticked, and its label and icon are read
                                    // here through the PackageManager, so the adapter receives
                                    // ready values.
                                    mWhitelists.add(new Whitelist(applicationInfo.packageName, applicationInfo.loadLabel(mPackageManager).toString(), applicationInfo.loadIcon(mPackageManager), false));
                                }
                            }
                            adapter_all_apps.notifyDataSetChanged();
                        }

                        // Visibility follows the filtered count, not the raw result. For example,
                        // 40 installed apps that all fail the filter still show the no-apps text
                        // and hide the add button.
                        if (mWhitelists.size() == 0){
                            frm_recycler_view.setVisibility(View.GONE);
                            rel_add_apps.setVisibility(View.GONE);
                            txt_no_apps.setVisibility(View.VISIBLE);
                        }else {
                            frm_recycler_view.setVisibility(View.VISIBLE);
                            rel_add_apps.setVisibility(View.VISIBLE);
                            txt_no_apps.setVisibility(View.GONE);
                        }
                    }
                }, 100);
            }
        });

    }

    /**
     * The title is shown by the two toolbar TextViews, so the built-in title is turned off. The up
     * arrow reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView txt_toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView txt_toolbar_title_2 = findViewById(R.id.toolbar_title_2);

        txt_toolbar_title_1.setText(getResources().getString(R.string.lbl_header_all));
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
            // The home arrow takes the same path as the back key, so it may also show the
            // interstitial.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Decides whether ads load. With REMOVE_ADS set, or with no connection, the ad area is hidden.
     * An EEA user without stored consent is sent to EUGeneralClass.DoConsentProcess and no ad is
     * loaded here. Every other user goes on to AdsProcess.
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
     * Ads load only when GOOGLE_PLAY_STORE_USER_ONLY is true; otherwise the ad area is hidden. The
     * interstitial loaded here is the one onBackPressed may show.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    /**
     * Looks up the ad container itself, because rel_ad_layout is set only here and in the banner
     * loader.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras;
        extras = new Bundle();
        // The npa extra asks AdMob for non-personalized ads. The bundle is attached only when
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
        // This runs from every onResume, so the banner of the earlier call is removed first.
        AdView ad_mob_banner = new AdView(this);
        ad_mob_banner.setAdSize(getAdSize());
        ad_mob_banner.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        ad_mob_banner.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(ad_mob_banner);
    }

    /**
     * Anchored adaptive size for the full screen width in dp. For example, a screenWidthDp of 411
     * asks for a banner 411 dp wide, and AdMob picks the height for that width.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // Loading is asynchronous and the field is set only in these callbacks. A back press
            // before the load finishes therefore closes the screen without an ad.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onBackPressed is not called. The ad is tried only for Play Store users who have not
     * removed ads; every other case ends at once.
     */
    @Override
    public void onBackPressed() {
        // The screen is finished by BackScreen, after the interstitial when one shows.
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
            // ProcessLifecycleOwner reports on the whole app. The ad is shown only while the app
            // is at least started; otherwise the screen closes without it.
            if (ProcessLifecycleOwner.get().getLifecycle().
                    getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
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
            // Dismissing the ad, or failing to show it, closes the screen. Clearing the reference
            // once it shows means the same ad is not shown twice.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                }
            });
        }
        // The shared EUGeneralHelper.is_show_open_ad flag is cleared while the interstitial is up,
        // and BackScreen sets it back to true.
        EUGeneralHelper.is_show_open_ad = false;
        ad_mob_interstitial.show(WhiteListAddAppActivity.this);
    }

    /**
     * Every exit path ends here. It sets is_show_open_ad, finishes the activity, and applies the
     * exit transition that pairs with the enter transition set in onCreate.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }
}
