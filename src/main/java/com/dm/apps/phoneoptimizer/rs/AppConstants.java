/*
 * Static helpers shared by the app's screens: request codes for permission prompts, formatting of
 * a minute count as short styled text, minute arithmetic on compact timestamp strings, platform
 * and usage-access checks, app label lookup, and the slide animations used when a screen opens or
 * closes. None of the methods keep state between calls.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class AppConstants {

    /**
     * Permission Constants
     */
    public static final int REQUEST_PERMISSION_USAGE_JUNK_CLEANER = 1001;
    public static final int REQUEST_PERMISSION_USAGE_PHONE_COOLER = 1002;
    public static final int REQUEST_PERMISSION_USAGE_PHONE_BOOSTER = 1003;
    public static final int REQUEST_PERMISSION_USAGE_CPU_COOLER = 1004;
    public static final int REQUEST_PERMISSION_BATTERY_ANALYSIS = 1005;
    public static final int REQUEST_PERMISSION_DEVICE_CLEANER = 1006;

    /**
     * Formats a minute count as white HTML text using its two largest units. For example, 1530
     * gives 25 hours and 30 minutes, which rounds up to 26 hours and prints 1D 2H; 90 prints 1H
     * 30M; 45 prints 45 mins.
     */
    public static Spanned convertRemainingMinutes(int totalMin) {
        int days = 0;
        int hours = totalMin / 60;
        int minutes = totalMin % 60;
        if (hours >= 24) {
            // round to the nearest hour before splitting into days
            if (minutes >= 30) {
                hours = hours + 1;
            }
            // Rounding happens only here, where the minutes are dropped from the output; below 24
            // hours, 1439 stays 23H 59M.
            days = hours / 24;
            hours = hours % 24;
        }
        // A zero or negative total leaves hours at zero or below, so it falls through to the
        // minutes-only form.
        if (days > 0)
            return Html.fromHtml("<font color=\"#ffffff\">" + days + "<small>D</small></font> " + "<font color=\"#ffffff\">" + hours + "<small>H</small></font>");
        else if (hours > 0)
            return Html.fromHtml("<font color=\"#ffffff\">" + hours + "<small>H</small></font> " + "<font color=\"#ffffff\">" + minutes + "<small>M</small></font>");
        else
            return Html.fromHtml("<font color=\"#ffffff\">" + minutes + "<small> mins</small></font>");
    }

    /**
     * Minutes from one yyyyMMddHHmm stamp to a later one, across hours, days and months alike.
     */
    public static long MinutesBetween(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        try {
            // Integer division truncates toward zero: 119999 ms gives 1 minute, and a "to" earlier
            // than "from" gives a negative count.
            return (format.parse(to).getTime() - format.parse(from).getTime()) / 60000;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isSdkHigherThan29() {
        // VERSION_CODES.Q is API 29, so this is true from API 30 onward.
        return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q;
    }

    /**
     * Permission Validation
     */
    public static boolean isUsageAccessGranted(final Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // MODE_ALLOWED is 0, so on API 19 and below, where the check is skipped, this default
            // makes the method report access as granted.
            int mode = 0;
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Get App Name from Package Name
     */
    public static String GetAppNameFromPkgName(Context context, String Packagename) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(Packagename, PackageManager.GET_META_DATA);
            return (String) packageManager.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package yields an empty name instead of an exception, with the stack
            // trace logged.
            return "";
        }
    }

    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }

    public static void overridePendingTransitionExit(Activity activity) {
        // The mirror of the enter pair: the closing screen slides out to the right.
        activity.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }

}
