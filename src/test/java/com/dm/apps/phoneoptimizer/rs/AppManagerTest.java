/*
 * Drives the app manager screen under Robolectric, from the home screen tap to its grouped list,
 * with one user app and one system app installed before each test. AsyncTask work is captured in
 * the background list instead of being run. Each test therefore decides when the installed apps
 * are read, then idles the main looper so the results and animations can land. The helpers open
 * the screen, find a visible row by its package text, and check a group's header and single child.
 * The tests cover grouping, uninstall results, recreation during an uninstall, and the
 * confirm-then-details flow.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private static final String USER_APP = "com.example.notes";
    private static final String SYSTEM_APP = "com.android.clock";

    /** Work the screen hands to the background executor, run when the test says. */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        // Flags 0 make Notes a user app, and FLAG_SYSTEM places Clock in the system group.
        install(USER_APP, "Notes", 0);
        install(SYSTEM_APP, "Clock", ApplicationInfo.FLAG_SYSTEM);
        // Every task the screen starts is added to background and not run; the reset in tearDown
        // undoes this override so other test classes run tasks normally.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private void install(String packageName, String label, int flags) {
        InstalledApps.Install(RuntimeEnvironment.getApplication(), packageName, label, flags);
    }

    /** Taps the home screen's app manager entry, starts the screen it asks for and lets the load finish. */
    private AppManagerActivity openFromHome() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views can be found and clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_app_manager).performClick();
        // The click only records the intent; building the screen from that intent checks that home
        // really targets AppManagerActivity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), intent.getComponent().getClassName());
        AppManagerActivity screen = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        View loading = screen.findViewById(R.id.progressBarLoading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The installed apps are read on the background executor, not while the screen starts.
        assertEquals(1, background.size());
        // Running the captured task performs the load; its result reaches the screen through the
        // main looper, so the looper is idled before the spinner is checked.
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, loading.getVisibility());
        return screen;
    }

    /** The row shown for the package, or null when none is on screen. */
    private static View row(ExpandableListView list, String packageName) {
        // Idling 400 ms first lets the expand animations and the list layout finish, so getChildAt
        // reflects the rows now drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.row_app_manager_txt_package);
            // Children without the package text view give null here and are passed over.
            if (shown != null && packageName.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void assertGroup(ExpandableListView list, int group, String title, String packageName) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // getGroupView with a null convertView builds a fresh header that does not depend on what
        // is on screen, so a closed group can be checked as well.
        View header = adapter.getGroupView(group, false, null, list);
        assertEquals(title, ((TextView) header.findViewById(R.id.row_app_manager_txt_title)).getText().toString());
        // Each group here holds exactly one app, so its count text must read "1".
        assertEquals("1", ((TextView) header.findViewById(R.id.row_app_manager_txt_count)).getText().toString());
        assertEquals(1, adapter.getChildrenCount(group));
        // Children are ApplicationInfo objects; since the user group holds only Notes, the test's
        // own package is not among them.
        assertEquals(packageName, ((ApplicationInfo) adapter.getChild(group, 0)).packageName);
    }

    @Test
    public void installedAppsSplitIntoUserAndSystemGroupsLeavingThisAppOut() {
        ExpandableListView list = openFromHome().findViewById(R.id.app_manager_rv_apps);

        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertGroup(list, 0, "User Apps", USER_APP);
        assertGroup(list, 1, "System Apps", SYSTEM_APP);
        // The user group opens by itself and shows its row; the system group stays closed.
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        View shown = row(list, USER_APP);
        assertEquals("Notes", ((TextView) shown.findViewById(R.id.row_app_manager_txt_name)).getText().toString());
        // The opening animation ends with the row fully drawn.
        assertEquals(1f, shown.getAlpha(), 0f);
        assertEquals(0f, shown.getTranslationY(), 0f);
        // null because the system group is closed, so its row is not drawn.
        assertNull(row(list, SYSTEM_APP));
    }

    @Test
    public void uninstallRemovesTheRowOnlyWhenTheUninstallerReturnsOk() {
        AppManagerActivity screen = openFromHome();
        ExpandableListView list = screen.findViewById(R.id.app_manager_rv_apps);

        // The uninstall button starts the system uninstaller for a result; the row is not removed
        // by the click itself.
        row(list, USER_APP).findViewById(R.id.row_app_manager_btn_uninstall).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.intent.getAction());
        assertEquals("package:" + USER_APP, request.intent.getDataString());
        // A cancelled result must keep the row, so the user group still has its one child.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        // The second tap requests a fresh uninstall, and this one is answered with RESULT_OK.
        row(list, USER_APP).findViewById(R.id.row_app_manager_btn_uninstall).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        // RESULT_OK removes the row from the user group only, leaving the system group's single
        // child.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        assertNull(row(list, USER_APP));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void anUninstallEndingAfterTheScreenWasRecreatedLeavesTheAppOut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class);
        // Built directly rather than through home, so the captured list holds only this screen's
        // own load at index 0.
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class, intent).setup();
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(controller.get().findViewById(R.id.app_manager_rv_apps), USER_APP)
                .findViewById(R.id.row_app_manager_btn_uninstall).performClick();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();

        // the screen turns while the uninstaller is open, and the app goes
        controller.recreate();
        // The package is removed from the shadow PackageManager before the result arrives, as a
        // finished uninstall would have done.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(USER_APP);
        // The result is delivered to the recreated activity, not to the one that started the
        // uninstaller.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The newest captured task is run, reading the installed apps after the removal.
        background.remove(background.size() - 1).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ExpandableListView list = controller.get().findViewById(R.id.app_manager_rv_apps);
        // The user group stays empty after recreation, while the system app is still listed.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void tappingARowAsksToConfirmAndOpenStartsItsDetailsSettings() {
        AppManagerActivity screen = openFromHome();
        ExpandableListView list = screen.findViewById(R.id.app_manager_rv_apps);
        // The user opens the system group by tapping its header, then taps its app.
        list.performItemClick(list.getChildAt(2), 2, 0);
        // A row tap opens a confirm dialog instead of leaving the screen at once.
        row(list, SYSTEM_APP).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog header carries the app's label.
        assertEquals("Clock", ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // Only the yes button leads on to the system's details page for the package.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();

        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + SYSTEM_APP, details.getDataString());
        // The dialog is dismissed once the details screen has been started.
        assertFalse(dialog.isShowing());
    }
}
