/*
 * Drives the main screen's run of taps through Robolectric against the test backend. Each test
 * starts the backend with a continuous-click setting of 3 taps, logs in and taps the cube until
 * the tip dialog appears. It then presses the tip's positive button and checks the ad dialog, the
 * cooldown countdown, the PushService start, the toasts and the user record the backend holds. The
 * AppRun rule wraps each test and tearDown closes the app afterwards. The rotation test also
 * resets and closes inside its loop, because it logs in once per network.
 */
package com.vellenia.bc.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.ads.AdNetworkManager;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.service.PushService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the tip after a run of taps, the click ad (each network first in turn), the cooldowns, the daily limit and the click-ad bonus. */
@RunWith(RobolectricTestRunner.class)
public class ClickAdTest {
    /**
     * The ads setting the tests pass to the backend: network names joined by commas. The rotation
     * test moves each name to the front in turn.
     */
    private static final String ALL = "facebook,adcolony,vungle,unity,mopub,fyber";

    @Rule
    public final TestRule app = AppRun.rule();

    @After
    public void tearDown() {
        AppRun.close();
    }

    /** The stand-in with a run of 3 taps before the ad, over the given ads, and other changes. */
    private MainActivity login(String ads, String... more) throws Exception {
        // Copies the caller's key/value pairs and appends the continuous-click setting, so every
        // test gets a run of 3 taps at a 60000 ms interval and only the ads list varies.
        List<String> overrides = new ArrayList<>(Arrays.asList(more));
        overrides.add("settings.continuousClicks");
        // The settings object is built as text and then quoted, so the override value is one JSON
        // string literal, for example the quoted form of {"ads": "none", ...}.
        overrides.add(JSONObject.quote("{\"ads\": \"" + ads + "\", \"repeat\": 3, \"interval\": 60000, \"timesToShowAd\": 3}"));
        AppRun.backend(overrides.toArray(new String[0]));
        return AppRun.login().get();
    }

    /**
     * The tip counts as shown only when the latest dialog is an AlertDialog whose text starts with
     * the tips string. A bottom sheet or the reward screen never matches.
     */
    private static boolean tipShown(MainActivity main) {
        return AppRun.dialog() instanceof AlertDialog && AppRun.dialogText().startsWith(main.getString(R.string.tips));
    }

    /** Taps until the tip shows (the first tap of a new user may open the reward screen instead), gives its text. */
    private static String tapUntilTip(MainActivity main) {
        // Each poll taps only while no tip is up and checks again after the tap. The loop
        // therefore stops at the tap that brings the tip and never taps past it.
        AppRun.waitUntil(() -> {
            if (!tipShown(main)) {
                AppRun.tapCube(main);
            }
            return tipShown(main);
        });
        return AppRun.dialogText();
    }

    /**
     * The task list is the bottom-sheet dialog. It must also be showing, not merely be the latest
     * dialog.
     */
    private static boolean taskListShown() {
        return AppRun.dialog() instanceof BottomSheetDialog && AppRun.dialog().isShowing();
    }

    @Test
    public void tipThenClickAdStartsCooldownAndTapsDuringItToast() throws Exception {
        // The first network gets the pair [0, 20]. With 0 first the tip offers the plain click ad,
        // while the bonus test's 1.0 gives the wording with the click reward.
        MainActivity main = login(ALL, "settings.interstitialClick", JSONObject.quote("{\"facebook\": [0, 20]}"));
        // The tip offers an ad only once a click ad has loaded, so this waits until the first
        // network in the list is the first loaded one.
        AppRun.waitUntil(() -> AdNetworkManager.getFirstLoadedClickAd().equals("facebook"));
        assertTrue(tapUntilTip(main).contains(main.getString(R.string.show_click_ad)));

        AppRun.press(BUTTON_POSITIVE);
        assertTrue(AppRun.dialogText().contains("Ad\nFacebook"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvClickCountDown).getVisibility());
        // The ad press starts PushService with a 10000 ms interval; without an ad the interval is
        // 30000 ms.
        Intent push = shadowOf(main).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        assertEquals(10000, push.getLongExtra("interval", 0));
        // nextClickTime is compared with the current time in seconds, and that network's click
        // counter for today must be exactly 1.
        AppRun.waitUntil(() -> AppRun.backendUser().optLong("nextClickTime") > new Date().getTime() / 1000
                && AppRun.backendUser().optJSONObject("offerNumToday").optInt("facebook_click") == 1);

        // A tap during the cooldown gives the click_later toast. Every digit is replaced with 0,
        // so 04m:17s compares as 00m:00s whatever time is left.
        AppRun.tapCube(main);
        assertEquals(main.getString(R.string.click_later, "00m:00s"),
                ShadowToast.getTextOfLatestToast().replaceAll("\\d", "0"));
        assertTrue(taskListShown());
    }

