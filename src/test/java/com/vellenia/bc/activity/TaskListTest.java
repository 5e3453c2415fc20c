/*
 * Exercises the task list reached from the main screen: its rows, the daily check-in, the
 * rewarded-video rows, the offer-wall row and rating. Each test seeds backend settings, logs in
 * through the login helper that stores the main screen in a field, then works the rows through
 * AppRun and checks dialogs, toasts, the clicks-left counter and backend counters. The tall-screen
 * qualifier keeps every task row laid out, so rows can be counted and read.
 */
package com.vellenia.bc.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 6, 7, 10, 11 and 12: the task list, daily check-in, watch video, use app and rate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TaskListTest {

    /**
     * Set by login() and read by the other helpers, so login() must run first in every test.
     */
    private MainActivity main;

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void taskListShowsEachTaskAndTheNativeAdFourth() throws Exception {
        AppRun.backend();
        login();
        RecyclerView list = AppRun.openTasks(main);

        // A null entry marks the native ad row at index 3, which is matched by its contents
        // instead of exact text.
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
        // the AdColony check-in ad (ForegroundTest shows the shipped Facebook one)
        AppRun.backend("settings.dailyReward", "{\"base\": 20, \"step\": 10, \"max\": 100, \"ad\": \"adcolony\"}");
        login();
        AppRun.idle(5500); // the check-in ad loads with the start-up ads, 5 s after login
        RecyclerView list = AppRun.openTasks(main);

        AppRun.taskRow(list, "Daily check-in").performClick();
        assertTrue(AppRun.dialogText().contains(main.getString(R.string.checkin_dialog_info, "20")));
        AppRun.waitUntil(() -> AppSession.getInstance().getUser().getPoints() == 20);
        AppRun.idle(100);
        // The 20-point check-in takes the counter from 300 to 280 clicks left.
        assertEquals("280", left());
        assertEquals("Daily check-in\nTomorrow: 30 clicks\n", AppRun.texts(AppRun.taskRow(list, "Daily check-in")));

        // Closing the check-in dialog is what shows the check-in ad, here from AdColony as set in
        // the settings.
        AppRun.press(BUTTON_POSITIVE);
        assertTrue(AppRun.dialogText().contains("AdColony"));

        AppRun.taskRow(list, "Daily check-in").performClick();
        // A second tap on the same day does not grant again; it only shows the already-checked-in
        // toast.
        assertEquals(main.getString(R.string.has_checked_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchVideoRowsPlayRewardedAdsUpToTheDailyLimit() throws Exception {
        // The AdColony video limit is set to 1. Row #1 plays AdColony once, row #2 falls to
        // Vungle, and each video gives 20 clicks: 300, then 280, then 260.
        AppRun.backend("settings.offerNum", offerNum("adcolony_video", 1));
        login();
        RecyclerView list = AppRun.openTasks(main);

        watch(AppRun.taskRow(list, "Watch video #1"), "AdColony", "280");
        watch(AppRun.taskRow(list, "Watch video #2"), "Vungle", "260");

        AppRun.taskRow(list, "Watch video #1").performClick();
        // Once both networks are used up, row #1 finds no video to play.
        assertEquals(main.getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void useAppRowOpensTheOfferWallUpToTheDailyLimit() throws Exception {
        AppRun.backend("settings.offerNum", offerNum("fyber_app", 1));
        login();
        AppRun.taskRow(AppRun.openTasks(main), "Use apps #1").performClick();
        assertEquals("https://offers.example.com/offerwall", AppRun.nextStarted(main).getDataString());
        JSONObject user = AppRun.backendUser();
        // The offer wall's reward reaches the backend asynchronously: 30 points, and the day's
        // fyber_app count rises to its limit of 1.
        AppRun.waitUntil(() -> user.optInt("points") == 30);
        assertEquals(1, user.getJSONObject("offerNumToday").getInt("fyber_app"));

        AppRun.reset(); // the next start reads the count
        login();
        AppRun.taskRow(AppRun.openTasks(main), "Use apps #1").performClick();
        assertEquals(main.getString(R.string.no_app_offers), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateButtonAndRateTaskOpenTheMarketOrToastWithoutOne() throws Exception {
        AppRun.backend();
        login();
        String market = "market://details?id=com.vellenia.bc";

        // The rate button and the Rate us row both start a view intent for the app's market page.
        main.findViewById(R.id.rateButton).performClick();
        assertEquals(market, AppRun.nextStarted(main).getDataString());
        AppRun.taskRow(AppRun.openTasks(main), "Rate us").performClick();
        Intent intent = AppRun.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(market, intent.getDataString());

        // With activity checking on, Robolectric refuses to start an intent that nothing resolves,
        // so the app falls back to its toast.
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

        // One tap from 1999 points crosses the milestone that shows the rate dialog.
        AppRun.tapCube(main);
        AppRun.idle(100);
        assertTrue(AppRun.dialogText().contains(main.getString(R.string.rate_dialog_info)));
        AppRun.press(BUTTON_POSITIVE);
        assertEquals("market://details?id=com.vellenia.bc", AppRun.nextStarted(main).getDataString());
        assertTrue(AppPrefs.hasRated());

        // the check-in takes the total past 6000: no dialog follows the check-in's own
        AppRun.taskRow(AppRun.openTasks(main), "Daily check-in").performClick();
        Dialog checkin = AppRun.dialog();
        // 6099 is 1999 plus the 4100 check-in.
        AppRun.waitUntil(() -> AppSession.getInstance().getUser().getPoints() == 6099);
        AppRun.idle(100);
        // The check-in dialog is still the newest dialog, so no rate dialog followed once the app
        // was rated.
        assertSame(checkin, AppRun.dialog());
    }

    private void login() {
        main = AppRun.login().get();
        AppRun.idle(1000); // the native banner ad loads
    }

    /** Plays the video of a row, closes it, and waits for the refreshed clicks left. */
    private void watch(View row, String network, String left) {
        row.performClick();
        // The ad dialog names the network that played it. Dismissing it closes the video, after
        // which the counter refreshes.
        AppRun.waitUntil(() -> AppRun.dialogText().contains(network));
        AppRun.dialog().dismiss();
        AppRun.waitUntil(() -> left.equals(left()));
    }

    private String left() {
        return AppRun.text(main, R.id.textViewLeftClickNum);
    }

    /** The shipped daily limits with one changed. */
    private static String offerNum(String key, int limit) throws Exception {
        // offerNum is stored as a JSON string inside the settings. It is parsed, one key is
        // changed, and it is written back as a string, in the form the backend override takes.
        JSONObject settings = BackendServer.loadData().getJSONObject("settings");
        return new JSONObject(settings.getString("offerNum")).put(key, limit).toString();
    }
}
