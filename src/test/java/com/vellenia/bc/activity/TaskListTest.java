package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 6, 7, 10, 11 and 12: the task list, daily check-in, watch video, use app and rate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TaskListTest {

    private MainActivity main;
    private long loggedIn;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
    }

    @After
    public void tearDown() {
        settle();
        BackendServer.stop();
    }

    @Test
    public void taskListShowsEachTaskAndTheNativeAdFourth() throws Exception {
        AppRun.backend();
        login();
        RecyclerView list = openTasks();

        String[] rows = {"Daily check-in\nGet 20 clicks\n",
                "Enter invitation code\nEnter a friend's code, get 100 clicks\n",
                "Invite friends\nGet 200 clicks per friend\n", null,
                "Watch video #1\nWatch a video for clicks\n", "Watch video #2\nWatch a video for clicks\n",
                "Use apps #1\nTry apps for clicks\n", "Rate us\nTell us what you think\n"};
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            String texts = AppRun.texts(list.getChildAt(i));
            assertTrue(texts, rows[i] == null ? texts.contains("Advertiser\nPlaceholder ad\nLearn More") : texts.equals(rows[i]));
        }
    }

    @Test
    public void checkinGrantsTheRewardOnceAndShowsTheCheckinAd() throws Exception {
        AppRun.backend();
        login();
        AppRun.idle(5500); // the check-in ad loads with the start-up ads, 5 s after login
        RecyclerView list = openTasks();

        row(list, "Daily check-in").performClick();
        AlertDialog dialog = (AlertDialog) AppRun.dialog();
        assertTrue(texts(dialog).contains(main.getString(R.string.checkin_dialog_info, "20")));
        AppRun.waitUntil(() -> AppSession.getInstance().getUser().getPoints() == 20);
        AppRun.idle(100);
        assertEquals("280", left());
        assertEquals("Daily check-in\nTomorrow: 30 clicks\n", AppRun.texts(row(list, "Daily check-in")));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertTrue(texts(AppRun.dialog()).contains("Facebook"));

        row(list, "Daily check-in").performClick();
        assertEquals(main.getString(R.string.has_checked_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchVideoRowsPlayRewardedAdsUpToTheDailyLimit() throws Exception {
        AppRun.backend("settings.offerNum", offerNum("adcolony_video", 1));
        login();
        RecyclerView list = openTasks();

        watch(row(list, "Watch video #1"), "AdColony", "280");
        watch(row(list, "Watch video #2"), "Vungle", "260");

        row(list, "Watch video #1").performClick();
        assertEquals(main.getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void useAppRowOpensTheOfferWallUpToTheDailyLimit() throws Exception {
        BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT,
                AppRun.backend("settings.offerNum", offerNum("fyber_app", 1)));
        login();
        row(openTasks(), "Use apps #1").performClick();
        assertEquals("https://offers.example.com/offerwall", nextStarted().getDataString());
        JSONObject user = server.getUser(AppSession.getInstance().getDevice().getDeviceId());
        AppRun.waitUntil(() -> user.optInt("points") == 30);
        assertEquals(1, user.getJSONObject("offerNumToday").getInt("fyber_app"));

        settle();
        AppRun.reset(); // the next start reads the count
        login();
        row(openTasks(), "Use apps #1").performClick();
        assertEquals(main.getString(R.string.no_app_offers), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateButtonAndRateTaskOpenTheMarketOrToastWithoutOne() throws Exception {
        AppRun.backend();
        login();
        String market = "market://details?id=com.vellenia.bc";

        main.findViewById(R.id.rateButton).performClick();
        assertEquals(market, nextStarted().getDataString());
        row(openTasks(), "Rate us").performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(market, intent.getDataString());

        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.rateButton).performClick();
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogAtTheMilestonesUntilRated() throws Exception {
        // 1999 clicks toward a reward of 9000, and a check-in worth 4100
        AppRun.backend("user.points", "1999",
                "settings.rewardCost", "{\"usd_1\": 9000}",
                "settings.dailyReward", "{\"base\": 4100, \"step\": 10, \"max\": 5000, \"ad\": \"facebook\"}");
        login();

        tapCube();
        AlertDialog rate = (AlertDialog) AppRun.dialog();
        assertTrue(texts(rate).contains(main.getString(R.string.rate_dialog_info)));
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.vellenia.bc", nextStarted().getDataString());
        assertTrue(AppPrefs.hasRated());

        // the check-in takes the total past 6000: no dialog follows the check-in's own
        row(openTasks(), "Daily check-in").performClick();
        Dialog checkin = AppRun.dialog();
        AppRun.waitUntil(() -> AppSession.getInstance().getUser().getPoints() == 6099);
        AppRun.idle(100);
        assertSame(checkin, AppRun.dialog());
    }

    private void login() {
        main = AppRun.login().get();
        loggedIn = System.currentTimeMillis();
        AppRun.idle(1000); // the native banner ad loads
    }

    /** Lets the start-up ads' timer (5 s after login, a thread of its own) fire before the session goes. */
    private void settle() {
        AppRun.idle(Math.max(0, loggedIn + 5300 - System.currentTimeMillis()));
    }

    private RecyclerView openTasks() {
        main.findViewById(R.id.showTaskListButton).performClick();
        AppRun.idle(100);
        return AppRun.dialog().findViewById(R.id.recycleViewTaskList);
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).startsWith(title + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Plays the video of a row, closes it, and waits for the refreshed clicks left. */
    private void watch(View row, String network, String left) {
        row.performClick();
        AppRun.waitUntil(() -> texts(AppRun.dialog()).contains(network));
        AppRun.dialog().dismiss();
        AppRun.waitUntil(() -> left.equals(left()));
    }

    private void tapCube() {
        View cube = main.findViewById(R.id.imageButtonHongbao);
        long now = SystemClock.uptimeMillis();
        cube.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cube.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.idle(100);
    }

    private Intent nextStarted() {
        Intent[] next = {null};
        AppRun.waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    private String left() {
        return ((TextView) main.findViewById(R.id.textViewLeftClickNum)).getText().toString();
    }

    private static String texts(Dialog dialog) {
        return AppRun.texts(dialog.getWindow().getDecorView());
    }

    /** The shipped daily limits with one changed. */
    private static String offerNum(String key, int limit) throws Exception {
        JSONObject settings = BackendServer.loadData().getJSONObject("settings");
        return new JSONObject(settings.getString("offerNum")).put(key, limit).toString();
    }
}
