/*
 * Calls Utils's static helpers directly: email and payout-account checks, whole calendar days
 * between two dates, a minutes-and-seconds duration format, and the update status read from
 * AppSession's settings. The time-zone cases switch the JVM default zone only around the check and
 * put it back afterwards, so other tests keep the zone they started with.
 */
package com.vellenia.bc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellenia.bc.data.AppSession;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Rules of jobs 3, 7, 16, 17, 18, 23: account checks, day counts, durations, update status. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void accountChecks() {
        assertTrue(Utils.isValidEmail("ann@mail.com"));
        // All are refused: null, empty, no dot in the domain, a space, no local part, and an empty
        // domain label.
        for (String bad : new String[]{null, "", "ann@mail", "ann mail@x.com", "@mail.com", "ann@.com"}) {
            assertFalse(bad, Utils.isValidEmail(bad));
        }
        // paypal and email accounts must be valid emails, alipay takes a plain name, and a wechat
        // account in the form of an email is refused.
        assertTrue(Utils.isValidAccount("paypal", "ann@pay.com"));
        assertFalse(Utils.isValidAccount("paypal", "ann"));
        assertFalse(Utils.isValidAccount("email", "ann"));
        assertTrue(Utils.isValidAccount("alipay", "ann"));
        assertFalse(Utils.isValidAccount("wechat", "ann@mail.com"));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        Date tenthMorning = date(10, 8);
        Date seventhNight = date(7, 23);
        // The 10th at 08:30 minus the 7th at 23:30 is 57 hours, under three full days, yet it
        // gives 3, so calendar days are counted rather than elapsed time.
        assertEquals(3, Utils.daysBetween(tenthMorning, seventhNight));
        // Swapping the order flips the sign.
        assertEquals(-3, Utils.daysBetween(seventhNight, tenthMorning));
        // Two times on the same day, hours apart, give 0.
        assertEquals(0, Utils.daysBetween(date(7, 1), seventhNight));
        // Across the change to summer time, the 11th minus the 9th is 47 hours: still 2 days.
        inZone("America/New_York", () -> {
            Calendar cal = Calendar.getInstance();
            cal.set(2024, Calendar.MARCH, 11);
            Date eleventh = cal.getTime();
            cal.set(2024, Calendar.MARCH, 9);
            assertEquals(2, Utils.daysBetween(eleventh, cal.getTime()));
        });
    }

    @Test
    public void formatDurationShowsMinutesAndSecondsOnly() {
        assertEquals("02m:05s", Utils.formatDuration(125000));
        // 3725000 ms is 1 h 2 min 5 s. The hour is dropped, leaving 02m:05s.
        assertEquals("02m:05s", Utils.formatDuration(3725000));
        assertEquals("00m:00s", Utils.formatDuration(0));
        // The same result is expected in a zone offset by half an hour, where formatting the
        // duration as a time of day would shift the minutes.
        inZone("Asia/Kolkata", () -> assertEquals("02m:05s", Utils.formatDuration(125000)));
    }

    @Test
    public void updateStatusForceWins() throws Exception {
        // The app's versionCode is 2.
        assertEquals(2, status(3, 5));
        // When both equal the app's version, the status is 0.
        assertEquals(0, status(2, 2));
    }

    private static int status(int miniVersion, int latestVersion) throws Exception {
        AppSession.getInstance().setConfig(BackendServer.loadData().getJSONObject("settings")
                .put("miniVersion", miniVersion).put("latestVersion", latestVersion));
        return Utils.getUpdateStatus();
    }

    private static void inZone(String zone, Runnable run) {
        // TimeZone.setDefault changes the zone for the whole JVM, so the old zone is saved first
        // and restored in finally.
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            run.run();
        } finally {
            TimeZone.setDefault(before);
        }
    }

    private static Date date(int day, int hour) {
        Calendar cal = Calendar.getInstance();
        // A fixed day in June 2024 at hour:30:00. The milliseconds keep the current value, which
        // cannot change a count of whole days.
        cal.set(2024, Calendar.JUNE, day, hour, 30, 0);
        return cal.getTime();
    }
}
