package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.ads.AdNetworkManager;
import com.vellenia.bc.data.AppSession;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 2, 5 and 22: tapping the cube, accelerating, and the banner ads. */
@RunWith(RobolectricTestRunner.class)
public class CubeTapTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
    }

    @After
    public void tearDown() {
        end(controller);
        BackendServer.stop();
    }

    /**
     * Lets the start-up ads' timer (5 s after login, not cancelled by onDestroy) and the click-ad
     * loads end before the screen is closed, so they do not reach into the next test.
     */
    static void end(ActivityController<MainActivity> controller) {
        if (controller != null) {
            View loading = controller.get().findViewById(R.id.imageViewLoadingBg);
            AppRun.waitUntil(() -> loading.getVisibility() != View.VISIBLE && !AdNetworkManager.isClickAdLoading());
            controller.pause().stop().destroy();
        }
    }

    /** A tap on the cube as the finger gives it (the cube swallows performClick). */
    static void tap(MainActivity main) {
        View cube = main.findViewById(R.id.imageButtonHongbao);
        cube.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cube.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static int left(MainActivity main) {
        return Integer.parseInt(((TextView) main.findViewById(R.id.textViewLeftClickNum)).getText()
                .toString().replace(" ", ""));
    }

    @Test
    public void tapsCountOneToFiveClicksAndReachBackendWhenScreenIsLeft() throws Exception {
        BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT, AppRun.backend("user.points", "150"));
        controller = AppRun.login();
        MainActivity main = controller.get();
        main.findViewById(R.id.soundButton).performClick();

        int before = left(main);
        for (int i = 0; i < 5; i++) {
            tap(main);
            int n = before - left(main);
            assertTrue("clicks " + n, n >= 1 && n <= 5);
            assertTrue(AppRun.texts(main).contains("-" + n + "\n"));
            before = left(main);
        }
        int total = 300 - before;
        String progress = ((TextView) main.findViewById(R.id.hongbaoProgressInfo)).getText().toString();
        assertEquals(total / 3.0, Double.parseDouble(progress.substring(0, progress.indexOf('%'))), 0.01);
        assertTrue(progress, progress.contains("worth $0.5"));
        Field pool = MainActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(main)).wasResourcePlayed(R.raw.ice_break));

        JSONObject user = server.getUser(AppSession.getInstance().getDevice().getDeviceId());
        assertEquals(150, user.getInt("points"));
        controller.pause();
        AppRun.waitUntil(() -> user.optInt("points") == total);
    }

    @Test
    public void accelerateTapsAtItsRateAndIsLimitedPerDay() throws Exception {
        AppRun.backend("settings.acceleratingClick", JSONObject.quote("{\"times\": 1, \"rate\": 1000}"),
                "settings.continuousClicks", JSONObject.quote(
                        "{\"ads\": \"none\", \"repeat\": 3, \"interval\": 60000, \"timesToShowAd\": 3}"));
        controller = AppRun.login();
        MainActivity main = controller.get();
        TextView times = main.findViewById(R.id.tvAcceleratingTimes);
        assertEquals("1", times.getText().toString());

        main.findViewById(R.id.imageViewAccelerate).performClick();
        assertEquals("0", times.getText().toString());
        AppRun.idle(1500);
        assertEquals(298, left(main));
        // the run of 3 taps ends in the tip, which stops the automatic taps
        AppRun.waitUntil(() -> AppRun.dialog() != null && AppRun.dialog().isShowing());
        AppRun.idle(1200);
        assertEquals(297, left(main));

        main.findViewById(R.id.imageViewAccelerate).performClick();
        assertEquals(main.getString(R.string.accelerating_click_times_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersLoadOnMainScreenAndInTaskList() throws Exception {
        AppRun.backend();
        controller = AppRun.login();
        MainActivity main = controller.get();
        main.findViewById(R.id.showTaskListButton).performClick();

        ViewGroup mainBanner = main.findViewById(R.id.bannerAdContainer);
        ViewGroup taskBanner = AppRun.dialog().findViewById(R.id.bannerContainerTaskList);
        assertTrue(mainBanner.getChildAt(0) instanceof AdView);
        assertTrue(taskBanner.getChildAt(0) instanceof AdView);
        AppRun.waitUntil(() -> AppRun.texts(mainBanner).equals("Ad\n") && AppRun.texts(taskBanner).equals("Ad\n"));
    }
}
