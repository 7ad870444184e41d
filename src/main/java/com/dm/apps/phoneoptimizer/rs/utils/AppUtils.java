/*
 * Static helpers for app filtering by the system flag, the whitelist lookup, a one-off
 * full-battery check and the time since the last optimize. Each call reads fresh state; nothing is
 * cached.
 */
package com.dm.apps.phoneoptimizer.rs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;

public class AppUtils {

    /**
     * An app the user installed: not part of the system image.
     */
    public static boolean isUserApp(ApplicationInfo info) {
        // Updated system apps keep FLAG_SYSTEM, so they do not count as user apps either.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * Whether the package is on the whitelist.
     */
    public static boolean checkLockedItem(Context context, String packageName) {
        // Builds a new PreferAppList and reads the whitelist on every call.
        return new PreferAppList().getLocked(context).contains(packageName);
    }

    /**
     * Whether the battery is full now, from the last battery broadcast.
     */
    public static boolean getChargeFull(Context context) {
        // A null receiver only fetches the sticky battery broadcast; nothing is registered, so
        // nothing needs unregistering.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Unlike the service's IsFull, no plug is needed: unplugged at 100 % counts as full here,
        // while level 99 of scale 100 does not.
        return status == BatteryManager.BATTERY_STATUS_FULL || (scale > 0 && level * 100 / scale >= 100);
    }

    /**
     * Whether more than the given minutes have passed since the last optimize.
     */
    public static boolean checkShouldDoing(Context context, int minutes) {
        long sinceOptimize = System.currentTimeMillis() - SharePreferenceUtils.getInstance(context).getOptimizeTime();
        // 60L keeps the product in long; 30 minutes gives a limit of 1,800,000 ms. The wall clock
        // is used, so changing the device time moves the result.
        return sinceOptimize > minutes * 60L * 1000L;
    }
}
