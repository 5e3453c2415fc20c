/*
 * Checks the cube tap counter, the accelerate button and the banner ads on the main screen. Each
 * test starts the backend with its own overrides and logs in through AppRun, and tearDown closes
 * the app. The shown left-click count is 300 minus the user's points. The first test uses this to
 * derive how many clicks were made and to expect the backend to receive them only after the screen
 * pauses.
 */
package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 5 and 22: tapping the cube, accelerating, and the banner ads. */
@RunWith(RobolectricTestRunner.class)
public class CubeTapTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @After
    public void tearDown() {
        AppRun.close();
    }

    /**
     * Drops any spaces in the shown count so that parseInt does not fail on it.
     */
    private static int left(MainActivity main) {
        return Integer.parseInt(AppRun.text(main, R.id.textViewLeftClickNum).replace(" ", ""));
    }

    @Test
    public void tapsCountOneToFiveClicksAndReachBackendWhenScreenIsLeft() throws Exception {
        AppRun.backend("user.points", "150");
        ActivityController<MainActivity> controller = AppRun.login();
        MainActivity main = controller.get();
        // The sound button is clicked before tapping, and the test later expects a sound to have
        // been played.
        main.findViewById(R.id.soundButton).performClick();

        int before = left(main);
        // Each tap must take 1 to 5 clicks off the counter and show a matching floating text. For
        // example, 150 down to 147 gives n = 3 and a "-3" line.
        for (int i = 0; i < 5; i++) {
            AppRun.tapCube(main);
            int n = before - left(main);
            assertTrue("clicks " + n, n >= 1 && n <= 5);
            assertTrue(AppRun.texts(main).contains("-" + n + "\n"));
            before = left(main);
        }
        // total is the user's new point count. If before is 135 after five taps, total is 165, and
        // the progress must read 165 / 3 = 55%.
        int total = 300 - before;
        String progress = AppRun.text(main, R.id.hongbaoProgressInfo);
        assertEquals(total / 3.0, Double.parseDouble(progress.substring(0, progress.indexOf('%'))), 0.01);
        assertTrue(progress, progress.contains("worth $0.5"));
        assertTrue(AppRun.soundPlayed(main));

        // Until the screen pauses the backend still holds 150 points; pausing is what sends the
        // tapped total.
        JSONObject user = AppRun.backendUser();
        assertEquals(150, user.getInt("points"));
        controller.pause();
        AppRun.waitUntil(() -> user.optInt("points") == total);
    }

    @Test
    public void accelerateTapsAtItsRateAndIsLimitedPerDay() throws Exception {
        // times 1 allows a single use of the accelerator per day, and rate 1000 sets the automatic
        // tap rate. ads "none" keeps the tip free of an ad.
        AppRun.backend("settings.acceleratingClick", JSONObject.quote("{\"times\": 1, \"rate\": 1000}"),
                "settings.continuousClicks", JSONObject.quote(
                        "{\"ads\": \"none\", \"repeat\": 3, \"interval\": 60000, \"timesToShowAd\": 3}"));
        MainActivity main = AppRun.login().get();
        TextView times = main.findViewById(R.id.tvAcceleratingTimes);
        assertEquals("1", times.getText().toString());

        main.findViewById(R.id.imageViewAccelerate).performClick();
        assertEquals("0", times.getText().toString());
        // After 1500 ms the counter stands two below the start.
        AppRun.idle(1500);
        assertEquals(298, left(main));
        // the run of 3 taps ends in the tip, which stops the automatic taps
        AppRun.waitUntil(() -> !AppRun.dialogText().isEmpty());
        // The third tap brought the tip. Idling 1200 ms, longer than the 1000 ms rate, shows that
        // no fourth tap follows.
        AppRun.idle(1200);
        assertEquals(297, left(main));

        // The single daily use is spent, so a second press only gives the limit toast.
        main.findViewById(R.id.imageViewAccelerate).performClick();
        assertEquals(main.getString(R.string.accelerating_click_times_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersLoadOnMainScreenAndInTaskList() throws Exception {
        AppRun.backend();
        MainActivity main = AppRun.login().get();
        AppRun.openTasks(main);

        // Both containers must hold an AdView as first child, and each must come to show only the
        // text "Ad" once loaded.
        ViewGroup mainBanner = main.findViewById(R.id.bannerAdContainer);
        ViewGroup taskBanner = AppRun.dialog().findViewById(R.id.bannerContainerTaskList);
        assertTrue(mainBanner.getChildAt(0) instanceof AdView);
        assertTrue(taskBanner.getChildAt(0) instanceof AdView);
        AppRun.waitUntil(() -> AppRun.texts(mainBanner).equals("Ad\n") && AppRun.texts(taskBanner).equals("Ad\n"));
    }
}
