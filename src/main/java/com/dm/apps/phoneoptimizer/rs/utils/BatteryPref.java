/*
 * One shared instance wraps a private preferences file holding the three rates plus the last
 * level, the last mode and the step start. Record is the only writer; the three getters only read,
 * each multiplying the percent left by a rate.
 */
package com.dm.apps.phoneoptimizer.rs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.SystemClock;

/**
 * Time estimates for the battery screen, in minutes. Each comes from a rate in minutes per
 * percent for its mode (USB charging, AC charging, discharging) that MyBatteryService measures
 * through Record: every clean one-or-more-percent step of the level is averaged into the mode's
 * rate. Until a step has been measured, a nominal rate is used (USB 3, AC 1.2, discharge 7.2
 * minutes per percent, that is about 5 h and 2 h to charge fully and 12 h to run empty).
 */
public class BatteryPref {

    private static final String PREF_NAME = "battery_pref";
    private static final String USB = "rate_usb", AC = "rate_ac", DISCHARGE = "rate_discharge";
    private static BatteryPref instance;
    private final SharedPreferences preferences;

    private BatteryPref(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized BatteryPref initilaze(Context context) {
        if (instance == null || instance.preferences != context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)) {
            instance = new BatteryPref(context);
        }
        return instance;
    }

    private float GetRate(String mode) {
        // A stored rate takes over once Record has written one for the mode.
        float nominal = USB.equals(mode) ? 3.0f : AC.equals(mode) ? 1.2f : 7.2f;
        return preferences.getFloat(mode, nominal);
    }

    /**
     * Minutes until full on USB from the given level.
     */
    public int getTimeChargingUsb(Context context, int level) {
        // At 40 % with the nominal 3.0, (100 - 40) × 3.0 = 180 minutes.
        return Math.round((100 - level) * GetRate(USB));
    }

    /**
     * Minutes until full on an AC charger from the given level.
     */
    public int getTimeChargingAc(Context context, int level) {
        return Math.round((100 - level) * GetRate(AC));
    }

    /**
     * Minutes until empty from the given level.
     */
    public int getTimeRemainning(Context context, int level) {
        // At 50 % with the nominal 7.2, 50 × 7.2 = 360 minutes.
        return Math.round(level * GetRate(DISCHARGE));
    }

    /**
     * Called with each battery broadcast. A change of mode, or a level moving the wrong way,
     * only restarts the measure; the first step after that is partial, so it only sets the start;
     * each later step in the same direction gives minutes per percent, averaged in as a quarter.
     */
    public void Record(int level, int plugged) {
        // Every plug type other than USB, wireless included, uses the AC rate.
        String mode = plugged == 0 ? DISCHARGE : plugged == BatteryManager.BATTERY_PLUGGED_USB ? USB : AC;
        int last_level = preferences.getInt("last_level", -1);
        String last_mode = preferences.getString("last_mode", "");
        // Repeats of the same level and mode leave step_start alone, so a step is timed from its
        // start to the next level change.
        if (level == last_level && mode.equals(last_mode)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long start = preferences.getLong("step_start", -1);
        // Positive only in the expected direction: discharging from 80 to 79 gives 1, charging
        // from 80 to 79 gives -1.
        int step = DISCHARGE.equals(mode) ? last_level - level : level - last_level;
        SharedPreferences.Editor editor = preferences.edit();
        // The first call of all lands here as well, since the empty stored mode never matches.
        if (!mode.equals(last_mode) || step <= 0) {
            // no clean start yet
            now = -1;
        } else if (start >= 0 && now > start) {
            // A jump of several percent splits the time: 10 minutes for 2 % gives 5 per percent.
            float minutes = (now - start) / 60000f / step;
            editor.putFloat(mode, (GetRate(mode) * 3 + minutes) / 4);
        }
        // Level, mode and start are saved on every change, so the measuring carries on across
        // service restarts.
        editor.putInt("last_level", level).putString("last_mode", mode).putLong("step_start", now).apply();
    }
}
