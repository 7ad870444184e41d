/*
 * Robolectric tests that walk the CPU cooler chain: home opens the scan, the scan opens the
 * heating apps, and cool down leads to the cooling screen and then the done screen. Each timed
 * handoff is driven by idling the main looper for a set number of seconds. setUp fakes a 34.0 °C
 * battery temperature with a sticky broadcast and grants usage-stats access. It also installs one
 * app with recent usage so it counts as running, and registers both raw sounds with
 * ShadowMediaPlayer so the screens' players can start. nextScreen() asserts and consumes each
 * started activity in order, and the players' states show whether each screen's sound stopped when
 * it left.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CPUCoolerTest {

    private static final String GAME = "com.example.game";
    /**
     * Message expected for one killed app, carried as the "appCount" extra from heating apps to
     * cooling to done.
     */
    private static final String HIBERNATED = "1  App(s) \n hibernated to cool phone CPU";

    private Context context;
    private ActivityManager am;
    private SharedPreferences settings;

    @Rule
    public final WallClock clock = new WallClock();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        settings = context.getSharedPreferences("default_settings", Context.MODE_PRIVATE);
        // 340 tenths is 34.0 °C, which is in the slight_heated band.
        Temperature(340);
        AppOpsManager app_ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is allowed for this app's own uid and package, so the usage stats below can
        // be read.
        shadowOf(app_ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid,
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // a user app used five minutes ago counts as running
        InstalledApps.Install(context, GAME, "Game", 0);
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The usage window runs from ten minutes ago to now, with last use five minutes ago.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(GAME).setFirstTimeStamp(now - 600000).setLastTimeStamp(now).setLastTimeUsed(now - 300000).build());

        // MediaPlayer.create(context, R.raw.x) opens android.resource://<package>/<id>
        for (int sound : new int[]{R.raw.scanning_sound, R.raw.fan_sound}) {
            // Duration 1000 ms with no preparation delay, registered under the exact resource URI
            // each player opens.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private void Temperature(int tenths) {
        // Sticky, so a screen that reads the battery state on create or resume gets the latest
        // value; only the temperature extra is set.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    }

    /** The cooling time is stored as the yyyyMMddHHmm of a moment from then to now. */
    private void assertStoredSince(String then) {
        // An empty default fails the length check. Fixed-width digit strings compare in time
        // order, so compareTo brackets the stored moment between then and now.
        String stored = settings.getString("cool_time", "");
        assertTrue(stored, stored.length() == 12 && stored.compareTo(then) >= 0
                && stored.compareTo(WallClock.MinutesAgo(0)) <= 0);
    }

    private static void idle(int seconds) {
        // Advances the clock and runs every main-looper task that falls due, which is how the
        // screens' delayed handoffs fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent nextScreen(Class<?> expected) {
        // Consumes the oldest started activity and fails unless it is the expected screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The home screen's CPU cooler entry, then the scan. */
    private CPUAnalysisActivity StartAnalysis() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_cpu_cooler).performClick();
        // The scan is built from the intent the home entry fired.
        return Robolectric.buildActivity(CPUAnalysisActivity.class, nextScreen(CPUAnalysisActivity.class)).setup().get();
    }

    private ActivityController<CPUHeatingAppsActivity> HeatingApps() {
        // Six seconds lets the scan finish and open the heating apps.
        idle(6);
        return Robolectric.buildActivity(CPUHeatingAppsActivity.class, nextScreen(CPUHeatingAppsActivity.class)).setup();
    }

    /** The screen's sound plays in a loop until the screen leaves after the given seconds. */
    private static void assertLoopsUntilLeaving(MediaPlayer player, int seconds) {
        // The sound must be looping and playing while the screen is shown.
        assertTrue(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        idle(seconds);
        // After the screen's time is up it has left and released its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void coolDownKillsTheAppsAndWalksThroughCoolingAndDone() {
        // scanning: the sound loops until the screen leaves for the heating apps
        CPUAnalysisActivity analysis = StartAnalysis();
        // The scan's sound plays for six seconds before it hands over.
        assertLoopsUntilLeaving(analysis.media_player, 6);
        assertTrue(analysis.isFinishing());
        ActivityController<CPUHeatingAppsActivity> controller =
                Robolectric.buildActivity(CPUHeatingAppsActivity.class, nextScreen(CPUHeatingAppsActivity.class)).setup();
        CPUHeatingAppsActivity heating = controller.get();

        // At 34.0 °C the state reads slight_heated; the one running app is listed by its label.
        assertEquals(context.getString(R.string.slight_heated), text(heating, R.id.heating_apps_txt_cpu_state));
        assertEquals("34.0 °C", text(heating, R.id.heating_apps_txt_cpu_temp));
        assertEquals("1", text(heating, R.id.heating_apps_txt_apps_count));
        ListView list = heating.findViewById(R.id.heating_apps_list_view);
        assertEquals("Game", ((TextView) list.getChildAt(0).findViewById(R.id.row_running_process_txt_label)).getText().toString());

        // the settings screen's unit switch, then back to this screen
        SharePreferenceUtils.getInstance(context).setTempFormat(false);
        // Pause and resume make the screen reread the unit.
        controller.pause().resume();
        // 34.0 × 9 / 5 + 32 = 93.2 °F.
        assertEquals("93.2 °F", text(heating, R.id.heating_apps_txt_cpu_temp));

        // Lower bound for the cooling time stored later.
        String before = WallClock.MinutesAgo(0);
        heating.findViewById(R.id.heating_apps_rel_cool_down).performClick();
        // Cool down kills the listed app and closes this screen.
        assertEquals(GAME, shadowOf(am).getBackgroundPackage());
        assertTrue(heating.isFinishing());
        Intent cooling_intent = nextScreen(CPUCoolingActivity.class);
        assertEquals(HIBERNATED, cooling_intent.getStringExtra("appCount"));

        // the fan turns for 5 s with its sound, then the done screen; the cooling time is stored
        CPUCoolingActivity cooling = Robolectric.buildActivity(CPUCoolingActivity.class, cooling_intent).setup().get();
        // The fan runs for five seconds.
        assertLoopsUntilLeaving(cooling.media_player, 5);
        assertTrue(cooling.isFinishing());
        Intent done_intent = nextScreen(CPUDoneActivity.class);
        assertEquals(HIBERNATED, done_intent.getStringExtra("appCount"));
        assertStoredSince(before);

        // the done screen stores it again, shows the result and closes the whole chain
        settings.edit().remove("cool_time").commit();
        CPUDoneActivity done = Robolectric.buildActivity(CPUDoneActivity.class, done_intent).setup().get();
        assertStoredSince(before);
        assertEquals(HIBERNATED, text(done, R.id.cpu_done_txt_optimized_status));
        assertFalse(done.isFinishing());
        // Seven seconds in, the done screen finishes.
        idle(7);
        assertTrue(done.isFinishing());
    }

    @Test
    public void recentMeansTwentyMinutesOrLessEvenAcrossAnHour() throws Exception {
        // The WallClock rule's time is set before any cool time is computed.
        clock.FivePastTheHour();
        DefaultSettings.GetDefaultSettings(context);
        // Exactly 20 minutes since cooling counts as recent: the scan skips the heating apps and
        // goes straight to cooling with the "recent" message.
        DefaultSettings.setCoolTime(WallClock.MinutesAgo(20));
        StartAnalysis();
        idle(6);
        assertEquals("No CPU Heat Problem\nRecent CPU cooled: 20minutes ago",
                nextScreen(CPUCoolingActivity.class).getStringExtra("appCount"));

        // At 21 minutes it no longer counts as recent, so HeatingApps() must find the heating apps
        // screen started.
        DefaultSettings.setCoolTime(WallClock.MinutesAgo(21));
        StartAnalysis();
        HeatingApps();
    }

    @Test
    public void stateTextFollowsTheTemperatureBands() {
        StartAnalysis();
        ActivityController<CPUHeatingAppsActivity> controller = HeatingApps();
        // Read pairwise with states: each band edge is checked on both sides, for example 32.9 °C
        // gives running_fine and 33.0 °C gives slight_heated, and 48.0 °C gives extreme heat.
        int[] tenths = {209, 210, 239, 240, 299, 329, 330, 359, 360, 419, 420, 449, 450, 479, 480};
        int[] states = {R.string.running_fine, R.string.no_heat_problem, R.string.no_heat_problem, R.string.running_fine,
                R.string.no_heat_problem, R.string.running_fine, R.string.slight_heated, R.string.slight_heated,
                R.string.heat_increasing, R.string.heat_increasing, R.string.heating_cpu, R.string.heating_cpu,
                R.string.heated_cpu, R.string.heated_cpu, R.string.lbl_extreme_heat};
        for (int i = 0; i < tenths.length; i++) {
            Temperature(tenths[i]);
            // Pause and resume make the screen reread the sticky temperature.
            controller.pause().resume();
            // The failure message names the tenths that failed.
            assertEquals(tenths[i] + "", context.getString(states[i]), text(controller.get(), R.id.heating_apps_txt_cpu_state));
        }
    }

    @Test
    public void rowMenuUnselectsAndKills() {
        // an app unselected in the menu survives "cool down"
        StartAnalysis();
        CPUHeatingAppsActivity heating = HeatingApps().get();
        ListView list = heating.findViewById(R.id.heating_apps_list_view);
        // Clicking a row opens a dialog whose item 1 unselects the app and item 0 kills it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        heating.findViewById(R.id.heating_apps_rel_cool_down).performClick();
        // The unselected app was not killed.
        assertNull(shadowOf(am).getBackgroundPackage());
        // Consumes the cooling screen so the next scan's screens are read in order.
        nextScreen(CPUCoolingActivity.class);

        // the menu's Kill kills the app and drops it from the list
        StartAnalysis();
        heating = HeatingApps().get();
        list = heating.findViewById(R.id.heating_apps_list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(GAME, shadowOf(am).getBackgroundPackage());
        // A killed app is dropped from the adapter at once.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aScreenLeftBeforeItsTimeStopsItsSoundAndOpensNothing() {
        // the scan, then the fan: back before their time is up
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_cpu_cooler).performClick();
        ActivityController<CPUAnalysisActivity> analysis =
                Robolectric.buildActivity(CPUAnalysisActivity.class, nextScreen(CPUAnalysisActivity.class)).setup();
        MediaPlayer player = analysis.get().media_player;
        // Back press and destroy during the scan must release the player at once.
        analysis.get().onBackPressed();
        analysis.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // After the scan's six seconds, nothing has been started.
        idle(6);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Built directly with the extras the heating apps screen would send.
        Intent cooling_intent = new Intent(context, CPUCoolingActivity.class).putExtra("From Notification", "No")
                .putExtra("appCount", HIBERNATED);
        ActivityController<CPUCoolingActivity> cooling = Robolectric.buildActivity(CPUCoolingActivity.class, cooling_intent).setup();
        player = cooling.get().media_player;
        cooling.get().onBackPressed();
        cooling.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // After the fan's five seconds, nothing has been started.
        idle(5);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the done screen left once its check mark shows does not close the heating apps opened after it
        Intent done_intent = new Intent(context, CPUDoneActivity.class).putExtra("From Notification", "No")
                .putExtra("appCount", HIBERNATED);
        ActivityController<CPUDoneActivity> done = Robolectric.buildActivity(CPUDoneActivity.class, done_intent).setup();
        // One second in, the done screen is still within its seven seconds when it is left.
        idle(1);
        done.get().onBackPressed();
        done.pause().stop().destroy();
        CPUHeatingAppsActivity heating = Robolectric.buildActivity(CPUHeatingAppsActivity.class,
                new Intent(context, CPUHeatingAppsActivity.class).putExtra("From Notification", "Yes")).setup().get();
        // This covers the moment the done screen would have closed the chain.
        idle(6);
        assertFalse(heating.isFinishing());
    }

    @Test
    public void doneScreenKeepsItsResultWhenRecreated() {
        Intent done_intent = new Intent(context, CPUDoneActivity.class).putExtra("From Notification", "No")
                .putExtra("appCount", HIBERNATED);
        ActivityController<CPUDoneActivity> done = Robolectric.buildActivity(CPUDoneActivity.class, done_intent).setup();
        // Recreate destroys the activity and builds a new one from the same intent; the status
        // must still show the message from "appCount".
        done.recreate();
        assertEquals(HIBERNATED, text(done.get(), R.id.cpu_done_txt_optimized_status));
    }
}
