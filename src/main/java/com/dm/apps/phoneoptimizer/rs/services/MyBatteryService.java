/*
 * The receiver registered in onCreate drives everything: each battery broadcast goes to
 * UpdateBattery, which builds a fresh snapshot, stores it, then updates BatteryPref, the charge
 * session, the reminders, the app broadcast and the notification in that order. Session and
 * reminder state live only in fields of this instance, so a new instance starts with no session
 * and every reminder state off. onStartCommand must run after each start so the service goes
 * foreground with the notification BuildNotification makes.
 */
package com.dm.apps.phoneoptimizer.rs.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.dm.apps.phoneoptimizer.rs.BatterySaverActivity;
import com.dm.apps.phoneoptimizer.rs.CPUAnalysisActivity;
import com.dm.apps.phoneoptimizer.rs.R;
import com.dm.apps.phoneoptimizer.rs.classes.MyBatteryInfo;
import com.dm.apps.phoneoptimizer.rs.utils.BatteryPref;
import com.dm.apps.phoneoptimizer.rs.utils.BoosterLibrary;
import com.dm.apps.phoneoptimizer.rs.utils.SharePreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Foreground service that follows the battery. On each ACTION_BATTERY_CHANGED it sends a
 * MyBatteryInfo to the battery screen ("ACTION_MAX_BATTERY_CHANGED_SEND"), feeds the time
 * estimates of BatteryPref, records charge sessions for the charge history, posts the low battery,
 * full charge and cool-down reminders, and refreshes its own notification. It sends the latest
 * snapshot again on "ACTION_MAX_BATTERY_NEED_UPDATE" and redraws its notification (temperature
 * unit) on "update_notification_enable". While the kill-apps setting is on, it stops the running
 * user apps when the screen turns off.
 */
public class MyBatteryService extends Service {

    private static final String CHANNEL_SERVICE = "battery_service";
    private static final String CHANNEL_REMINDER = "battery_reminder";
    /**
     * Each ID is both a notification ID and the request code of its tap intent, so every reminder
     * keeps its own PendingIntent.
     */
    private static final int ID_SERVICE = 1001, ID_LOW = 1002, ID_FULL = 1003, ID_COOL = 1004;

    // Reminder rules. Low battery: 20 % or less while unplugged. Full charge: plugged and full.
    // Cool-down: 40.0 °C or more; it counts as cooled again only below 38.0 °C, so a temperature
    // hovering at 40 does not post again and again. Each reminder is posted when its state begins.
    private static final int LOW_LEVEL = 20;
    /**
     * Tenths of a degree, as the battery broadcast reports them: 400 is 40.0 °C.
     */
    private static final int HOT_TEMPERATURE = 400, COOLED_TEMPERATURE = 380;

    // Charge history rule: a session runs from plug to unplug. Unplugged before the battery was
    // full it counts as normal; unplugged within 30 minutes of reaching full, as healthy; left
    // plugged longer than that after full, as over-charged.
    private static final long OVER_CHARGE_MS = 30 * 60 * 1000L;

    /**
     * Latest snapshot, null until the first battery broadcast; SendBatteryInfo and
     * BuildNotification both check for that.
     */
    MyBatteryInfo battery_info;
    /**
     * Each reminder's state at the previous broadcast; a reminder posts only on a false-to-true
     * change, and since all start false, a condition already true at the first broadcast posts at
     * once.
     */
    boolean is_low, is_full, is_hot;
    // The session being charged, charge_start < 0 when unplugged. A session the service first sees
    // already plugged starts at that moment and level.
    long charge_start = -1, full_at = -1;
    /**
     * Level and plug type at the start of the session, read when it ends.
     */
    int charge_start_level, charge_plugged;

