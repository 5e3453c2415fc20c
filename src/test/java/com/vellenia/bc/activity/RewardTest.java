package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.network.NetworkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 13-16: open the reward, choose a reward, My rewards, redeem; and the backend's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    private BackendServer server;
    private String device;
    private long loggedIn;

    @After
    public void tearDown() {
        // Login's start-up ads load 5 s later on a timer nothing cancels: not in the next test.
        AppRun.idle(loggedIn + 6500 - System.currentTimeMillis());
        BackendServer.stop();
    }

    @Test
    public void tapToZeroFlushesClicksOpensRewardAndRedeemGoesToMyRewards() throws Exception {
        // A run already begun (no click-ad check): one tap of 1-5 clicks reaches the 300-click goal.
        MainActivity main = login("user.points", "299", "user.continuousClicks", "1").get();
        View cube = main.findViewById(R.id.imageButtonHongbao);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            cube.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
        int tapped = AppSession.getInstance().getUser().getBonusPoints();
        assertEquals("000", text(main, R.id.textViewLeftClickNum));

        AlertDialog opened = open(main);
        assertEquals(299 + tapped - 300, server.getUser(device).getInt("points"));
        assertEquals("usa:paypal:1", server.getRedeemLog(device).getJSONObject(0).getString("reward"));
        Spanned msg = (Spanned) ((TextView) opened.findViewById(android.R.id.message)).getText();
        assertTrue(msg.toString().startsWith("[rewardIcon] You got $1 PayPal Cash!"));
        ImageSpan icon = msg.getSpans(0, msg.length(), ImageSpan.class)[0];
        assertEquals(0, msg.getSpanStart(icon));
        assertEquals("[rewardIcon]".length(), msg.getSpanEnd(icon));

        press(opened, DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), next.getComponent().getClassName());
        RewardActivity rewards = Robolectric.buildActivity(RewardActivity.class, next).setup().get();
        assertEquals(1, ((ViewPager) rewards.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void closeOffersRateDialog() throws Exception {
        press(open(login("user.points", "300").get()), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialogText().contains("Rate us"));
    }

    @Test
    public void refusedOpenShowsNoDialogAndKeepsOffering() throws Exception {
        MainActivity main = login("user.points", "300").get();
        // The backend no longer holds the points the app has shown: it refuses (1203).
        server.getUser(device).put("points", 100);
        View reward = main.findViewById(R.id.imageViewMoney);
        reward.performClick();
        AppRun.waitUntil(reward::isEnabled);
        assertTrue(reward.isClickable());
        assertEquals(0, server.getRedeemLog(device).length());
        assertTrue(AppRun.dialog() == null || !AppRun.dialog().isShowing());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void chooseRewardSetsNewGoal() throws Exception {
        ActivityController<MainActivity> main = login();
        RewardActivity rewards = openRewards(main);
        RecyclerView groups = rewards.findViewById(R.id.recycleViewCountryRewards);
        assertEquals("PayPal Cash $1 300 $5 1200 $10 2200 Amazon Gift Cards $5 1200 $10 2200 $25 5000 "
                + "Google Play Gift Cards $10 2200 $25 5000 iTunes Gift Cards $10 2200 $25 5000",
                AppRun.texts(groups).replace("\nclicks\n", " ").replace('\n', ' ').trim());

        RecyclerView amazon = groups.getChildAt(1).findViewById(R.id.rewardList);
        amazon.getChildAt(1).performClick();
        assertTrue(dialogText().contains("gift card? It can be used in USA only."));
        press((AlertDialog) AppRun.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(rewards.isFinishing());
        AppRun.waitUntil(() -> "usa:amazon:10".equals(server.getUser(device).optString("gettingReward")));

        MainActivity screen = main.restart().start().resume().get();
        assertEquals("$10", text(screen, R.id.cardAmountTv));
        assertEquals("2 200", text(screen, R.id.textViewLeftClickNum));
    }

    @Test
    public void myRewardsListsLogWithRedeemButtonOrStatus() throws Exception {
        ActivityController<MainActivity> main = loginWithTwoRewards();
        server.getRedeemLog(device).getJSONObject(1).put("status", 2).put("account", "ann@mail.com")
                .put("redemption_time", "2024-05-01 10:00:00");
        ListView log = myRewards(openRewards(main));
        assertEquals("$1 PayPal\n--\n--\nRedeem\n", AppRun.texts(log.getChildAt(0)));
        assertEquals("$5 Amazon USA\nann@mail.com\n2024-05-01\nPaid\n", AppRun.texts(log.getChildAt(1)));
    }

    @Test
    public void redeemChecksInputThenRedeemsOrReenablesOnRefusal() throws Exception {
        RewardActivity rewards = openRewards(loginWithTwoRewards());
        ListView log = myRewards(rewards);

        RedeemActivity card = redeem(rewards, log.getChildAt(1));
        TextView name = card.findViewById(R.id.nameText);
        TextView account = card.findViewById(R.id.accountText);
        View button = card.findViewById(R.id.withdrawButton);
        assertToast(button, "Please enter your name.");
        name.setText("Ann");
        assertToast(button, "Enter your e-mail address");
        account.setText("ann@mail");
        assertToast(button, "Please enter a valid e-mail address.");
        account.setText("Ann@Mail.com");
        confirm(button, "The gift card will be sent to ann@mail.com.");
        AppRun.waitUntil(card::isFinishing);
        JSONObject entry = server.getRedeemLog(device).getJSONObject(1);
        assertEquals(1, entry.getInt("status"));
        assertEquals("Ann@Mail.com", entry.getString("account"));
        shadowOf(rewards).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);
        assertTrue(dialogText().contains("Rate us"));

        // The PayPal entry is redeemed meanwhile through the stand-in: the backend refuses (1206).
        server.getRedeemLog(device).getJSONObject(0).put("status", 1);
        RedeemActivity paypal = redeem(rewards, log.getChildAt(0));
        View withdraw = paypal.findViewById(R.id.withdrawButton);
        account = paypal.findViewById(R.id.accountText);
        account.setText("ann");
        assertToast(withdraw, "Please enter a valid PayPal account (e-mail address).");
        account.setText("ann@pay.com");
        confirm(withdraw, "sent to the PayPal account ann@pay.com.");
        AppRun.waitUntil(withdraw::isEnabled);
        assertFalse(paypal.isFinishing());
        assertEquals("", server.getRedeemLog(device).getJSONObject(0).getString("account"));
    }

    private ActivityController<MainActivity> login(String... overrides) throws Exception {
        AppRun.reset();
        // The stand-in as AppRun.backend starts it, kept to read what it holds.
        server = BackendServer.start(BackendServer.DEFAULT_PORT, AppRun.backend(overrides));
        ActivityController<MainActivity> main = AppRun.login();
        loggedIn = System.currentTimeMillis();
        device = AppSession.getInstance().getDevice().getDeviceId();
        return main;
    }

    /** Logs in with two rewards opened on the backend, not yet redeemed: $1 PayPal, then $5 Amazon. */
    private ActivityController<MainActivity> loginWithTwoRewards() throws Exception {
        ActivityController<MainActivity> main = login("user.points", "1500");
        NetworkManager.getInstance().reqOpenReward(null);
        AppRun.waitUntil(() -> server.getRedeemLog(device).length() == 1);
        server.getUser(device).put("gettingReward", "usa:amazon:5");
        NetworkManager.getInstance().reqOpenReward(null);
        AppRun.waitUntil(() -> server.getRedeemLog(device).length() == 2);
        return main;
    }

    private AlertDialog open(MainActivity main) {
        View reward = main.findViewById(R.id.imageViewMoney);
        assertTrue(reward.isClickable());
        reward.performClick();
        AppRun.waitUntil(() -> AppRun.dialog() != null && AppRun.dialog().isShowing()
                && dialogText().contains("Reward opened!"));
        return (AlertDialog) AppRun.dialog();
    }

    private RewardActivity openRewards(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.imageViewReward).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        RewardActivity rewards = Robolectric.buildActivity(RewardActivity.class, next).setup().get();
        AppRun.idle(0);
        return rewards;
    }

    private static ListView myRewards(RewardActivity rewards) {
        ((TabLayout) rewards.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView log = rewards.findViewById(R.id.logList);
        AppRun.waitUntil(() -> log.getChildCount() == 2);
        return log;
    }

    private static RedeemActivity redeem(RewardActivity rewards, View row) {
        row.findViewById(R.id.redeemButton).performClick();
        Intent next = shadowOf(rewards).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RedeemActivity.class, next).setup().get();
    }

    private static void assertToast(View button, String text) {
        button.performClick();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Presses the button, checks the confirm dialog's text, presses OK: the button waits for a reply. */
    private static void confirm(View button, String text) {
        button.performClick();
        assertTrue(dialogText().contains(text));
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One task at a time: the reply is handled in a later task than OK's.
        for (int i = 0; i < 20 && button.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(button.isEnabled());
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppRun.idle(0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return AppRun.texts(AppRun.dialog().getWindow().getDecorView());
    }
}