    @Test
    public void withoutAdTheNoAdCooldownStartsAndTaskListShows() throws Exception {
        // With ads "none" no ad is offered. The tip carries the 30-second cooldown text, and OK
        // opens the task list instead.
        MainActivity main = login("none");
        assertTrue(tapUntilTip(main).contains(main.getString(R.string.click_later, "00m:30s")));

        AppRun.press(BUTTON_POSITIVE);
        assertTrue(taskListShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvClickCountDown).getVisibility());
        assertEquals(30000, shadowOf(main).getNextStartedService().getLongExtra("interval", 0));
        AppRun.waitUntil(() -> AppRun.backendUser().optJSONObject("offerNumToday").optInt("no_ad_click") == 1);
    }

    @Test
    public void dailyClickLimitStopsTaps() throws Exception {
        // With 5 points and today's counters already equal to their limits (click 5 of 5), the
        // very first tap hits the daily limit. The counter shows 300 - 5 = 295.
        MainActivity main = login("facebook", "user.points", "5",
                "settings.offerNum", JSONObject.quote("{\"click\": 5, \"no_ad_click\": 1, \"facebook_click\": 1}"),
                "user.offerNumToday", "{\"click\": 5, \"no_ad_click\": 1, \"facebook_click\": 1}");
        AppRun.tapCube(main);
        assertEquals(main.getString(R.string.no_clicks_today), ShadowToast.getTextOfLatestToast());
        assertEquals("295", AppRun.text(main, R.id.textViewLeftClickNum));
        assertTrue(taskListShown());
    }

    @Test
    public void clickingAdWithBonusAddsBonusClicks() throws Exception {
        // 1.0 as the first value switches the tip to the reward wording, which names the 20 from
        // the pair.
        MainActivity main = login(ALL, "settings.interstitialClick", JSONObject.quote("{\"facebook\": [1.0, 20]}"));
        AppRun.waitUntil(() -> AdNetworkManager.getFirstLoadedClickAd().equals("facebook"));
        assertTrue(tapUntilTip(main).contains(
                Html.fromHtml(main.getString(R.string.show_click_ad_with_click_reward, "20")).toString()));
        // Points are read from the session before pressing, so the backend total can be checked
        // for exactly 20 more.
        int points = AppSession.getInstance().getUser().getTotalPoints();

        // After the press, the first child of the ad dialog's content is clicked. That click earns
        // the bonus: the toast names 20 clicks and the backend points rise by 20.
        AppRun.press(BUTTON_POSITIVE);
        ((ViewGroup) AppRun.dialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(main.getString(R.string.got_clicks, "20"), ShadowToast.getTextOfLatestToast());
        AppRun.waitUntil(() -> AppRun.backendUser().optInt("points") == points + 20);
    }

    @Test
    public void eachNetworkFirstInRotationShowsItsClickAd() throws Exception {
        // A copy of the names that can be rotated. After one rotate(-1), the second name leads and
        // the first moves to the end, so six passes put each network first once.
        List<String> ads = new ArrayList<>(Arrays.asList(ALL.split(",")));
        for (int i = 0; i < ads.size(); i++) {
            String network = ads.get(0);
            // Each pass resets and logs in afresh, because the first loaded click ad depends on
            // the order given at login.
            AppRun.reset();
            MainActivity main = login(String.join(",", ads));
            AppRun.waitUntil(() -> AdNetworkManager.getFirstLoadedClickAd().equals(network));
            tapUntilTip(main);
            // Clears earlier starts so that nextStarted sees only the activity the ad press opens.
            shadowOf(main).clearNextStartedActivities();

            AppRun.press(BUTTON_POSITIVE);
            // The last name in ALL opens a web page through a started activity instead of an ad
            // dialog, so its check reads the intent's data.
            if (network.equals("fyber")) {
                assertEquals("https://offers.example.com/", AppRun.nextStarted(main).getDataString());
            } else {
                assertTrue(network, AppRun.dialogText().toLowerCase().contains("ad\n" + network));
            }
            AppRun.close();
            Collections.rotate(ads, -1);
        }
    }
}
