/*
 * Drives the phone-cooler screen under Robolectric. Each test installs fake packages through
 * install and starts the screen with startCooler. It then checks which package the ActivityManager
 * shadow saw killed and which icons landed in the four scan containers. AsyncTasks run inline and
 * the Choreographer is paused, so nothing animates until pass steps the main looper frame by
 * frame. The first test uses that to check the screen's timeline in order: icon hidden, then
 * result and stored times, then the screen finishing.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dm.apps.phoneoptimizer.rs.utils.PreferAppList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhoneCoolerTest {

    /**
     * Scan-container ids in the order the icons are dealt out; iconCounts reports its counts in
     * this same order.
     */
    private static final int[] CONTAINERS = {R.id.phone_cool_fm_scan_container_1, R.id.phone_cool_fm_scan_container_2,
            R.id.phone_cool_fm_scan_container_3, R.id.phone_cool_fm_scan_container_4};

    private Context context;
    /**
     * Icon given to each installed package, so assertions can compare what the containers show
     * against the drawables of the apps expected to be killed.
     */
    private final Map<String, Drawable> icons = new HashMap<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The scan runs as the screen starts it; only its thread is made the test's own.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // frames come only as the test moves the clock (see pass): the ripple never stops
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Both settings are static shadow state; undoing them keeps this class's inline executor
        // and paused frames from carrying into other test classes.
        ShadowPausedAsyncTask.reset();
        ShadowChoreographer.setPaused(false);
    }

    private void install(String packageName, boolean system, boolean withService) {
        // Registers the package with no label, the system flag when asked, and either one service
        // named after the package or none; the second test relies on the no-service case being
        // spared.
        InstalledApps.Install(context, packageName, null, system ? ApplicationInfo.FLAG_SYSTEM : 0,
                withService ? new String[]{packageName + ".SyncService"} : new String[0]);
        PackageManager pm = context.getPackageManager();
        // Opaque colour derived from the package name's hash, so each package gets its own
        // drawable instance to match against.
        Drawable icon = new ColorDrawable(0xFF000000 | packageName.hashCode());
        shadowOf(pm).setApplicationIcon(packageName, icon);
        icons.put(packageName, icon);
    }

    private PhoneCoolerActivity startCooler() {
        Intent intent = new Intent(context, PhoneCoolerActivity.class).putExtra("From Notification", "No");
        // setup runs create, start and resume; idling the main looper then runs what the inline
        // scan posted, so the kills and first icons are in place when this returns.
        PhoneCoolerActivity activity = Robolectric.buildActivity(PhoneCoolerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Moves the clock frame by frame, so the view animations run in step with it. */
    private static void pass(Duration time) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        // Runs time / frame steps, rounded up, so the clock can overshoot the requested time by
        // less than one frame.
        for (Duration t = Duration.ZERO; t.compareTo(time) < 0; t = t.plus(frame)) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    private static int[] iconCounts(PhoneCoolerActivity activity) {
        int[] counts = new int[CONTAINERS.length];
        for (int i = 0; i < CONTAINERS.length; i++) {
            counts[i] = ((FrameLayout) activity.findViewById(CONTAINERS[i])).getChildCount();
        }
        return counts;
    }

    private static Set<Drawable> iconsShown(PhoneCoolerActivity activity) {
        Set<Drawable> shown = new HashSet<>();
        for (int id : CONTAINERS) {
            FrameLayout container = activity.findViewById(id);
            for (int i = 0; i < container.getChildCount(); i++) {
                // Every child is cast to ImageView, so a container holding any other view makes
                // this throw ClassCastException.
                shown.add(((ImageView) container.getChildAt(i)).getDrawable());
            }
        }
        return shown;
    }

    @Test
    public void coolerKillsUnlistedUserAppsShowsResultStoresTimeAndCloses() {
        // game and mail are user apps with a service and systemsync is a system app; locking mail
        // in PreferAppList leaves game as the only package the screen may kill.
        install("com.example.game", false, true);
        install("com.example.mail", false, true);
        install("com.vendor.systemsync", true, true);
        new PreferAppList().addLocked(context, "com.example.mail");
        // Cleared here so the last assertion shows that closing the screen sets it back to true.
        EUGeneralHelper.is_show_open_ad = false;
        long start = System.currentTimeMillis();

        PhoneCoolerActivity activity = startCooler();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the package of the last kill request; with the single icon checked
        // below, this shows game was the one app killed.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        FrameLayout first = activity.findViewById(R.id.phone_cool_fm_scan_container_1);
        assertEquals(1, first.getChildCount());
        assertEquals(Collections.singleton(icons.get("com.example.game")), iconsShown(activity));

        // the icon flies in and is hidden; the fan still turns, so the scan is still up
        pass(Duration.ofSeconds(4));
        assertEquals(View.GONE, first.getChildAt(0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.phone_cool_frm_result).getVisibility());
        SharedPreferences prefs = context.getSharedPreferences("phone_optimizer_settings", Context.MODE_PRIVATE);
        // Nothing is stored while the scan is up; the key appears only once the fan stops.
        assertFalse(prefs.contains("cooler_time"));

        // the fan stops: result shown, cooler time stored under both keys
        pass(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_cool_frm_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.phone_cool_lin_scanning).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.phone_cool_img_fan_bg).getVisibility());
        // start and now bracket the screen's run, so each stored value must be a wall-clock
        // millisecond taken during this test.
        long now = System.currentTimeMillis();
        for (String key : new String[]{"cooler_time", "cooler_time_main"}) {
            long stored = prefs.getLong(key, 0);
            assertTrue(key + "=" + stored, stored >= start && stored <= now);
        }
        assertFalse(activity.isFinishing());

        // the result stays up for result_done_wait, then the screen closes itself
        pass(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
        assertTrue(EUGeneralHelper.is_show_open_ad);
    }

    @Test
    public void appsWithoutServicesOrNamedLikeThisAppAreSparedAndIconsGoRoundRobin() {
        for (int i = 1; i <= 5; i++) {
            install("com.example.app" + i, false, true);
        }
        // Neither of these two may be killed: one has no service, the other is named after this
        // app's own package.
        install("com.example.noservice", false, false);
        install(context.getPackageName() + ".addon", false, true);

        PhoneCoolerActivity activity = startCooler();

        // five killed: containers 1..4 get one each, the fifth wraps around to the first
        assertEquals("[2, 1, 1, 1]", Arrays.toString(iconCounts(activity)));
        Set<Drawable> killed = new HashSet<>();
        for (int i = 1; i <= 5; i++) {
            killed.add(icons.get("com.example.app" + i));
        }
        // Set equality also shows that no icon of the no-service app or of the addon package was
        // shown.
        assertEquals(killed, iconsShown(activity));
    }
}