    /**
     * Registered in onCreate and unregistered in onDestroy; it runs on the main thread.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                UpdateBattery(intent);
            } else if ("ACTION_MAX_BATTERY_NEED_UPDATE".equals(action)) {
                SendBatteryInfo();
            } else if ("update_notification_enable".equals(action)) {
                UpdateNotification();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                KillApps();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The service channel has low importance, so the ongoing notification makes no sound;
            // reminders use default importance.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICE, getString(R.string.battery_channel_service), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_REMINDER, getString(R.string.battery_channel_reminder), NotificationManager.IMPORTANCE_DEFAULT));
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("ACTION_MAX_BATTERY_NEED_UPDATE");
        filter.addAction("update_notification_enable");
        // SCREEN_OFF reaches only receivers registered in code, as this one is.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startForegroundService call needs its own startForeground.
        startForeground(ID_SERVICE, BuildNotification());
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which does no harm because it is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void UpdateBattery(Intent battery) {
        MyBatteryInfo info = new MyBatteryInfo();
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent: level 45 of scale 50 gives 90; a scale of 0 or less falls back to the
        // raw level.
        info.level = scale > 0 ? level * 100 / scale : level;
        info.status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        info.plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        info.temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        info.voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // Stored before the steps below, because SendBatteryInfo and UpdateNotification read the
        // field, not this local.
        battery_info = info;

        BatteryPref.initilaze(this).Record(info.level, info.plugged);
        RecordCharge(info);
        CheckReminders(info);
        SendBatteryInfo();
        UpdateNotification();
    }

    void SendBatteryInfo() {
        if (battery_info == null) {
            return;
        }
        Intent intent = new Intent("ACTION_MAX_BATTERY_CHANGED_SEND");
        // Restricts delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("battery_info_key", battery_info);
        // The plug type goes out twice, inside the snapshot and as its own extra.
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, battery_info.plugged);
        sendBroadcast(intent);
    }

    /**
     * Stops the running user apps as the boost does; whitelisted and ignored apps and this app
     * are left alone.
     */
    void KillApps() {
        // The setting is read on every screen-off, so a change takes effect without restarting the
        // service.
        if (SharePreferenceUtils.getInstance(this).getKillApp()) {
            ActivityManager activity_manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            BoosterLibrary.KillProcess(this, BoosterLibrary.GetRunningProcess(this, activity_manager), activity_manager);
        }
    }

    boolean IsFull(MyBatteryInfo info) {
        // Full needs a plug: unplugged at 100 % is not full, so unplugging also clears is_full.
        return info.plugged != 0 && (info.status == BatteryManager.BATTERY_STATUS_FULL || info.level >= 100);
    }

