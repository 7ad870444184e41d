/*
 * Checks start-up and the ad gates under Robolectric by setting outside state before building a
 * screen and then reading how the screen reacts. That state lives in FastSave flags, the shadow
 * AppOpsManager and ConnectivityManager, the static EUGeneralHelper.is_show_open_ad, and the
 * process lifecycle. Helpers build a screen with the home-start extra, count AdView banners in
 * ad_layout, and move home to the background. tearDown returns the process lifecycle to CREATED,
 * so a test that marks the app started does not carry into the next one.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start: the launcher through the Application class, the home entries and the usage-access
 * guide.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The ids of the home entries, listed in the same order as the screens they are paired with in
     * the entry test.
     */
    private static final int[] ENTRIES = {R.id.home_phone_boost, R.id.home_battery_saver, R.id.home_cpu_cooler,
            R.id.home_junk_cleaner, R.id.home_phone_cooler, R.id.home_app_manager, R.id.home_settings};

    private HomeActivity StartHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private void SetUsageAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager app_ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is an app op, not a runtime permission, so it is set per uid and package on
        // the shadow AppOpsManager; MODE_ALLOWED grants it and MODE_IGNORED withholds it.
        shadowOf(app_ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void launcherStartsHomeThroughApplicationWithEveryEntry() {
        // Robolectric instantiates the manifest's Application class, so this confirms that the
        // launcher path runs through FireBaseInitializeApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FireBaseInitializeApp);
        // Saving a flag and reading it back shows that FastSave is usable before any screen has
        // started.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        assertTrue(FastSave.getInstance().getBoolean("EEA_USER", false));

        HomeActivity home = StartHome();
        for (int id : ENTRIES) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void entriesOpenTheirScreensWithTheNotificationExtra() {
        // Access is granted first, so every entry opens its screen directly rather than the guide.
        SetUsageAccess(AppOpsManager.MODE_ALLOWED);
        HomeActivity home = StartHome();
        Class<?>[] screens = {PhoneBoosterAnalysisActivity.class, BatterySaverActivity.class, CPUAnalysisActivity.class,
                JunkAnalysisActivity.class, PhoneCoolerActivity.class, AppManagerActivity.class, AppSettingsActivity.class};
        // Each click's intent is taken off the shadow's queue, so the next click is checked on its
        // own; a "From Notification" extra of "No" marks a start from home.
        for (int i = 0; i < ENTRIES.length; i++) {
            home.findViewById(ENTRIES[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("No", started.getStringExtra("From Notification"));
        }
    }

    @Test
    public void withoutUsageAccessTheGuideShowsAndTheScreenOpensOnceGranted() {
        // With MODE_IGNORED the access check fails, so the junk entry asks for access instead of
        // opening its screen.
        SetUsageAccess(AppOpsManager.MODE_IGNORED);
        HomeActivity home = StartHome();
        ShadowActivity shadow_home = shadowOf(home);

        home.findViewById(R.id.home_junk_cleaner).performClick();
        // the guide is started last, on top of the settings
        Intent guide = shadow_home.getNextStartedActivityForResult().intent;
        ShadowActivity.IntentForResult request = shadow_home.getNextStartedActivityForResult();
        assertEquals(AppPermissionActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.intent.getAction());
        // The request code ties the later result to the junk cleaner, which tells home which
        // screen to open once access is back.
        assertEquals(AppConstants.REQUEST_PERMISSION_USAGE_JUNK_CLEANER, request.requestCode);
        // Clearing the queue drops the remaining started intents, so the null check further on
        // sees only what the result itself starts.
        shadow_home.clearNextStartedActivities();

        Activity guide_screen = Robolectric.buildActivity(AppPermissionActivity.class, guide).setup().get();
        guide_screen.findViewById(R.id.na_guide_ok).performClick();
        // The guide's OK button only closes the guide.
        assertTrue(guide_screen.isFinishing());

        // coming back without access opens nothing
        shadow_home.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow_home.getNextStartedActivity());

        SetUsageAccess(AppOpsManager.MODE_ALLOWED);
        // The result code is RESULT_CANCELED once more, so home decides on the access check alone,
        // not on what settings returned.
        shadow_home.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(JunkAnalysisActivity.class.getName(), shadow_home.getNextStartedActivity().getComponent().getClassName());

        // Battery Saver asks the same way, under its own request code
        SetUsageAccess(AppOpsManager.MODE_IGNORED);
        home.findViewById(R.id.home_battery_saver).performClick();
        // This first intent is the guide and is dropped unchecked; the next one is the settings
        // request.
        shadow_home.getNextStartedActivityForResult();
        request = shadow_home.getNextStartedActivityForResult();
        assertEquals(AppConstants.REQUEST_PERMISSION_BATTERY_ANALYSIS, request.requestCode);
        SetUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadow_home.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(BatterySaverActivity.class.getName(), shadow_home.getNextStartedActivity().getComponent().getClassName());
    }

    // ad gates, through a screen's own AdMobConsent

    private ViewGroup AdLayoutOfSettingsScreen() {
        // The settings screen hosts ad_layout; the extra mirrors a start from home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSettingsActivity.class).putExtra("From Notification", "No");
        Activity screen = Robolectric.buildActivity(AppSettingsActivity.class, intent).setup().get();
        return (ViewGroup) screen.findViewById(R.id.ad_layout);
    }

    private static boolean HasBanner(ViewGroup ad_layout) {
        for (int i = 0; i < ad_layout.getChildCount(); i++) {
            // Only AdView children count as banners; other children of the layout are ignored.
            if (ad_layout.getChildAt(i) instanceof AdView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adAreaHiddenUnlessAPlayStoreUserOnlineWithoutRemovedAds() {
        // With no flags stored, the ad area is hidden.
        assertEquals(View.GONE, AdLayoutOfSettingsScreen().getVisibility());

        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        // REMOVE_ADS hides the area even for a Play Store user.
        assertEquals(View.GONE, AdLayoutOfSettingsScreen().getVisibility());

        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With ads allowed but no active network, the area still stays hidden.
        assertEquals(View.GONE, AdLayoutOfSettingsScreen().getVisibility());
    }

    @Test
    public void playStoreUserGetsABannerAndAnEeaUserConsentsFirst() {
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        ViewGroup ad_layout = AdLayoutOfSettingsScreen();
        assertEquals(View.VISIBLE, ad_layout.getVisibility());
        // A Play Store user outside the EEA gets a banner straight away.
        assertTrue(HasBanner(ad_layout));

        FastSave.getInstance().saveBoolean("EEA_USER", true);
        // An EEA user sees no banner before consent; a consent dialog is shown instead.
        assertFalse(HasBanner(AdLayoutOfSettingsScreen()));
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // The negative button picks non-personalised ads, which is recorded in the two flags
        // checked below.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the click before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        // With ADS_CONSENT_SET stored, a new screen shows the banner without asking again.
        assertTrue(HasBanner(AdLayoutOfSettingsScreen()));
    }

    private static void ToBackground(ActivityController<HomeActivity> home) {
        // Idling a second after the pause lets the process lifecycle's delayed pause be
        // dispatched, so the stop that follows moves the whole process to the background.
        home.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.stop();
    }

    @Test
    public void appOpenAdShowsOnReturnToForegroundOnlyWhileAllowed() {
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        // Registering the initializer provider starts ProcessLifecycleOwner, so the app's moves
        // between foreground and background are observed.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // the first start of the process loads the ad
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // the ad managers of earlier tests' applications stay observers of the one process
        // lifecycle and may have shown theirs as this start brought it to the foreground
        Dialog shown_before = ShadowDialog.getLatestDialog();

        // With the static flag off, a return to the foreground must show no new dialog.
        EUGeneralHelper.is_show_open_ad = false;
        ToBackground(home);
        home.restart().resume();
        // assertSame proves the latest dialog is still the earlier one, so no ad appeared.
        assertSame(shown_before, ShadowDialog.getLatestDialog());

        // With the flag on, the next return to the foreground shows the ad.
        EUGeneralHelper.is_show_open_ad = true;
        ToBackground(home);
        // restart() starts the activity again
        home.restart();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Running the queued work dismisses the ad dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
    }

    // interstitials and banners of the screens, for a Play Store user without removed ads

    private static <T extends Activity> ActivityController<T> Screen(Class<T> screen) {
        // Each screen receives the extra that a start from home would carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("From Notification", "No");
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The interstitial shows only while the app is in the foreground. */
    private static void PlayStoreUserWithAds() {
        // The process lifecycle is moved straight to STARTED without driving any activity, and
        // tearDown sets it back.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.STARTED);
    }

    /**
     * ProcessLifecycleOwner is one object for the whole process, so its state is reset after each
     * test.
     */
    @After
    public void tearDown() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
    }

    @Test
    public void backShowsTheInterstitialOverTheScreenThatLeavesOnceItCloses() {
        PlayStoreUserWithAds();
        // Each of these screens must hold off finishing on back until its interstitial closes.
        Class<?>[] screens = {AppSettingsActivity.class, AppManagerActivity.class, BatterySaverActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Screen(screen.asSubclass(Activity.class)).get();
            activity.onBackPressed();
            // The screen is not finishing while the ad shows; the class name labels any failure.
            assertFalse(screen.getName(), activity.isFinishing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // is_show_open_ad is off while the interstitial is up, which, as the app-open test
            // shows, keeps the app-open ad away; it is on again once the interstitial closes.
            assertFalse(EUGeneralHelper.is_show_open_ad);
            // Idling lets the interstitial close, after which the screen finishes.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getName(), activity.isFinishing());
            assertTrue(EUGeneralHelper.is_show_open_ad);
        }
    }

    @Test
    public void anInterstitialThatFailsToShowStillLetsTheUserOn() {
        PlayStoreUserWithAds();
        // the screen's loaded ad was shown once already, so it fails to show again
        CPUHeatingAppsActivity heating = Screen(CPUHeatingAppsActivity.class).get();
        heating.ad_mob_interstitial.show(heating);
        // The cool-down tap still starts CPUCoolingActivity even though the ad fails to show.
        heating.findViewById(R.id.heating_apps_rel_cool_down).performClick();
        assertEquals(CPUCoolingActivity.class.getName(), shadowOf(heating).getNextStartedActivity().getComponent().getClassName());

        // battery saver: back from the analysis its ad led to while offline, the same ad is tried again
        ActivityController<BatterySaverActivity> saver = Screen(BatterySaverActivity.class);
        // Optimize goes through the interstitial and, after the looper idles, on to the analysis
        // screen.
        saver.get().findViewById(R.id.battery_saver_rel_btn_optimize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryAnalysisActivity.class.getName(), shadowOf(saver.get()).getNextStartedActivity().getComponent().getClassName());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Pause, stop, restart and resume bring the screen back as if the analysis had just
        // closed.
        saver.pause().stop().restart().resume();
        // Charge history still opens at once, so a failing show does not block the user.
        saver.get().findViewById(R.id.battery_saver_rel_charge_history).performClick();
        assertEquals(BatteryChargeHistoryActivity.class.getName(), shadowOf(saver.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenShowsOneBannerHoweverOftenItResumes() {
        PlayStoreUserWithAds();
        Class<?>[] screens = {AppSettingsActivity.class, BatteryChargeHistoryActivity.class, BatterySaverActivity.class,
                JunkAnalysisActivity.class, WhiteListAddAppActivity.class, WhiteListedAppsActivity.class};
        for (Class<?> screen : screens) {
            ActivityController<? extends Activity> controller = Screen(screen.asSubclass(Activity.class));
            // Repeated pause and resume would add banners if each resume inserted one; exactly one
            // AdView must remain.
            controller.pause().resume().pause().resume();
            ViewGroup ad_layout = controller.get().findViewById(R.id.ad_layout);
            int banners = 0;
            for (int i = 0; i < ad_layout.getChildCount(); i++) {
                banners += ad_layout.getChildAt(i) instanceof AdView ? 1 : 0;
            }
            assertEquals(screen.getName(), 1, banners);
        }
    }
}
