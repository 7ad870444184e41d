/*
 * Exercises the junk cleaner under Robolectric. Setup writes fake external storage with one .apk,
 * .log and .tmp file plus a .txt that is not junk, and installs one app whose storage stats report
 * a cache size. The tests open the analysis screen from the home screen and check its groups,
 * totals and check boxes. They then run a clean and check the deleted files and the result screen.
 * AsyncTask work runs inline, so scans finish during activity setup, while the clean runs on
 * another thread and is awaited by polling. Other tests cover the recent-clean shortcut, the
 * permission dialog when usage stats are empty, and the result screen surviving recreation.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    /**
     * Byte sizes of the fake junk. CACHE is what the storage stats report for the one installed
     * app; the others are file lengths. Their grand total is 500,000 + 20,000 + 3,000 + 400 =
     * 523,400.
     */
    private static final long CACHE = 500_000, APK = 20_000, LOG = 3_000, TMP = 400;

    private Context context;
    /**
     * The files a clean should or should not remove. app_cache sits in the app's Android/data
     * cache folder, so a System Cache clean can be checked on disk.
     */
    private File apk, log, tmp, app_cache;

    /**
     * Clock rule; the cross-hour test calls FivePastTheHour on it.
     */
    @Rule
    public final WallClock clock = new WallClock();

    /**
     * Each call writes every file again at its set size, so calling it a second time mid-test
     * restores what an earlier clean deleted.
     */
    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // the scans run as the screen starts them; only their thread is made the test's own
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Allows the get-usage-stats app-op for this app's own uid and package. The permission
        // dialog test shows the dialog still appears when the stats themselves are empty.
        AppOpsManager app_ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(app_ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid,
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // All fake junk lives under Robolectric's external storage directory, in different
        // folders, so the scan has to walk subdirectories.
        File root = Environment.getExternalStorageDirectory();
        apk = write(new File(root, "Download/old.apk"), APK);
        log = write(new File(root, "logs/app.log"), LOG);
        tmp = write(new File(root, "a/b/c.tmp"), TMP);
        write(new File(root, "Download/notes.txt"), 7_000);

        // The app is installed with no label and no flags. Its cacheBytes are served by the shadow
        // StorageStatsManager for the default volume and the current user, and this is the size
        // the System Cache group should show.
        PackageInfo info = InstalledApps.Install(context, "com.example.cached", null, 0);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = CACHE;
        StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        shadowOf(ssm).addStorageStats(StorageManager.UUID_DEFAULT, info.packageName, Process.myUserHandle(), stats);
        // A real file in the app's cache folder. Its deletion shows that System Cache was cleaned.
        // Its 1,000 bytes are not part of any asserted total, so the cache size comes from the
        // stats alone.
        app_cache = write(new File(root, "Android/data/com.example.cached/cache/img.bin"), 1_000);
    }

    @After
    public void tearDown() {
        // Undoes the inline executor set in setUp.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Creates the parent folders and writes size zero bytes. The size is cast to int, so it must
     * stay below 2 GB.
     */
    private static File write(File file, long size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[(int) size]);
        }
        return file;
    }

    /**
     * Adds one daily entry for the cached app spanning 0 to Long.MAX_VALUE, so it falls inside any
     * query window. A test that skips this gets the permission dialog instead of the list.
     */
    private void usageStats() {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.cached").setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).build());
    }

    /**
     * Formats the expected sizes with the same Formatter call and context, so the expected strings
     * match the screen in any locale.
     */
    private String size(long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The home screen's junk cleaner entry opens the analysis, which scans as it starts. */
    private JunkAnalysisActivity openFromHome() {
        // setup() runs create, start and resume. Robolectric does not launch started activities
        // itself, so the intent the click started is read back and used to build the analysis
        // screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_junk_cleaner).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        JunkAnalysisActivity activity = Robolectric.buildActivity(JunkAnalysisActivity.class, intent).setup().get();
        // Runs the main-looper work the scans posted; after this, the list and totals are filled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CheckBox groupBox(JunkAnalysisActivity activity, int group) {
        ExpandableListView list = activity.findViewById(R.id.junk_analysis_list_junks);
        // Builds a new group view from the adapter without a convertView, rather than using a row
        // on screen. Clicks on its box must still reach the adapter and update the totals, as the
        // first test relies on.
        return activity.mAdapter.getGroupView(group, false, null, list).findViewById(R.id.row_junk_group_chk_select);
    }

    /**
     * Opens the screen with the last clean stored that many minutes back; again if the minute
     * turned meanwhile, so the screen's stamp is the test's.
     */
    private JunkAnalysisActivity openCleanedAgo(int ago) {
        while (true) {
            String now = WallClock.MinutesAgo(0);
            // commit writes the stamp synchronously, so it is stored before the screen opens and
            // reads it.
            context.getSharedPreferences("default_settings", Context.MODE_PRIVATE).edit()
                    .putString("clean_time", WallClock.MinutesAgo(ago)).commit();
            JunkAnalysisActivity activity = openFromHome();
            if (now.equals(WallClock.MinutesAgo(0))) {
                return activity;
            }
            // Drops the activities the discarded round started, so the caller's next read comes
            // from the last round.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
    }

    @Test
    public void scanShowsGroupsCleanDeletesCheckedAndShowsResult() throws Exception {
        // With usage stats present, no permission dialog may appear; the assertion below checks
        // this.
        usageStats();
        JunkAnalysisActivity activity = openFromHome();
        assertNull(ShadowDialog.getLatestDialog());

        // four groups with their sizes; the .txt file is no junk
        long total = CACHE + APK + TMP + LOG;
        // Groups are expected in this fixed order: cache, APK, temp, log. The later clicks rely on
        // index 1 being Obsolete APK and index 3 being Log Files.
        long[] sizes = {CACHE, APK, TMP, LOG};
        String[] names = {"System Cache", "Obsolete APK", "Temp Files", "Log Files"};
        ExpandableListView list = activity.findViewById(R.id.junk_analysis_list_junks);
        assertEquals(4, activity.mAdapter.getGroupCount());
        for (int i = 0; i < 4; i++) {
            View row = activity.mAdapter.getGroupView(i, false, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.row_junk_group_txt_app_name)).getText().toString());
            assertEquals(size(sizes[i]), ((TextView) row.findViewById(R.id.row_junk_group_txt_size)).getText().toString());
        }
        // The System Cache group's first child is the app whose storage stats were added.
        assertEquals("com.example.cached", ((com.dm.apps.phoneoptimizer.rs.classes.JunkInfo)
                activity.mAdapter.getChild(0, 0)).mPackageName);
        // System cache shows 500,000 bytes, the second field shows the 23,400 bytes from files,
        // and both the total and the progress message show 523,400.
        assertEquals(size(CACHE), text(activity, R.id.junk_analysis_txt_system_cache));
        assertEquals(size(APK + TMP + LOG), text(activity, R.id.junk_analysis_txt_reschedule_cache));
        assertEquals(size(total), text(activity, R.id.junk_analysis_txt_total_size));
        assertEquals(size(total), text(activity, R.id.junk_analysis_txt_progress_message));
        // the progress names the last file scanned
        String scanned = text(activity, R.id.junk_analysis_txt_scanning_value);
        // Any of the three junk files may be scanned last, so only membership is checked.
        // "Scanning" and the path are joined with no space.
        assertTrue(scanned, Arrays.asList("Scanning" + apk.getAbsolutePath(), "Scanning" + log.getAbsolutePath(),
                "Scanning" + tmp.getAbsolutePath()).contains(scanned));
        View clean = activity.findViewById(R.id.junk_analysis_rel_clean_junks);
        assertEquals(View.VISIBLE, clean.getVisibility());
        assertTrue(clean.isEnabled());

        // unchecking a group takes its size off the total, checking it again puts it back
        groupBox(activity, 1).performClick();
        // 523,400 − 20,000 = 503,400 while Obsolete APK is unticked.
        assertEquals(size(total - APK), text(activity, R.id.junk_analysis_txt_progress_message));
        groupBox(activity, 1).performClick();
        assertEquals(size(total), text(activity, R.id.junk_analysis_txt_progress_message));
        // unchecking the log file's row takes its size off and keeps it
        View log_row = activity.mAdapter.getChildView(3, 0, true, null, list);
        assertEquals("app.log", ((TextView) log_row.findViewById(R.id.row_junk_child_txt_type)).getText().toString());
        ((CheckBox) log_row.findViewById(R.id.row_junk_child_chk_select)).performClick();
        // 523,400 − 3,000 = 520,400. This figure is carried into the Done extra, and the log file
        // must survive the clean.
        assertEquals(size(total - LOG), text(activity, R.id.junk_analysis_txt_progress_message));

        // Stamps are parsed as numbers, so the stored clean_time must lie between the minute
        // before the click and the minute after it.
        long before = Long.parseLong(WallClock.MinutesAgo(0));
        clean.performClick();
        long after = Long.parseLong(WallClock.MinutesAgo(0));
        // Cleaning finishes the analysis screen and starts the result screen, passing the checked
        // size in the Done extra.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(size(total - LOG) + " Cleaned", result.getStringExtra("Done"));
        long stored = Long.parseLong(context.getSharedPreferences("default_settings", Context.MODE_PRIVATE).getString("clean_time", null));
        assertTrue(before <= stored && stored <= after);
        // Deletions happen off the main thread, so they are awaited before the files are checked.
        awaitClean();
        assertFalse(tmp.exists());
        assertFalse(apk.exists());
        assertFalse(app_cache.exists());
        assertTrue(log.exists());

        // the result screen animates to the result and closes itself
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class, result).create();
        JunkCleanActivity done = controller.get();
        View done_panel = done.findViewById(R.id.junk_clean_rel_done);
        assertEquals(View.INVISIBLE, done_panel.getVisibility());
        controller.start().resume().visible();
        // Advances the main looper in 100 ms steps, for up to 10 s, until the panel shows.
        for (int i = 0; i < 100 && done_panel.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, done_panel.getVisibility());
        assertEquals(size(total - LOG) + " Cleaned", text(done, R.id.junk_clean_txt_cache_size));
        assertEquals("system cache junks cleaned", text(done, R.id.junk_clean_txt_clean_status));
        assertFalse(done.isFinishing());
        // Seven more seconds of looper time must be enough for the screen to close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(done.isFinishing());
    }

    /** The clean runs on its own thread: the temp files go last. */
    private void awaitClean() throws InterruptedException {
        // Polls every 10 ms for about 10 s at most. On timeout it returns quietly and leaves the
        // exists checks that follow to fail.
        for (int i = 0; i < 1000 && tmp.exists(); i++) {
            Thread.sleep(10);
        }
    }

    /** The list's own on-screen row that shows the group. */
    private static CheckBox shownBox(ExpandableListView list, String name) {
        // Searches only the views now attached to the list, so the group must be on screen. Rows
        // without the group label, such as child rows, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.row_junk_group_txt_app_name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i).findViewById(R.id.row_junk_group_chk_select);
            }
        }
        throw new AssertionError(name + " is not on screen");
    }

    private static void layOut() {
        // Gives the main looper 100 ms so that pending layout passes and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Unticks the group's on-screen box, folds System Cache by tapping its row, so the rows
     * below it are redrawn on recycled views, and cleans once the group is still unticked.
     */
    private JunkAnalysisActivity cleanWithout(String name, long size) throws InterruptedException {
        // Clears clean_time so the recent-clean shortcut cannot close the screen before the list
        // shows.
        context.getSharedPreferences("default_settings", Context.MODE_PRIVATE).edit().remove("clean_time").commit();
        JunkAnalysisActivity activity = openFromHome();
        ExpandableListView list = activity.findViewById(R.id.junk_analysis_list_junks);
        shownBox(list, name).performClick();
        layOut();
        // Flat position 0 is the System Cache header; clicking it collapses that group, as the
        // next assertion checks.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        layOut();
        assertFalse(list.isGroupExpanded(0));
        // Looks the box up again after relayout, because the earlier row view may now be recycled
        // for another group.
        assertFalse(shownBox(list, name).isChecked());
        // The total minus the unticked group, for example 523,400 − 3,000 = 520,400 for Log Files.
        assertEquals(size(CACHE + APK + TMP + LOG - size), text(activity, R.id.junk_analysis_txt_progress_message));
        activity.findViewById(R.id.junk_analysis_rel_clean_junks).performClick();
        awaitClean();
        return activity;
    }

    private static String done(JunkAnalysisActivity activity) {
        // Takes the next started activity off the queue; there must be one, or getStringExtra is
        // called on null.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("Done");
    }

    /** A phone whose screen shows all the rows. */
    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void aGroupsBoxDecidesWhetherThatGroupIsCleaned() throws Exception {
        // The qualifiers above make the screen tall enough for shownBox to find every group row
        // attached.
        usageStats();
        JunkAnalysisActivity activity = cleanWithout("Log Files", LOG);
        // 500,000 + 20,000 + 400 = 520,400 bytes cleaned; the log file stays.
        assertEquals(size(CACHE + APK + TMP) + " Cleaned", done(activity));
        assertTrue(log.exists());
        assertFalse(apk.exists());
        assertFalse(tmp.exists());
        assertFalse(app_cache.exists());
        // the screen lives through the clean's finish, the emptied groups laid out on recycled rows
        for (int i = 0; i < 100 && !"Scan Completed".equals(text(activity, R.id.junk_analysis_txt_scanning_value)); i++) {
            Thread.sleep(10);
            layOut();
        }
        layOut();
        assertEquals("Scan Completed", text(activity, R.id.junk_analysis_txt_scanning_value));

        // the same storage again, System Cache unticked this time
        setUp();
        // The second round expects 20,000 + 400 + 3,000 = 23,400 bytes cleaned, with the app cache
        // file kept.
        assertEquals(size(APK + TMP + LOG) + " Cleaned", done(cleanWithout("System Cache", CACHE)));
        assertTrue(app_cache.exists());
        assertFalse(apk.exists());
        assertFalse(log.exists());
        assertFalse(tmp.exists());
    }

    @Test
    public void cleanWithinTwentyMinutesIsAlreadyCleanedEvenAcrossAnHour() throws Exception {
        // Places the test just past an hour mark, so both stored stamps fall in the previous hour.
        clock.FivePastTheHour();
        usageStats();
        // Exactly 20 minutes still counts as recent: the screen finishes at once and forwards to
        // the result screen with Already Cleaned.
        JunkAnalysisActivity recent = openCleanedAgo(20);
        assertTrue(recent.isFinishing());
        Intent already = shadowOf(recent).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), already.getComponent().getClassName());
        assertEquals("Already Cleaned", already.getStringExtra("Done"));
        assertEquals("Recently Junks Cleaned 20 minutes ago", already.getStringExtra("Value"));

        // 21 minutes is past the limit, so the screen stays open and offers a clean.
        JunkAnalysisActivity later = openCleanedAgo(21);
        assertFalse(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals(View.VISIBLE, later.findViewById(R.id.junk_analysis_rel_clean_junks).getVisibility());
    }

    @Test
    public void emptyUsageStatsBringUpThePermissionDialog() {
        // usageStats() is not called here, so the stats are empty even though the app-op is
        // allowed.
        JunkAnalysisActivity activity = openFromHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_permission_btn_ok).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.intent.getAction());
        // The request code must be the activity's own constant, so the settings result comes back
        // to it.
        assertEquals(activity.RESULT_ACTION_USAGE_ACCESS_SETTINGS, request.requestCode);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resultScreenKeepsItsTextWhenRecreated() {
        // The result screen is built directly, not through the analysis screen; these extras are
        // all it has to show.
        Intent intent = new Intent(context, JunkCleanActivity.class).putExtra("From Notification", "No")
                .putExtra("Done", "1.00 MB Cleaned").putExtra("Value", "system cache junks cleaned");
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class, intent).setup();
        // Destroys and rebuilds the activity; the texts checked below must survive this.
        controller.recreate();
        JunkCleanActivity done = controller.get();
        View done_panel = done.findViewById(R.id.junk_clean_rel_done);
        for (int i = 0; i < 100 && done_panel.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("1.00 MB Cleaned", text(done, R.id.junk_clean_txt_cache_size));
        assertEquals("system cache junks cleaned", text(done, R.id.junk_clean_txt_clean_status));
    }
}