    void RecordCharge(MyBatteryInfo info) {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(this);
        // elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so session
        // lengths survive the user changing the time.
        long now = SystemClock.elapsedRealtime();
        if (info.plugged != 0) {
            // Only the first plugged broadcast of a session sets the start; a switch from USB to
            // AC with no unplugged broadcast between keeps the first plug type.
            if (charge_start < 0) {
                charge_start = now;
                charge_start_level = info.level;
                charge_plugged = info.plugged;
                // Clears the full mark left by the previous session.
                full_at = -1;
            }
            // Set once per session, so the saved full-charge time is when full was first seen.
            if (IsFull(info) && full_at < 0) {
                full_at = now;
                // Wall-clock text for display, separate from the elapsed-time mark used to
                // classify the session.
                prefs.setChargeFull(new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date()));
            }
        } else if (charge_start >= 0) {
            // Every plug type other than USB, wireless included, is saved as "AC".
            prefs.setChargeType(charge_plugged == BatteryManager.BATTERY_PLUGGED_USB ? "USB" : "AC");
            prefs.setTimeCharge(now - charge_start);
            // A session that lost charge, e.g. in at 60 % and out at 58 %, records 0 rather than
            // -2.
            prefs.setChargeQuantity(Math.max(0, info.level - charge_start_level));
            if (full_at < 0) {
                prefs.setChargeNormal(prefs.getChargeNormal() + 1);
            } else if (now - full_at <= OVER_CHARGE_MS) {
                prefs.setChargeHealthy(prefs.getChargeHealthy() + 1);
            } else {
                prefs.setChargeOver(prefs.getChargeOver() + 1);
            }
            // Marks the session ended; full_at stays until the next plug clears it.
            charge_start = -1;
        }
    }

    void CheckReminders(MyBatteryInfo info) {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(this);
        // Plugging in at 15 % clears is_low, so the next unplugged broadcast at or below 20 posts
        // again.
        boolean low = info.plugged == 0 && info.level <= LOW_LEVEL;
        boolean full = IsFull(info);
        // With is_hot false, 395 is not hot; 405 turns hot and posts; 390 then stays hot (is_hot
        // and at least 380) with no new post; 375 clears it, so a later 400 posts again.
        boolean hot = info.temperature >= HOT_TEMPERATURE || (is_hot && info.temperature >= COOLED_TEMPERATURE);
        // The state fields below update even when a reminder is off or muted by do-not-disturb, so
        // a state that began then never posts later.
        if (low && !is_low && prefs.getLowBatteryReminder()) {
            Remind(ID_LOW, getString(R.string.battery_reminder_low_title, info.level), getString(R.string.battery_reminder_low_text), BatterySaverActivity.class);
        }
        if (full && !is_full && prefs.getChargeFullReminder()) {
            Remind(ID_FULL, getString(R.string.battery_reminder_full_title), getString(R.string.battery_reminder_full_text), BatterySaverActivity.class);
        }
        if (hot && !is_hot && prefs.getCoolDownReminder()) {
            Remind(ID_COOL, getString(R.string.battery_reminder_cool_title, FormatTemperature(info.temperature)), getString(R.string.battery_reminder_cool_text), CPUAnalysisActivity.class);
        }
        is_low = low;
        is_full = full;
        is_hot = hot;
    }

    /**
     * The do-not-disturb window runs from getDndStart (included) to getDndStop (excluded), both
     * HHMM. A start after the stop means the window crosses midnight, e.g. 2200 to 0700.
     */
    boolean InDnd() {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(this);
        if (!prefs.getDnd()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Time as HHMM, e.g. 22:30 gives 2230, comparable with the stored bounds.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        int start = prefs.getDndStart();
        int stop = prefs.getDndStop();
        // Equal start and stop give an empty window: now >= 2200 && now < 2200 never holds.
        if (start <= stop) {
            return now >= start && now < stop;
        }
        // For 2200 to 0700, 2330 passes the first test, 0615 the second, and 1200 neither.
        return now >= start || now < stop;
    }

    void Remind(int id, String title, String text, Class<?> screen) {
        // The reminder is dropped, not delayed; nothing posts it when the window ends.
        if (InDnd()) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_REMINDER)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(ScreenIntent(id, screen));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    PendingIntent ScreenIntent(int id, Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // Marks the launch as coming from a notification for the screen it opens.
        intent.putExtra("From Notification", "Yes");
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP clears any
        // activities above an existing instance of the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // With UPDATE_CURRENT, posting again with the same request code updates the extras of the
        // same PendingIntent instead of creating another.
        return PendingIntent.getActivity(this, id, intent, flags);
    }

    /**
     * Tenths of a degree Celsius in the unit chosen in settings, worked out as the battery screen
     * does (rounded up to two decimals).
     */
    String FormatTemperature(int temperature) {
        if (SharePreferenceUtils.getInstance(this).getTempFormat()) {
            // Converts tenths and rounds up to two decimals: 300 gives 30.0 followed by the
            // Celsius suffix.
            return Math.ceil(temperature / 10.0F * 100.0f) / 100.0 + getString(R.string.celsius);
        }
        // 300 gives 30.0 × 9 / 5 + 32 = 86.0 followed by the Fahrenheit suffix.
        return Math.ceil(((temperature / 10.0F) * 9.0f / 5.0f + 32) * 100.0f) / 100.0 + getString(R.string.fahrenheit);
    }

    Notification BuildNotification() {
        // Rebuilt on every battery broadcast; setOnlyAlertOnce keeps the refreshes silent and
        // setOngoing stops it being swiped away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_SERVICE)
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(ScreenIntent(ID_SERVICE, BatterySaverActivity.class));
        // onStartCommand can run before any battery state has arrived, so a waiting text is shown
        // then.
        if (battery_info == null) {
            builder.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.battery_notification_waiting));
        } else {
            builder.setContentTitle(getString(R.string.battery_notification_title, battery_info.level))
                    .setContentText(getString(R.string.battery_notification_text, FormatTemperature(battery_info.temperature)));
        }
        return builder.build();
    }

    /**
     * Reposting under ID_SERVICE replaces the foreground notification in place; the
     * "update_notification_enable" path uses this to show a changed temperature unit.
     */
    void UpdateNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(ID_SERVICE, BuildNotification());
    }
}
