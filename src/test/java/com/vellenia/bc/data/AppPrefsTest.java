/*
 * Drives AppPrefs through its static setters and getters in one fixed order, since each read
 * depends on what the steps before stored: a count set today, then the last time moved a day back,
 * then a count written before the time returns to now.
 */
package com.vellenia.bc.data;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5's rule: the accelerating count is per day. */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void acceleratingCountStartsAgainOnANewDay() {
        // Sets Robolectric's SystemClock to the real wall time, so both clocks agree on now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        long now = System.currentTimeMillis();
        AppPrefs.setLastAcceleratingTime(now);
        AppPrefs.setAcceleratingTimesToday(2);
        assertEquals(2, AppPrefs.getAcceleratingTimesToday());

        AppPrefs.setLastAcceleratingTime(now - 24 * 60 * 60 * 1000L);
        assertEquals(0, AppPrefs.getAcceleratingTimesToday());

        AppPrefs.setAcceleratingTimesToday(5);
        AppPrefs.setLastAcceleratingTime(now);
        // Expects the count to restart at 1 once the time moves to today, rather than keep the 5
        // written while the last time was a day old.
        assertEquals(1, AppPrefs.getAcceleratingTimesToday());
    }
}
