/*
 * Keeps the values in static fields so that any screen can read the same copy without a Context.
 * GetDefaultSettings must run first: until it does, the getters return the field initialisers, and
 * the setters change memory only. The battery values are read once from the sticky
 * ACTION_BATTERY_CHANGED broadcast, so they reflect the moment of that call and change only when
 * it runs again.
 */
package com.dm.apps.phoneoptimizer.rs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * Settings shared by the boost, battery, CPU and junk screens. GetDefaultSettings loads them into
 * the static fields: the last boost, save, cool and clean times as yyyyMMddHHmm text (far in the
 * past until first set), the battery level and temperature, and the temperature unit chosen on
 * the settings screen. The setters store the times so that they outlive the screen.
 */
public class DefaultSettings {

    private static final String PREF_NAME = "default_settings";
    /**
     * Being the same twelve-digit form, it compares as text before any later time, so string
     * comparison still orders it first.
     */
    private static final String NEVER = "200001010000";

    private static SharedPreferences preferences;
    private static String boost_time = NEVER, save_time = NEVER, cool_time = NEVER, clean_time = NEVER;
    private static String percent = "0", temperature = "0.0", unit = "C";

    public static void GetDefaultSettings(Context context) {
        // The application context ties the static preferences handle to the process rather than to
        // the screen that called.
        Context app_context = context.getApplicationContext();
        preferences = app_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boost_time = preferences.getString("boost_time", NEVER);
        save_time = preferences.getString("save_time", NEVER);
        cool_time = preferences.getString("cool_time", NEVER);
        clean_time = preferences.getString("clean_time", NEVER);

        // Registering a null receiver only returns the current sticky battery intent; no receiver
        // is registered, so none needs unregistering.
        Intent battery = app_context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer division scales the level to a percent: level 37 on scale 50 gives 74. A
            // missing scale defaults to 100, and a scale of 0 or less keeps the raw level.
            percent = String.valueOf(scale > 0 ? level * 100 / scale : level);
            // the battery reports tenths of a degree Celsius
            temperature = String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0);
        }
        // The settings flag holds true for Celsius, so true maps to "C" and false to "F".
        unit = SharePreferenceUtils.getInstance(app_context).getTempFormat() ? "C" : "F";
    }

    private static void Store(String key, String value) {
        // Before GetDefaultSettings has set the handle, the new time lives only in the static
        // field and is lost when the process ends.
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static String getBoostTime() {
        return boost_time;
    }

    public static void setBoostTime(String time) {
        boost_time = time;
        Store("boost_time", time);
    }

    public static String getSaveTime() {
        return save_time;
    }

    public static void setSaveTime(String time) {
        save_time = time;
        Store("save_time", time);
    }

    public static String getCoolTime() {
        return cool_time;
    }

    public static void setCoolTime(String time) {
        cool_time = time;
        Store("cool_time", time);
    }

    public static String getCleanTime() {
        return clean_time;
    }

    public static void setCleanTime(String time) {
        clean_time = time;
        Store("clean_time", time);
    }

    /**
     * Battery level in percent.
     */
    public static String getPercent() {
        return percent;
    }

    /**
     * Battery temperature in degrees Celsius.
     */
    public static String getTemperature() {
        return temperature;
    }

    /**
     * "C" or "F".
     */
    public static String getUnit() {
        return unit;
    }

    public static boolean getSounds() {
        return true;
    }
}
