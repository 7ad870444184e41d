/*
 * Exercises the settings screens: the toggle rows of AppSettingsActivity, the do-not-disturb
 * screen with its time pickers, and the whitelist list and add screens. Each test clicks views,
 * then reads back both what SharePreferenceUtils or PreferAppList stored and what the views show.
 * Often it does so on a freshly built screen, to prove the value survives. Screens opened by a
 * click are started through next, which takes the intent the previous screen sent. idle drains the
 * main looper for posted updates and broadcasts, and AsyncTasks run inline so the add screen's app
 * scan finishes within idle.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.phoneoptimizer.rs.utils.PreferAppList;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;
import com.rm.rmswitch.RMSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The installed-apps scan of the add screen runs on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Resets the static executor override so it does not leak into other test classes.
        ShadowPausedAsyncTask.reset();
    }

    private SharePreferenceUtils prefs() {
        // Looked up on every call, so each Stored lambda below reads the current stored value
        // rather than one captured earlier.
        return SharePreferenceUtils.getInstance(context);
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 500 ms; broadcasts and posted view
        // updates are delivered here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean switchOf(Activity a, int id) {
        // The cast fails if the id is bound to a view other than an RMSwitch.
        return ((RMSwitch) a.findViewById(id)).isChecked();
    }

    private static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen that the given screen started last, as Android would. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks the
        // next screen opened and two calls never see the same one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the sent intent passes on any extras the calling screen put in it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Deferred read of one stored flag, so a row's value can be read both before and after its
     * click.
     */
    private interface Stored {
        boolean get();
    }

    @Test
    public void eachRowFlipsItsStoredValueAndSwitchAndTheUnitRowBroadcasts() {
        // Counts every update_notification_enable broadcast sent to this context during the test.
        AtomicInteger broadcasts = new AtomicInteger();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("update_notification_enable"));

        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // Each pair is a clickable row and the switch that mirrors it; stored below lists the
        // matching preference reads in the same order, so index i ties row, switch and value
        // together.
        int[][] rows = {
                {R.id.settings_lin_kill_apps, R.id.settings_switch_kill_apps},
                {R.id.settings_lin_cool_down, R.id.settings_switch_cool_down},
                {R.id.settings_lin_low_power_reminder, R.id.settings_switch_low_power},
                {R.id.settings_lin_full_battery, R.id.settings_switch_battery_full},
                {R.id.settings_lin_temperature, R.id.settings_switch_change_temp_unit}};
        List<Stored> stored = Arrays.asList(() -> prefs().getKillApp(), () -> prefs().getCoolDownReminder(),
                () -> prefs().getLowBatteryReminder(), () -> prefs().getChargeFullReminder(), () -> prefs().getTempFormat());

        // Two taps per row: each flips the stored value and the switch, the second flips them back.
        for (int tap = 0; tap < 2; tap++) {
            for (int i = 0; i < rows.length; i++) {
                // Read fresh each time, so the check holds whatever value the row starts from.
                boolean before = stored.get(i).get();
                assertEquals(before, switchOf(settings, rows[i][1]));
                settings.findViewById(rows[i][0]).performClick();
                assertEquals(!before, stored.get(i).get());
                assertEquals(!before, switchOf(settings, rows[i][1]));
            }
            // The broadcast and the unit-label update are delivered only by idling; one broadcast
            // per pass means only one of the five rows sends it.
            idle();
            // The unit label follows getTempFormat: true shows degrees Celsius, false shows
            // Fahrenheit.
            assertEquals(prefs().getTempFormat() ? "\u00B0C" : "\u00B0F", textOf(settings, R.id.settings_txt_temp_unit));
            assertEquals(tap + 1, broadcasts.get());
        }

        // What was stored is what a new settings screen shows.
        settings.findViewById(R.id.settings_lin_temperature).performClick();
        settings.findViewById(R.id.settings_lin_kill_apps).performClick();
        // Two passes left every value as it began, and the two taps above flip only temperature
        // and kill apps. A new screen showing Fahrenheit with the unit switch off and the kill
        // switch on therefore implies the start values were tempFormat true and killApp false.
        AppSettingsActivity again = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        assertEquals("\u00B0F", textOf(again, R.id.settings_txt_temp_unit));
        assertFalse(switchOf(again, R.id.settings_switch_change_temp_unit));
        assertTrue(switchOf(again, R.id.settings_switch_kill_apps));
    }

    /**
     * Opens the row's TimePickerDialog, sets it to the given time and confirms with the positive
     * button; idle then lets the screen store and show the choice.
     */
    private static void pickTime(Activity dnd, int row, int hour, int minute) {
        dnd.findViewById(row).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void dndTimesPickedAreStoredAsHhmmAndShownAsHhColonMm() {
        // The controller is kept so the settings screen can be paused and resumed after the DND
        // screen has changed the stored times.
        ActivityController<AppSettingsActivity> settingsController = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        AppSettingsActivity settings = settingsController.get();
        settings.findViewById(R.id.settings_lin_dnd).performClick();
        DoNotDisturbActivity dnd = next(settings, DoNotDisturbActivity.class).get();

        // enable, then disable: label, colour and switch follow the stored flag
        int[] colours = {R.color.app_setting_header_text_color, R.color.app_detail_text_color};
        for (int tap = 0; tap < 2; tap++) {
            boolean before = prefs().getDnd();
            dnd.findViewById(R.id.dnd_lin_enable_disable).performClick();
            assertEquals(!before, prefs().getDnd());
            assertEquals(!before, switchOf(dnd, R.id.dnd_switch_enable_disable));
            // The label reads enabled after a tap that turns DND on and auto_disable after one
            // that turns it off.
            assertEquals(dnd.getString(before ? R.string.auto_disable : R.string.enabled), textOf(dnd, R.id.dnd_txt_enable_disable));
            // colours index 0 is expected when the tap enables DND and index 1 when it disables
            // it; before picks the index because the tap inverts it.
            assertEquals(ContextCompat.getColor(dnd, colours[before ? 1 : 0]),
                    ((TextView) dnd.findViewById(R.id.dnd_txt_enable_disable)).getCurrentTextColor());
        }

        pickTime(dnd, R.id.dnd_lin_start_time, 7, 5);
        pickTime(dnd, R.id.dnd_lin_stop_time, 23, 30);
        // Times are stored as hour * 100 + minute: 7:05 gives 705 and 23:30 gives 2330.
        assertEquals(705, prefs().getDndStart());
        assertEquals(2330, prefs().getDndStop());
        // Each part is shown zero-padded to two digits, so hour 7 and minute 5 read 07:05.
        assertEquals("07:05", textOf(dnd, R.id.dnd_txt_start_time));
        assertEquals("23:30", textOf(dnd, R.id.dnd_txt_stop_time));

        // The picker opens at the stored time, split back into hour and minute.
        dnd.findViewById(R.id.dnd_lin_start_time).performClick();
        TimePickerDialog reopened = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The stored 705 comes back as hour 705 / 100 = 7 and minute 705 % 100 = 5.
        assertEquals(7, shadowOf(reopened).getHourOfDay());
        assertEquals(5, shadowOf(reopened).getMinute());
        // Closed without confirming, so the stored times stay as picked.
        reopened.dismiss();

        // back on the settings screen, which refreshes the window when it resumes
        settingsController.pause().resume();
        // The settings row joins start and stop as start - stop.
        assertEquals("07:05 - 23:30", textOf(settings, R.id.settings_txt_dnd_time));
        // Built without an intent, so the times it shows can only come from storage.
        DoNotDisturbActivity reopenedDnd = Robolectric.buildActivity(DoNotDisturbActivity.class).setup().get();
        assertEquals("07:05", textOf(reopenedDnd, R.id.dnd_txt_start_time));
        assertEquals("23:30", textOf(reopenedDnd, R.id.dnd_txt_stop_time));
    }

    private void install(String packageName, String label, boolean system) {
        // Registers an app with a label and only the flags given; this form passes no services.
        InstalledApps.Install(context, packageName, label, system ? ApplicationInfo.FLAG_SYSTEM : 0);
    }

    /** The rows the list shows, laid out in full, in order. */
    private static List<View> rows(Activity activity, int frame) {
        // The RecyclerView is the frame's first child.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(frame)).getChildAt(0);
        // RecyclerView creates row views only once it is measured and laid out. Laying it out here
        // at a fixed 480 by 4000 pixels gives it rows whatever size the window has; rows past that
        // height would be left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String label(View row) {
        TextView label = row.findViewById(R.id.row_white_list_txt_label);
        // List rows and add rows use different label ids; the list-row id is tried first and the
        // add-row id is used when it is absent.
        return (label != null ? label : (TextView) row.findViewById(R.id.row_white_list_add_txt_label)).getText().toString();
    }

    private static List<String> labels(List<View> rows) {
        List<String> labels = new ArrayList<>();
        for (View row : rows) {
            labels.add(label(row));
        }
        return labels;
    }

    @Test
    public void whitelistAddsTheCheckedUserAppsListsThemAndRemovesAfterConfirm() {
        // Three labelled user apps and one system app; the system app must never be offered.
        install("com.example.alpha", "Alpha", false);
        install("com.example.beta", "Beta", false);
        install("com.example.gamma", "Gamma", false);
        install("com.example.system", "SystemThing", true);

        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_lin_ignore_list).performClick();
        ActivityController<WhiteListedAppsActivity> listController = next(settings, WhiteListedAppsActivity.class);
        WhiteListedAppsActivity list = listController.get();
        // Nothing is locked yet, so the empty-list text is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.white_list_txt_no_apps).getVisibility());

        list.findViewById(R.id.white_list_rel_add_app).performClick();
        WhiteListAddAppActivity add = next(list, WhiteListAddAppActivity.class).get();
        // Lets the result of the add screen's installed-app scan reach the list before its rows
        // are read.
        idle();
        List<String> offered = labels(rows(add, R.id.whitelist_add_frm_recycler));
        // containsAll leaves room for other packages the environment reports; the loop below
        // unticks those as well.
        assertTrue(offered.containsAll(Arrays.asList("Alpha", "Beta", "Gamma")));
        assertFalse(offered.contains("SystemThing"));

        // "all" ticks every row; a tap on a row flips it, so all but Alpha and Beta are unticked
        add.findViewById(R.id.whitelist_add_chk_all_apps).performClick();
        for (View row : rows(add, R.id.whitelist_add_frm_recycler)) {
            assertTrue(((CheckBox) row.findViewById(R.id.row_white_list_add_chk)).isChecked());
        }
        // rows is laid out again for every click, and its order must match offered for index i to
        // reach the intended app.
        for (int i = 0; i < offered.size(); i++) {
            if (!offered.get(i).equals("Alpha") && !offered.get(i).equals("Beta")) {
                rows(add, R.id.whitelist_add_frm_recycler).get(i).performClick();
            }
        }
        add.findViewById(R.id.whitelist_add_rel_add_app).performClick();
        // The add button stores the ticked apps and closes the screen; getLocked returns them as
        // alpha then beta.
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), new PreferAppList().getLocked(context));

        // back on the list: both shown; the add screen no longer offers them
        listController.pause().resume();
        assertEquals(Arrays.asList("Alpha", "Beta"), labels(rows(list, R.id.white_list_frm_recycler_view)));
        assertEquals(View.GONE, list.findViewById(R.id.white_list_txt_no_apps).getVisibility());
        // A fresh add screen must leave out apps that are already locked.
        WhiteListAddAppActivity addAgain = Robolectric.buildActivity(WhiteListAddAppActivity.class).setup().get();
        idle();
        List<String> offeredAgain = labels(rows(addAgain, R.id.whitelist_add_frm_recycler));
        assertTrue(offeredAgain.contains("Gamma"));
        assertFalse(offeredAgain.contains("Alpha") || offeredAgain.contains("Beta"));

        // remove Alpha: cancel keeps it, confirm removes it and leaves Beta
        rows(list, R.id.white_list_frm_recycler_view).get(0).findViewById(R.id.row_white_list_txt_remove).performClick();
        // The dialog's no button must leave both apps locked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_no).performClick();
        assertEquals(2, new PreferAppList().getLocked(context).size());
        // Rows are fetched again because the list is rebuilt after every change.
        rows(list, R.id.white_list_frm_recycler_view).get(0).findViewById(R.id.row_white_list_txt_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertEquals(Arrays.asList("Beta"), labels(rows(list, R.id.white_list_frm_recycler_view)));
        assertEquals(Arrays.asList("com.example.beta"), new PreferAppList().getLocked(context));
        assertEquals(View.GONE, list.findViewById(R.id.white_list_txt_no_apps).getVisibility());

        // remove Beta: the empty text shows
        rows(list, R.id.white_list_frm_recycler_view).get(0).findViewById(R.id.row_white_list_txt_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(new PreferAppList().getLocked(context).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.white_list_txt_no_apps).getVisibility());
        // With nothing locked, the list frame is hidden as well as the empty text shown.
        assertEquals(View.GONE, list.findViewById(R.id.white_list_frm_recycler_view).getVisibility());
    }
}
