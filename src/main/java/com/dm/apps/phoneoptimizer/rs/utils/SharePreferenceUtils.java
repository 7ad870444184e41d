/*
 * Wraps one private SharedPreferences file behind typed getters and setters, one key per value,
 * with every setter committing through apply. getInstance hands out a single shared instance bound
 * to the application context, so any Context can reach it. Each getter supplies the default that
 * holds before the first write. A getter and its setter share nothing but the key string, so both
 * must use the same key for a value to round-trip.
 */
package com.dm.apps.phoneoptimizer.rs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and records: optimize and cooler times, the settings screen's
 * switches, the do-not-disturb window (HHMM ints) and the charge history that MyBatteryService
 * writes.
 */
public class SharePreferenceUtils {

    private static final String PREF_NAME = "phone_optimizer_settings";
    /**
     * Replaced whenever getInstance receives a different application context, so a handle from an
     * earlier Application object is not reused.
     */
    private static SharePreferenceUtils instance;
    private final Context app_context;
    private final SharedPreferences preferences;

    private SharePreferenceUtils(Context app_context) {
        this.app_context = app_context;
        preferences = app_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads calling at once cannot each build and return a separate
     * instance.
     */
    public static synchronized SharePreferenceUtils getInstance(Context context) {
        Context app_context = context.getApplicationContext();
        // Contexts are compared by identity; for calls made with the same application object, the
        // instance is built only once.
        if (instance == null || instance.app_context != app_context) {
            instance = new SharePreferenceUtils(app_context);
        }
        return instance;
    }

    // optimize and cooler times (ms since the epoch)

    public long getOptimizeTime() {
        // 0 stands for no optimize time recorded yet.
        return preferences.getLong("optimize_time", 0);
    }

    public void setOptimizeTime(long time) {
        preferences.edit().putLong("optimize_time", time).apply();
    }

    public void setOptimizeTimeMain(long time) {
        preferences.edit().putLong("optimize_time_main", time).apply();
    }

    public void setCoolerTime(long time) {
        preferences.edit().putLong("cooler_time", time).apply();
    }

    public void setCoolerTimeMain(long time) {
        preferences.edit().putLong("cooler_time_main", time).apply();
    }

    // settings screen

    public boolean getKillApp() {
        // Off by default, whereas the three reminders below default to on.
        return preferences.getBoolean("kill_app", false);
    }

    public void setKillApp(boolean value) {
        preferences.edit().putBoolean("kill_app", value).apply();
    }

    public boolean getCoolDownReminder() {
        return preferences.getBoolean("cool_down_reminder", true);
    }

    public void setCoolDownReminder(boolean value) {
        preferences.edit().putBoolean("cool_down_reminder", value).apply();
    }

    public boolean getLowBatteryReminder() {
        return preferences.getBoolean("low_battery_reminder", true);
    }

    public void setLowBatteryReminder(boolean value) {
        preferences.edit().putBoolean("low_battery_reminder", value).apply();
    }

    public boolean getChargeFullReminder() {
        return preferences.getBoolean("charge_full_reminder", true);
    }

    public void setChargeFullReminder(boolean value) {
        preferences.edit().putBoolean("charge_full_reminder", value).apply();
    }

    /**
     * True shows temperatures in Celsius, false in Fahrenheit.
     */
    public boolean getTempFormat() {
        // The flag is stored as Celsius-or-not; DefaultSettings turns true into "C" and false into
        // "F".
        return preferences.getBoolean("temp_format_celsius", true);
    }

    public void setTempFormat(boolean celsius) {
        preferences.edit().putBoolean("temp_format_celsius", celsius).apply();
    }

    public boolean getDnd() {
        return preferences.getBoolean("dnd", false);
    }

    public void setDnd(boolean value) {
        preferences.edit().putBoolean("dnd", value).apply();
    }

    public int getDndStart() {
        // The window is HHMM packed in an int: 2200 is 22:00 and 700 is 07:00, so the default
        // window runs across midnight.
        return preferences.getInt("dnd_start", 2200);
    }

    public void setDndStart(int hhmm) {
        preferences.edit().putInt("dnd_start", hhmm).apply();
    }

    public int getDndStop() {
        return preferences.getInt("dnd_stop", 700);
    }

    public void setDndStop(int hhmm) {
        preferences.edit().putInt("dnd_stop", hhmm).apply();
    }

    // charge history

    public int getChargeNormal() {
        // The charge counters start at 0 until a count is written.
        return preferences.getInt("charge_normal", 0);
    }

    public void setChargeNormal(int count) {
        preferences.edit().putInt("charge_normal", count).apply();
    }

    public int getChargeHealthy() {
        return preferences.getInt("charge_healthy", 0);
    }

    public void setChargeHealthy(int count) {
        preferences.edit().putInt("charge_healthy", count).apply();
    }

    public int getChargeOver() {
        return preferences.getInt("charge_over", 0);
    }

    public void setChargeOver(int count) {
        preferences.edit().putInt("charge_over", count).apply();
    }

    /**
     * Date and time of the last full charge, null until the battery was seen full.
     */
    public String getChargeFull() {
        // A null default, unlike the empty-string default of the charge type, lets a reader tell
        // "never recorded" apart from a stored value.
        return preferences.getString("charge_full", null);
    }

    public void setChargeFull(String dateTime) {
        preferences.edit().putString("charge_full", dateTime).apply();
    }

    public String getChargeType() {
        return preferences.getString("charge_type", "");
    }

    public void setChargeType(String type) {
        preferences.edit().putString("charge_type", type).apply();
    }

    /**
     * Length of the last charge session in ms.
     */
    public long getTimeCharge() {
        // For example, 5400000 is one and a half hours.
        return preferences.getLong("time_charge", 0);
    }

    public void setTimeCharge(long duration) {
        preferences.edit().putLong("time_charge", duration).apply();
    }

    /**
     * Percent gained in the last charge session.
     */
    public int getChargeQuantity() {
        return preferences.getInt("charge_quantity", 0);
    }

    public void setChargeQuantity(int percent) {
        preferences.edit().putInt("charge_quantity", percent).apply();
    }
}
