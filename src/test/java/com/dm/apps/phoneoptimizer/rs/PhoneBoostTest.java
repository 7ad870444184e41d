/*
 * Exercises the phone boost flow under Robolectric. Fake memory info, four installed apps, a
 * running-process list and per-app usage stats make a scan find exactly one app to kill. Tests
 * open the scan screen directly and let its five-second pane pass. They then check the RAM
 * figures, the list, kill-all and the per-row menu actions, the result screen's headers and timed
 * close, and the 20-minute recent-boost shortcut. boost_time in default_settings is state shared
 * between scans, since a kill stores it, so tests clear or set it before the next scan.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.apps.phoneoptimizer.rs.adapters.RunningProcessAdapters;
import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;
import com.dm.apps.phoneoptimizer.rs.utils.PreferAppList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {

    /**
     * Only GAME should be listed: MAIL is whitelisted, SYSTEM carries FLAG_SYSTEM, and OLD was
     * last used long ago.
     */
    private static final String GAME = "com.example.game", MAIL = "com.example.mail",
            OLD = "com.example.old", SYSTEM = "com.vendor.sync";
    /**
     * One minute in milliseconds, the unit the usage stats timestamps use.
     */
    private static final long MINUTE = 60 * 1000L;

    private Context context;
    private ActivityManager am;

    @Rule
    public final WallClock clock = new WallClock();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB free give the asserted 3.00GB/4.00GB and 75.00% used.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memory);
        // MAIL (whitelisted) and SYSTEM run as processes; GAME was used 5 minutes ago, OLD two hours ago
        install(GAME, "Game", false);
        install(MAIL, "Mail", false);
        install(OLD, "Old", false);
        install(SYSTEM, "Sync", true);
        // Puts MAIL on the app's locked list, which must keep it out of the scan even though it is
        // running.
        new PreferAppList().addLocked(context, MAIL);
        // The app's own process is in the list too, yet the asserted count stays at one.
        shadowOf(am).setProcesses(Arrays.asList(process(context.getPackageName()), process(MAIL), process(SYSTEM)));
        // Both usage times are relative to the real clock at setup.
        long now = System.currentTimeMillis();
        used(GAME, now - 5 * MINUTE);
        used(OLD, now - 120 * MINUTE);
    }

    private void install(String packageName, String label, boolean system) {
        // The label becomes nonLocalizedLabel, which the row shows as the app's name.
        InstalledApps.Install(context, packageName, label, system ? ApplicationInfo.FLAG_SYSTEM : 0);
    }

    private static ActivityManager.RunningAppProcessInfo process(String packageName) {
        // Only processName and pkgList are set; the other fields keep their defaults.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = packageName;
        info.pkgList = new String[]{packageName};
        return info;
    }

    /**
     * The entry spans from a minute before lastUsed until now, with lastTimeUsed set on its own.
     * GAME (5 minutes) is listed and OLD (120 minutes) is not, so the scan's cut-off lies between
     * those two.
     */
    private void used(String packageName, long lastUsed) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(lastUsed - MINUTE).setLastTimeStamp(System.currentTimeMillis())
                .setLastTimeUsed(lastUsed).build());
    }

    private PhoneBoosterAnalysisActivity startScan() {
        // Builds the scan straight from an intent with From Notification set to No; setup alone
        // shows only the scanning pane.
        Intent intent = new Intent(context, PhoneBoosterAnalysisActivity.class).putExtra("From Notification", "No");
        PhoneBoosterAnalysisActivity activity = Robolectric.buildActivity(PhoneBoosterAnalysisActivity.class, intent).setup().get();
        // the scanning pane stays up for 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent nextScreen() {
        // Takes the next started activity intent off the application's queue, or null if there is
        // none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the first row and picks the menu item. */
    private static View pick(PhoneBoosterAnalysisActivity activity, int item) {
        ListView list = activity.findViewById(R.id.booster_main_list_bg_apps);
        View row = list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Runs what the menu click posted before the row is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void boostListsRunningUserAppsKillsThemAndShowsTheResult() throws Exception {
        PhoneBoosterAnalysisActivity scan = startScan();

        assertEquals("3.00GB/4.00GB", text(scan, R.id.booster_main_txt_ram_info));
        assertEquals("75.00%", text(scan, R.id.booster_main_txt_ram_info_percentage));
        // The count is 1, for GAME alone.
        assertEquals("1", text(scan, R.id.booster_main_txt_app_count));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.booster_main_scanning_result).getVisibility());
        ListView list = scan.findViewById(R.id.booster_main_list_bg_apps);
        assertEquals(1, list.getChildCount());
        // Row views carry a ListViewItem tag that holds the process and its check box; listed rows
        // start checked.
        RunningProcessAdapters.ListViewItem row = (RunningProcessAdapters.ListViewItem) list.getChildAt(0).getTag();
        assertEquals(GAME, row.detailProcess.getPackageName());
        assertEquals("Game", ((TextView) list.getChildAt(0).findViewById(R.id.row_running_process_txt_label)).getText().toString());
        assertTrue(row.iconCheck.isChecked());
        assertNull(nextScreen());

        // The stored boost_time must equal this stamp, taken just before the click.
        String now = WallClock.Stamp();
        scan.findViewById(R.id.booster_main_rel_kill_ram).performClick();

        // Robolectric's shadow records the package last passed to killBackgroundProcesses.
        assertEquals(GAME, shadowOf(am).getBackgroundPackage());
        assertEquals(now, context.getSharedPreferences("default_settings", Context.MODE_PRIVATE).getString("boost_time", null));
        assertTrue(scan.isFinishing());
        Intent result = nextScreen();
        assertEquals(PhoneBoostActivity.class.getName(), result.getComponent().getClassName());
        // The two spaces after the count are part of the expected text.
        assertEquals("1  App(s) \n hibernated to boost phone", result.getStringExtra("Extra"));

        // the result screen as the scan opened it: phone headers, the text, then it closes itself
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class, result).setup().get();
        assertEquals("Phone", text(boost, R.id.toolbar_title_1));
        assertEquals("Boost", text(boost, R.id.toolbar_title_2));
        assertEquals("1  App(s) \n hibernated to boost phone", text(boost, R.id.boosting_txt_optimize_result));
        // The result screen writes its own times to a separate preferences file, and only after
        // its animation, so the key is still absent here.
        SharedPreferences prefs = context.getSharedPreferences("phone_optimizer_settings", Context.MODE_PRIVATE);
        long before = System.currentTimeMillis();
        assertFalse(prefs.contains("optimize_time"));

        // After 4 s the result panel shows, the progress panel is gone, and both optimize times
        // have been stored at or after before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.boosting_lin_result).getVisibility());
        assertEquals(View.GONE, boost.findViewById(R.id.boosting_rel_process).getVisibility());
        assertTrue(prefs.getLong("optimize_time", 0) >= before);
        assertTrue(prefs.getLong("optimize_time_main", 0) >= before);
        assertFalse(boost.isFinishing());
        // Five more seconds and the screen closes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(boost.isFinishing());

        // boosting again within 20 minutes goes straight to the result
        DefaultSettings.setBoostTime(WallClock.Stamp());
        startScan();
        assertEquals(" Optimized \n Recent optimize: 0 minutes ago", nextScreen().getStringExtra("Extra"));
    }

    @Test
    public void recentMeansTwentyMinutesOrLessEvenAcrossAnHour() throws Exception {
        clock.FivePastTheHour();
        // Called before setBoostTime, because this test has not opened a screen yet.
        DefaultSettings.GetDefaultSettings(context);
        // 20 minutes back is still recent: the scan ends at once with the recent-optimize text.
        DefaultSettings.setBoostTime(WallClock.MinutesAgo(20));
        PhoneBoosterAnalysisActivity scan = startScan();
        assertTrue(scan.isFinishing());
        assertEquals(" Optimized \n Recent optimize: 20 minutes ago", nextScreen().getStringExtra("Extra"));

        // 21 minutes back is not recent: the scan stays open, starts nothing and shows its
        // results.
        DefaultSettings.setBoostTime(WallClock.MinutesAgo(21));
        scan = startScan();
        assertFalse(scan.isFinishing());
        assertNull(nextScreen());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.booster_main_scanning_result).getVisibility());
    }

    @Test
    public void rowMenuKillsUnselectsIgnoresAndOpensDetails() {
        PhoneBoosterAnalysisActivity scan = startScan();
        ListView list = scan.findViewById(R.id.booster_main_list_bg_apps);

        // unselected apps are not killed by "kill all"
        View row = pick(scan, 1);
        assertFalse(((CheckBox) row.findViewById(R.id.row_running_process_chk)).isChecked());
        scan.findViewById(R.id.booster_main_rel_kill_ram).performClick();
        assertNull(shadowOf(am).getBackgroundPackage());
        // boost_time is cleared so the next scan is not sent straight to the result.
        context.getSharedPreferences("default_settings", Context.MODE_PRIVATE).edit().remove("boost_time").commit();

        // details: the confirm dialog's "Continue" opens the system app-details screen
        scan = startScan();
        // Discards one pending started activity so that the next read is the details screen's.
        nextScreen();
        pick(scan, 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("App Details", ((TextView) confirm.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        confirm.findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent details = nextScreen();
        assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
        assertEquals(Uri.fromParts("package", GAME, null), details.getData());
        assertFalse(confirm.isShowing());

        // kill: killed and gone from the list
        pick(scan, 0);
        assertEquals(GAME, shadowOf(am).getBackgroundPackage());
        list = scan.findViewById(R.id.booster_main_list_bg_apps);
        // The list is read again after the kill, and its adapter is now empty.
        assertEquals(0, list.getAdapter().getCount());

        // ignore: gone from the list, and from later scans
        scan = startScan();
        list = scan.findViewById(R.id.booster_main_list_bg_apps);
        // A new scan lists GAME again after it was killed.
        assertEquals(1, list.getAdapter().getCount());
        pick(scan, 2);
        assertEquals(0, list.getAdapter().getCount());
        scan = startScan();
        // The count reads 0: GAME is ignored and nothing else qualifies.
        assertEquals("0", text(scan, R.id.booster_main_txt_app_count));
    }

    @Test
    public void batteryResultShowsBatteryHeaders() {
        // IsBattery set to yes switches the toolbar headers from Phone Boost to Battery
        // Optimization.
        Intent intent = new Intent(context, PhoneBoostActivity.class).putExtra("From Notification", "No")
                .putExtra("Extra", "2  App(s) \n hibernated to stop battery draining").putExtra("IsBattery", "yes");
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class, intent).setup().get();
        assertEquals("Battery", text(boost, R.id.toolbar_title_1));
        assertEquals("Optimization", text(boost, R.id.toolbar_title_2));
        assertEquals("2  App(s) \n hibernated to stop battery draining", text(boost, R.id.boosting_txt_optimize_result));
    }

    @Test
    public void scanLeftBeforeItsTimeOpensNothing() throws Exception {
        DefaultSettings.GetDefaultSettings(context);
        // A fresh boost_time would send this scan to the result screen. Leaving with back and
        // destroying it before the five seconds pass must stop that, so nothing is started.
        DefaultSettings.setBoostTime(WallClock.Stamp());
        Intent intent = new Intent(context, PhoneBoosterAnalysisActivity.class).putExtra("From Notification", "No");
        ActivityController<PhoneBoosterAnalysisActivity> scan = Robolectric.buildActivity(PhoneBoosterAnalysisActivity.class, intent).setup();
        scan.get().onBackPressed();
        scan.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextScreen());
    }

    @Test
    public void resultKeepsItsHeadersAndTextWhenRecreated() {
        Intent intent = new Intent(context, PhoneBoostActivity.class).putExtra("From Notification", "No")
                .putExtra("Extra", "2  App(s) \n hibernated to stop battery draining").putExtra("IsBattery", "yes");
        ActivityController<PhoneBoostActivity> boost = Robolectric.buildActivity(PhoneBoostActivity.class, intent).setup();
        // Rebuilds the activity from the same intent; its headers and text must come back.
        boost.recreate();
        assertEquals("Battery", text(boost.get(), R.id.toolbar_title_1));
        assertEquals("2  App(s) \n hibernated to stop battery draining", text(boost.get(), R.id.boosting_txt_optimize_result));
    }
}
