/*
 * Robolectric tests that drive the battery features end to end: sticky ACTION_BATTERY_CHANGED
 * broadcasts stand in for the system, the main looper is idled after each one so receivers run,
 * and assertions read screens, notifications, the shadow ActivityManager and shared preferences.
 * battery() sends and idles, later() moves the system clock, runningApps() sets what counts as
 * running, and startFromLauncher() and openSaver() follow the intents the screens really fire.
 * Order matters: a service must exist before the battery events it should see. nextScreen() hands
 * out started activities one at a time, so each test reads them in the order they were launched.
 */
package com.dm.apps.phoneoptimizer.rs;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dm.apps.phoneoptimizer.rs.services.MyBatteryService;
import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;
import com.dm.apps.phoneoptimizer.rs.utils.PreferAppList;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.itangqi.waveloadingview.WaveLoadingView;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    /**
     * Package used as the one draining app in every test that needs a running user app.
     */
    private static final String DRAIN = "com.example.drain";
    private Context context;

    @Before
    public void setUp() {
        // Each test gets a fresh application, so preferences, notifications and sticky broadcasts
        // do not leak between tests.
        context = RuntimeEnvironment.getApplication();
        // the screens' AsyncTasks run where they are started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A battery broadcast as the system sends it (sticky), status following plug and level. */
    private void battery(int level, int plugged, int temperature) {
        // Status follows plug and level: unplugged is always DISCHARGING whatever the level, so
        // battery(100, 0) means just unplugged at full; plugged at 100 is FULL, as in battery(100,
        // AC); plugged below 100 is CHARGING, as in battery(90, AC).
        int status = plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level == 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING;
        // Scale is fixed at 100, so the level reads directly as a percent. Voltage is 4200 mV,
        // which the saver test expects to see as "4.2V". Being sticky, the last value also reaches
        // receivers and screens that register after it was sent.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        // Runs the receivers before the caller's next step, so consecutive calls reach the service
        // as separate events in order.
        idle();
    }

    private void battery(int level, int plugged) {
        // 300 tenths of a degree, so 30.0 °C unless a test needs another temperature.
        battery(level, plugged, 300);
    }

    private static void idle() {
        // Runs every task queued on the main looper without moving the clock, so delayed work does
        // not fire here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(int minutes) {
        // Moves the clock forward; charge-session durations come from this, which is how later(80)
        // plus later(10) becomes the "01:30" checked in the history test.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent nextScreen() {
        // Pops the oldest activity start not yet read, or null when none is left; the last test
        // relies on that null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ActivityController<BatterySaverActivity> openSaver() {
        // The home screen is set up only so its battery saver entry can be clicked and fire the
        // real intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_battery_saver).performClick();
        // The saver is built from the intent home fired, so it gets exactly the extras home sends.
        return Robolectric.buildActivity(BatterySaverActivity.class, nextScreen()).setup();
    }

    private List<Notification> notifications(String channel) {
        List<Notification> found = new ArrayList<>();
        // Collects only the notifications on the given channel; the tests use "battery_reminder"
        // for reminders and "battery_service" for the service's own status notification.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (channel.equals(n.getChannelId())) {
                found.add(n);
            }
        }
        return found;
    }

    /** User apps that run now, in this order. */
    private void runningApps(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : packages) {
            // Each package is installed before it is reported as running.
            InstalledApps.Install(context, name, name, 0);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = name;
            // Process name and package list are both the package name, one package per process.
            process.pkgList = new String[]{name};
            processes.add(process);
        }
        // Replaces the whole running-process list, so a later call forgets earlier packages, and
        // the order given is the order reported.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** The app as the launcher starts it; Robolectric leaves creating the started service to the test. */
    private void startFromLauncher() {
        // The same launch intent the launcher would use, so HomeActivity starts as on a real
        // device.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(HomeActivity.class, launch).setup();
        // Robolectric only records started services, so the test checks that the recorded one is
        // the battery service, then builds it from that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyBatteryService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(MyBatteryService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void launcherStartsTheServiceThatRemindsAndRecordsCharges() {
        // From here on the service sees every battery event, as it would after a real launch.
        startFromLauncher();
        // Going to 12% while unplugged must post one reminder that opens the battery saver.
        battery(12, 0);
        assertReminder(BatterySaverActivity.class);
        // Charging, then full, then unplugged with no time passing: one session that the history
        // counts as healthy.
        battery(90, BATTERY_PLUGGED_AC);
        battery(100, BATTERY_PLUGGED_AC);
        battery(100, 0);
        BatteryChargeHistoryActivity history = Robolectric.buildActivity(BatteryChargeHistoryActivity.class).setup().get();
        assertEquals("1", text(history, R.id.charge_history_txt_healthy));
    }

    @Test
    public void screenOffStopsRunningUnlistedAppsOnlyWhileKillAppsIsOn() {
        String kept = "com.example.kept";
        // Both apps run; "kept" is then put on the locked list.
        runningApps(DRAIN, kept);
        new PreferAppList().addLocked(context, kept);
        startFromLauncher();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Kill apps is off by default, so screen off stops nothing and no background kill is
        // recorded.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(am).getBackgroundPackage());

        // Clicking the settings row turns kill apps on for the next screen-off.
        Robolectric.buildActivity(AppSettingsActivity.class).setup().get().findViewById(R.id.settings_lin_kill_apps).performClick();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // the whitelisted app runs last: had it been stopped, it would be the last one stopped
        assertEquals(DRAIN, shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void saverShowsWhatTheServiceSendsInTheChosenUnit() {
        // DRAIN is running, so the saver must report one draining app.
        runningApps(DRAIN);
        // Sent before the saver opens, so the screen can read the sticky value at 30.5 °C while
        // charging on AC.
        battery(25, BATTERY_PLUGGED_AC, 305);
        ActivityController<BatterySaverActivity> saver = openSaver();
        BatterySaverActivity screen = saver.get();
        // Opening the saver starts the service; the test creates it so that it relays the later
        // broadcasts to the screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyBatteryService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyBatteryService.class, started).create().startCommand(0, 1);
        idle();

        // One more percent; every check below must show 26, not the 25 sent before the service
        // existed.
        battery(26, BATTERY_PLUGGED_AC, 305);
        assertEquals("26%", text(screen, R.id.battery_saver_txt_percentage));
        WaveLoadingView wave = screen.findViewById(R.id.waveLoadingView);
        assertEquals(26, wave.getProgressValue());
        // At 26% the wave uses the average-level colour.
        assertEquals(ContextCompat.getColor(context, R.color.battery_average), wave.getWaveColor());
        assertEquals("30.5°C", text(screen, R.id.battery_saver_txt_battery_temp));
        assertEquals("4.2V", text(screen, R.id.battery_saver_txt_battery_voltage));
        // quick stage on AC: 74 % at the nominal 1.2 min per percent
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pbQuick).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pbFull).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.battery_saver_img_usb).getVisibility());
        // 74% left at 1.2 min per percent is 88.8 minutes, shown as 89: "01" hours and "29"
        // minutes.
        assertEquals("01", text(screen, R.id.battery_saver_txt_hour));
        assertEquals("29", text(screen, R.id.battery_saver_txt_min));
        // One running unlisted user app gives the singular message and the "Fix now" button.
        assertEquals("1 app is draining power", text(screen, R.id.battery_saver_txt_power_issue));
        assertEquals("Fix now", text(screen, R.id.battery_saver_txt_optimize));

        // At 95% on AC the trickle stage is shown in place of the quick stage.
        battery(95, BATTERY_PLUGGED_AC, 305);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pbTrickle).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pbQuick).getVisibility());
        // Unplugging at the same level hides the plug icon.
        battery(95, 0, 305);
        assertEquals(View.GONE, screen.findViewById(R.id.battery_saver_img_usb).getVisibility());

        // the settings switch turns the unit to °F, in the service's notification and on return
        saver.pause();
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // Clicking the temperature row switches the unit to Fahrenheit.
        settings.findViewById(R.id.settings_lin_temperature).performClick();
        idle();
        Notification status = notifications("battery_service").get(0);
        // 30.5 °C converts as 30.5 × 9 / 5 + 32 = 86.9 °F; the service's status notification must
        // already use the new unit.
        assertEquals("Temperature 86.9°F", status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Resume makes the saver reread the unit, giving the same 86.9 °F as the notification.
        saver.resume();
        idle();
        assertEquals("86.9°F", text(screen, R.id.battery_saver_txt_battery_temp));
    }

    @Test
    public void chargeSessionsAreCountedAndShownByTheHistory() {
        // Created without a start command; creation alone must be enough for it to see battery
        // events.
        Robolectric.buildService(MyBatteryService.class).create();
        // normal twice: unplugged before full
        battery(40, 0);
        // Plugged at 40% and unplugged at 60% before reaching full: first normal session.
        battery(40, BATTERY_PLUGGED_USB);
        later(30);
        battery(60, BATTERY_PLUGGED_USB);
        battery(60, 0);
        // Plugged at 50% and unplugged at 70% before reaching full: second normal session.
        battery(50, BATTERY_PLUGGED_AC);
        battery(70, 0);
        // over-charged: left plugged 2 h after full
        battery(90, BATTERY_PLUGGED_AC);
        battery(100, BATTERY_PLUGGED_AC);
        later(120);
        battery(100, 0);
        // healthy: unplugged 10 min after full, 1 h 30 in all
        battery(80, BATTERY_PLUGGED_USB);
        later(80);
        battery(100, BATTERY_PLUGGED_USB);
        later(10);
        battery(100, 0);

        openSaver().get().findViewById(R.id.battery_saver_rel_charge_history).performClick();
        BatteryChargeHistoryActivity history = Robolectric.buildActivity(BatteryChargeHistoryActivity.class, nextScreen()).setup().get();
        assertEquals("2", text(history, R.id.charge_history_txt_normal));
        assertEquals("1", text(history, R.id.charge_history_txt_healthy));
        assertEquals("1", text(history, R.id.charge_history_txt_over_charged));
        // The charge fields describe the last session: USB, 80 + 10 = 90 minutes shown as "01:30",
        // and 100 − 80 = 20% charged.
        assertEquals("USB", text(history, R.id.charge_history_txt_charge_type));
        assertEquals("01:30", text(history, R.id.charge_history_txt_charge_time));
        assertEquals("20%", text(history, R.id.charge_history_txt_charge_quantity));
        // Only the shape of the last full-charge time is checked (two digits, a word, a year, a
        // time and a word), since its value depends on the clock.
        assertTrue(text(history, R.id.charge_history_txt_last_full_charge).matches("\\d\\d \\w+ \\d{4}, \\d\\d:\\d\\d \\w+"));

        // slices from 3 o'clock clockwise: normal half the pie, healthy and over a quarter each
        PieChart pie = history.findViewById(R.id.charge_history_pie_chart);
        // On screen y grows downward, so 90° points straight down, inside the normal half that
        // runs from 3 o'clock to 9 o'clock.
        tap(pie, 90);
        assertEquals("50%", text(history, R.id.charge_history_txt_count));
        // 315° points up and to the right, in the last quarter slice, so it reads 25%.
        tap(pie, 315);
        assertEquals("25%", text(history, R.id.charge_history_txt_count));
    }

    private static void tap(View pie, double degrees) {
        // Radius is 40% of the smaller side, that is 80% of the pie's half-size, so the tap lands
        // on a slice rather than at the centre or past the rim.
        float r = Math.min(pie.getWidth(), pie.getHeight()) * 0.4f;
        // Angles are measured from the positive x axis; because y grows downward, they run
        // clockwise on screen.
        float x = pie.getWidth() / 2f + r * (float) Math.cos(Math.toRadians(degrees));
        float y = pie.getHeight() / 2f + r * (float) Math.sin(Math.toRadians(degrees));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, so the chart reads it as a tap and
        // selects the slice under it.
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void optimizeKillsTheDrainingAppsAndOpensTheBatteryResult() throws Exception {
        runningApps(DRAIN);
        // Optimize on the saver opens the analysis screen.
        openSaver().get().findViewById(R.id.battery_saver_rel_btn_optimize).performClick();
        Intent open = nextScreen();
        ActivityController<BatteryAnalysisActivity> controller = Robolectric.buildActivity(BatteryAnalysisActivity.class, open).setup();
        BatteryAnalysisActivity analysis = controller.get();
        // Five seconds is enough for the analysis scan to finish and show its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.battery_main_rel_result_details).getVisibility());
        assertEquals("1", text(analysis, R.id.battery_main_txt_app_count));

        // Taken just before the click; the stored save time must match it.
        String now = WallClock.Stamp();
        analysis.findViewById(R.id.battery_main_rel_optimize).performClick();
        // The last package passed to a background kill must be the draining app.
        assertEquals(DRAIN, shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals(now, context.getSharedPreferences("default_settings", Context.MODE_PRIVATE).getString("save_time", null));
        assertTrue(analysis.isFinishing());
        // The analysis has finished itself; the rest of its lifecycle is run before reading the
        // screen it started.
        controller.pause().stop().destroy();
        Intent result = nextScreen();
        // The one killed app is reported in the "Extra" string that the result screen shows.
        assertEquals("1  App(s) \n hibernated to stop battery draining", result.getStringExtra("Extra"));
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class, result).setup().get();
        assertEquals("Battery", text(boost, R.id.toolbar_title_1));
        assertEquals("Optimization", text(boost, R.id.toolbar_title_2));

        // a save within 20 goes straight to the result
        Robolectric.buildActivity(BatteryAnalysisActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        result = nextScreen();
        assertEquals(PhoneBoostActivity.class.getName(), result.getComponent().getClassName());
        // The result reports "0 minutes ago", so the message depends on the time stored by the
        // optimize click.
        assertEquals(" Optimized \n Recent optimize: 0 minutes ago", result.getStringExtra("Extra"));
    }

    private static int hhmm(int minutesFromNow) {
        // Calendar rolls the day over, so an offset across midnight still gives a valid time of
        // day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        // Encodes the time as hour × 100 + minute; for example 14:05 becomes 1405, and 60 minutes
        // later becomes 1505.
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    private void assertReminder(Class<?> screen) {
        List<Notification> reminders = notifications("battery_reminder");
        // Exactly one reminder must be posted on the reminder channel.
        assertEquals(1, reminders.size());
        // The reminder's pending intent must open the given screen and mark it as coming from a
        // notification.
        Intent open = shadowOf(reminders.get(0).contentIntent).getSavedIntent();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        // Clearing the notifications lets each later check start again from zero reminders.
        assertEquals("Yes", open.getStringExtra("From Notification"));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void remindersFollowTheirSwitchesAndDoNotDisturb() {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(context);
        // Created only, so reminders come from battery broadcasts alone.
        Robolectric.buildService(MyBatteryService.class).create();
        // Dropping from 50% to 15% while unplugged posts the low-battery reminder.
        battery(50, 0);
        battery(15, 0);
        assertReminder(BatterySaverActivity.class);
        // A further drop to 14% does not post a second reminder.
        battery(14, 0);
        assertEquals(0, notifications("battery_reminder").size());

        // With the low-battery switch off, the same 50 → 15 drop posts nothing.
        prefs.setLowBatteryReminder(false);
        battery(50, 0);
        battery(15, 0);
        assertEquals(0, notifications("battery_reminder").size());

        // inside an enabled window of an hour either side of now; then outside the other 22 hours
        prefs.setLowBatteryReminder(true);
        prefs.setDnd(true);
        // Start an hour ago and stop an hour from now, so the current time is inside the
        // do-not-disturb window.
        prefs.setDndStart(hhmm(-60));
        prefs.setDndStop(hhmm(60));
        battery(50, 0);
        battery(15, 0);
        assertEquals(0, notifications("battery_reminder").size());
        // Start later than stop, so the window wraps over midnight and covers the other 22 hours,
        // which leaves now outside it.
        prefs.setDndStart(hhmm(60));
        prefs.setDndStop(hhmm(-60));
        battery(50, 0);
        battery(15, 0);
        assertReminder(BatterySaverActivity.class);

        // Reaching full on AC posts a reminder that opens the saver.
        battery(100, BATTERY_PLUGGED_AC);
        assertReminder(BatterySaverActivity.class);
        // Only the temperature changes, to 42.0 °C; the reminder then opens the CPU analysis.
        battery(100, BATTERY_PLUGGED_AC, 420);
        assertReminder(CPUAnalysisActivity.class);
    }

    @Test
    public void analysisLeftDuringItsScanOpensNothing() throws Exception {
        DefaultSettings.GetDefaultSettings(context);
        // A save time of now sends the analysis straight to the result once its scan ends.
        DefaultSettings.setSaveTime(WallClock.Stamp());
        Intent intent = new Intent(context, BatteryAnalysisActivity.class).putExtra("From Notification", "No");
        ActivityController<BatteryAnalysisActivity> analysis = Robolectric.buildActivity(BatteryAnalysisActivity.class, intent).setup();
        // Leaving during the scan must cancel the scan's delayed step.
        analysis.get().onBackPressed();
        analysis.pause().stop().destroy();
        // Even after the scan time has passed, no screen may have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextScreen());
    }
}
