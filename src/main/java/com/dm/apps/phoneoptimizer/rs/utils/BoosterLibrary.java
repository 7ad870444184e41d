/*
 * Gathers the package names of apps that look active from two sources: ActivityManager's process
 * list, and usage statistics for the last hour. It then drops this app, packages flagged by
 * AppUtils.checkLockedItem or ProcessDetails.IsIgnored, and non-user apps. Each package that
 * remains becomes a ProcessDetails with its label and icon. KillProcess later reads such a list
 * and passes each selected entry's package to KillApp, which asks ActivityManager to kill that
 * package's background processes. Nothing is kept between calls, so the selection flags on the
 * returned entries alone decide what is killed.
 */
package com.dm.apps.phoneoptimizer.rs.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dm.apps.phoneoptimizer.rs.classes.ProcessDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Finds the user apps running now and kills them, for the boost, CPU and battery screens.
 */
public class BoosterLibrary {

    // An app used within this span (ms) counts as running.
    private static final long RECENT_USE = 60 * 60 * 1000L;

    /**
     * The running user apps, leaving out this app, whitelisted and ignored ones. ActivityManager
     * reports only this app's own process on current Android, so the apps used recently (usage
     * access) are taken as well.
     */
    public static ArrayList<ProcessDetails> GetRunningProcess(Context context, ActivityManager activityManager) {
        // A LinkedHashSet keeps each package once, even when it shows up in several processes or
        // in both sources, and keeps the order in which packages were first seen, so the list
        // shows every app a single time.
        LinkedHashSet<String> packages = new LinkedHashSet<>();

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    packages.addAll(Arrays.asList(process.pkgList));
                } else {
                    // Without a package list, the process name stands in, cut at its first colon;
                    // for example, "com.example.app:remote" gives "com.example.app".
                    packages.add(process.processName.split(":")[0]);
                }
            }
        }

        long now = System.currentTimeMillis();
        UsageStatsManager usage_stats_manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The daily buckets that overlap the last hour can carry usage older than that, so each
        // entry is checked again below against its own last-used time.
        List<UsageStats> stats = usage_stats_manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - RECENT_USE, now);
        if (stats != null) {
            for (UsageStats stat : stats) {
                if (stat.getLastTimeUsed() >= now - RECENT_USE) {
                    packages.add(stat.getPackageName());
                }
            }
        }

        PackageManager package_manager = context.getPackageManager();
        ArrayList<ProcessDetails> list = new ArrayList<>();
        for (String packageName : packages) {
            // This app, locked packages and ignored packages are skipped before PackageManager is
            // asked anything about them.
            if (packageName.equals(context.getPackageName())
                    || AppUtils.checkLockedItem(context, packageName)
                    || ProcessDetails.IsIgnored(context, packageName)) {
                continue;
            }
            try {
                ApplicationInfo info = package_manager.getApplicationInfo(packageName, 0);
                // Only apps that AppUtils.isUserApp accepts are listed; the label and icon are
                // loaded just for those.
                if (AppUtils.isUserApp(info)) {
                    list.add(new ProcessDetails(context, packageName,
                            package_manager.getApplicationLabel(info).toString(),
                            package_manager.getApplicationIcon(info)));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since it ran
            }
        }
        return list;
    }

    /**
     * Kills the selected apps of the list; the list itself is left as it is.
     */
    public static void KillProcess(Context context, ArrayList<ProcessDetails> list, ActivityManager activityManager) {
        for (ProcessDetails process : list) {
            if (process.getSelected()) {
                KillApp(activityManager, process.getPackageName());
            }
        }
    }

    public static void KillApp(ActivityManager activityManager, String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }
}
