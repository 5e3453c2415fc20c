/*
 * Checks what the main screen does on its return to the foreground. The user logs in with today's
 * check-in time, so start-up skips the check-in ad. While the activity is stopped, the backend
 * record is changed to 100 points and a long-past check-in. Resuming must then show the new count
 * and make the check-in ad ready to show.
 */
package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.ads.AdNetworkManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 21: back to foreground refreshes the user and progress, and loads the check-in ad. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void comingBackRefreshesUserAndLoadsCheckinAd() throws Exception {
        // checked in today: the start-up does not load the check-in ad
        AppRun.backend("user.lastCheckinTime", AppRun.backendTime(System.currentTimeMillis()));
        ActivityController<MainActivity> controller = AppRun.login();
        MainActivity main = controller.get();
        // 300 left means the user starts with 0 points.
        assertEquals("300", AppRun.text(main, R.id.textViewLeftClickNum));
        AppRun.idle(5000); // the start-up ads load, not the check-in one

        controller.pause().stop();
        // The record changes while the activity is stopped, so only the refresh on return can
        // bring it: 100 points show as 300 - 100 = 200 left.
        AppRun.backendUser().put("points", 100).put("lastCheckinTime", "2000-01-01 00:00:00");
        controller.start().resume();

        AppRun.waitUntil(() -> AppRun.text(main, R.id.textViewLeftClickNum).equals("200"));
        AppRun.idle(2000);
        // The ad is shown directly after time to load. A dialog naming the first network means the
        // check-in ad was loaded on return.
        AdNetworkManager.showCheckinAd();
        AppRun.idle(100);
        assertTrue(AppRun.dialogText().contains("Facebook"));
    }
}
