/*
 * Helpers for wall-clock stamps: static methods give yyyyMMddHHmm stamps and wait out a minute's
 * end, while a rule instance shifts the default zone for one test.
 */
package com.dm.apps.phoneoptimizer.rs;

import org.junit.rules.ExternalResource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The screens compare yyyyMMddHHmm stamps of the wall clock. This rule turns the default time zone
 * so that the wall clock reads five minutes past an hour, clear of a minute's end, and gives back
 * the stamp of a moment some minutes before; the zone is set back after the test.
 */
final class WallClock extends ExternalResource {

    /**
     * Captured when the rule is created, before any shift, and restored in after.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Waits out a minute's last ten seconds, so that stamps taken next agree with the screens'. */
    static void ClearOfMinuteEnd() throws InterruptedException {
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if (second > 50) {
            // Sleeps into the next minute: at second 55 it waits 6 seconds and wakes at second 1.
            Thread.sleep((61 - second) * 1000L);
        }
    }

    /** The stamp of now, clear of a minute's end. */
    static String Stamp() throws InterruptedException {
        ClearOfMinuteEnd();
        return MinutesAgo(0);
    }

    void FivePastTheHour() throws InterruptedException {
        ClearOfMinuteEnd();
        // Minute of the hour in UTC, taken from epoch milliseconds.
        long minute = System.currentTimeMillis() / 60000 % 60;
        // The offset brings the local minute to 5: at minute 20 the zone becomes GMT+00:45, and 20
        // + 45 = 65, which reads as 5 past.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (65 - minute) % 60)));
    }

    static String MinutesAgo(int minutes) {
        // Formatted in the default zone, so stamps follow any shift FivePastTheHour made.
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Override
    protected void after() {
        TimeZone.setDefault(zone);
    }
}
