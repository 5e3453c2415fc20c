/*
 * Drives the reward flow end to end under Robolectric against a backend whose data each test seeds
 * through AppRun. A login sets backend user fields, the main screen's reward view opens a reward,
 * RewardActivity lists the choices and the redeem log, and RedeemActivity checks the input before
 * it sends a redemption. Every step is checked on both sides: the UI through texts, dialogs and
 * toasts, and the backend through its user object and redeem log. The helpers run in a fixed order
 * (login, then open or openRewards, then myRewards, then redeem and confirm), and each one waits
 * on the main looper until the screen it leads to is ready.
 */
package com.vellenia.bc.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-16: open the reward, choose a reward, My rewards, redeem; and the backend's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void tapToZeroFlushesClicksOpensRewardAndRedeemGoesToMyRewards() throws Exception {
        // A run already begun (no click-ad check): one tap of 1-5 clicks reaches the 300-click goal.
        MainActivity main = login("user.points", "299", "user.continuousClicks", "1").get();
        AppRun.tapCube(main);
        // The tap's click count is read back from the session, not assumed, because one tap adds 1
        // to 5 clicks. From 299, any of those counts reaches the goal, so the counter shows 000.
        int tapped = AppSession.getInstance().getUser().getBonusPoints();
        assertEquals("000", AppRun.text(main, R.id.textViewLeftClickNum));

        open(main);
        // Opening spends the 300-click goal and keeps the surplus: a tap of 3 leaves 299 + 3 - 300
        // = 2 points on the backend.
        assertEquals(299 + tapped - 300, AppRun.backendUser().getInt("points"));
        assertEquals("usa:paypal:1", log().getJSONObject(0).getString("reward"));
        // The message is a Spanned. Its leading placeholder text is drawn by an ImageSpan that
        // covers exactly those characters, from 0 to the placeholder's length.
        Spanned msg = (Spanned) ((TextView) AppRun.dialog().findViewById(android.R.id.message)).getText();
        assertTrue(msg.toString().startsWith("[rewardIcon] You got $1 PayPal Cash!"));
        ImageSpan icon = msg.getSpans(0, msg.length(), ImageSpan.class)[0];
        assertEquals(0, msg.getSpanStart(icon));
        assertEquals("[rewardIcon]".length(), msg.getSpanEnd(icon));

        // OK on the reward dialog starts RewardActivity on page 1, the tab that myRewards also
        // selects.
        AppRun.press(BUTTON_POSITIVE);
        RewardActivity rewards = AppRun.next(main, RewardActivity.class).setup().get();
        assertEquals(1, ((ViewPager) rewards.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void closeOffersRateDialog() throws Exception {
        open(login("user.points", "300").get());
        // Declining the reward dialog leads straight to the rate dialog.
        AppRun.press(BUTTON_NEGATIVE);
        assertTrue(AppRun.dialogText().contains("Rate us"));
    }

    @Test
    public void refusedOpenShowsNoDialogAndKeepsOffering() throws Exception {
        MainActivity main = login("user.points", "300").get();
        // The backend no longer holds the points the app has shown: it refuses (1203).
        AppRun.backendUser().put("points", 100);
        View reward = main.findViewById(R.id.imageViewMoney);
        reward.performClick();
        // The reward view is disabled while its request runs and enabled again when the reply is
        // handled. Waiting for that marks the refusal as processed before anything is checked.
        AppRun.waitUntil(reward::isEnabled);
        assertTrue(reward.isClickable());
        assertEquals(0, log().length());
        assertEquals("", AppRun.dialogText());
    }

    /**
     * A tall screen lets the RecyclerView lay out every group row, so texts can read all four
     * groups.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void chooseRewardSetsNewGoal() throws Exception {
        ActivityController<MainActivity> main = login();
        RewardActivity rewards = openRewards(main);
        RecyclerView groups = rewards.findViewById(R.id.recycleViewCountryRewards);
        // Each reward reads as amount, a "clicks" line and its cost. Dropping the "clicks" lines
        // and joining the rest gives one line of amount and cost pairs.
        assertEquals("PayPal Cash $1 300 $5 1200 $10 2200 Amazon Gift Cards $5 1200 $10 2200 $25 5000 "
                + "Google Play Gift Cards $10 2200 $25 5000 iTunes Gift Cards $10 2200 $25 5000",
                AppRun.texts(groups).replace("\nclicks\n", " ").replace('\n', ' ').trim());
        // A row recycled for another group shows that group's rewards: PayPal's row for Google Play.
        RecyclerView.ViewHolder row = groups.getAdapter().createViewHolder(groups, 0);
        groups.getAdapter().bindViewHolder(row, 0);
        groups.getAdapter().bindViewHolder(row, 2);
        RewardAdapter googlePlay = (RewardAdapter) ((CountryRewardAdapter.CountryViewHolder) row).rewardRecycler.getAdapter();
        assertEquals(2, googlePlay.getItemCount());
        assertEquals("10|1", googlePlay.getCode(0));

        // Child 1 of the Amazon list is its second reward, $10.
        RecyclerView amazon = groups.getChildAt(1).findViewById(R.id.rewardList);
        amazon.getChildAt(1).performClick();
        assertTrue(AppRun.dialogText().contains("gift card? It can be used in USA only."));
        AppRun.press(BUTTON_POSITIVE);
        // Confirming finishes the chooser at once. The choice reaches the backend later as
        // gettingReward, so it is polled for.
        assertTrue(rewards.isFinishing());
        AppRun.waitUntil(() -> "usa:amazon:10".equals(AppRun.backendUser().optString("gettingReward")));

        // Restarting the main screen re-reads the chosen goal. With no points it shows $10 and the
        // full 2200 cost, grouped with a space.
        MainActivity screen = main.restart().start().resume().get();
        assertEquals("$10", AppRun.text(screen, R.id.cardAmountTv));
        assertEquals("2 200", AppRun.text(screen, R.id.textViewLeftClickNum));
    }

    @Test
    public void myRewardsListsLogWithRedeemButtonOrStatus() throws Exception {
        ActivityController<MainActivity> main = loginWithTwoRewards();
        // Entry 1 is marked paid, with an account and a redemption time. Entry 0 stays unredeemed,
        // so it shows dashes and a Redeem button.
        log().getJSONObject(1).put("status", 2).put("account", "ann@mail.com")
                .put("redemption_time", "2024-05-01 10:00:00");
        ListView log = myRewards(openRewards(main));
        assertEquals("$1 PayPal\n--\n--\nRedeem\n", AppRun.texts(log.getChildAt(0)));
        // Only the date part of the redemption time is shown, followed by the "Paid" status.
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
        // The checks run in a fixed order: name first, then an empty account, then the account's
        // format. Each press shows only the first failing check.
        assertToast(button, "Please enter your name.");
        name.setText(" Ann ");
        assertToast(button, "Enter your e-mail address");
        account.setText("ann@mail");
        assertToast(button, "Please enter a valid e-mail address.");
        // The account typed with a space and capitals passes. The confirm text and the stored
        // value are lower-cased with the space removed, and the name is trimmed.
        account.setText("Ann @Mail.com");
        confirm(button, "The gift card will be sent to ann@mail.com.");
        AppRun.waitUntil(card::isFinishing);
        JSONObject entry = log().getJSONObject(1);
        // Status 1 is what the redemption writes to the log entry.
        assertEquals(1, entry.getInt("status"));
        // What was checked and shown is what is sent.
        assertEquals("ann@mail.com", entry.getString("account"));
        assertEquals("Ann", AppRun.backendUser().getString("firstName"));
        // Hands the redeem screen's result back to RewardActivity, which answers it with the rate
        // dialog.
        shadowOf(rewards).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);
        assertTrue(AppRun.dialogText().contains("Rate us"));

        // The PayPal entry is redeemed meanwhile through the stand-in: the backend refuses (1206).
        log().getJSONObject(0).put("status", 1);
        RedeemActivity paypal = redeem(rewards, log.getChildAt(0));
        View withdraw = paypal.findViewById(R.id.withdrawButton);
        account = paypal.findViewById(R.id.accountText);
        account.setText("ann");
        assertToast(withdraw, "Please enter a valid PayPal account (e-mail address).");
        account.setText("ann@pay.com");
        confirm(withdraw, "sent to the PayPal account ann@pay.com.");
        // On refusal the withdraw button is enabled again and the screen stays open. The entry's
        // account stays empty because nothing was stored.
        AppRun.waitUntil(withdraw::isEnabled);
        assertFalse(paypal.isFinishing());
        assertEquals("", log().getJSONObject(0).getString("account"));
    }

    /**
     * The overrides are key/value pairs applied to the backend data before login. The controller
     * is returned so that tests can pause and restart the main screen.
     */
    private static ActivityController<MainActivity> login(String... overrides) throws Exception {
        AppRun.backend(overrides);
        return AppRun.login();
    }

    /** The user's redeem log on the backend. */
    private static JSONArray log() {
        // The log is keyed by the session's device id, so it can only be read after a login.
        return AppRun.server().getRedeemLog(AppSession.getInstance().getDevice().getDeviceId());
    }

    /** Logs in with two rewards opened on the backend, not yet redeemed: $1 PayPal, then $5 Amazon. */
    private static ActivityController<MainActivity> loginWithTwoRewards() throws Exception {
        // 1500 points cover both rewards: 300 for $1 PayPal and 1200 for $5 Amazon.
        ActivityController<MainActivity> main = login("user.points", "1500");
        // Opens rewards through NetworkManager directly, without the UI. Each wait makes sure the
        // entry is written before gettingReward changes, so the second open records Amazon.
        NetworkManager.getInstance().reqOpenReward(null);
        AppRun.waitUntil(() -> log().length() == 1);
        AppRun.backendUser().put("gettingReward", "usa:amazon:5");
        NetworkManager.getInstance().reqOpenReward(null);
        AppRun.waitUntil(() -> log().length() == 2);
        return main;
    }

    /** Opens the reward from the main screen; waits for its dialog. */
    private static void open(MainActivity main) {
        View reward = main.findViewById(R.id.imageViewMoney);
        // The reward view is clickable only once the goal is reached, so this fails early if the
        // setup did not reach it.
        assertTrue(reward.isClickable());
        reward.performClick();
        AppRun.waitUntil(() -> AppRun.dialogText().contains("Reward opened!"));
    }

    private static RewardActivity openRewards(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.imageViewReward).performClick();
        ActivityController<RewardActivity> next = AppRun.next(main.get(), RewardActivity.class);
        // The main screen is paused and stopped, as it would be when covered. idle(0) then runs
        // the tasks queued by the new screen's setup.
        main.pause().stop();
        RewardActivity rewards = next.setup().get();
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
        // The Redeem button starts RedeemActivity for a result. The activity is then built from
        // that recorded intent, so the test can drive it.
        Intent next = shadowOf(rewards).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RedeemActivity.class, next).setup().get();
    }

    private static void assertToast(View button, String text) {
        button.performClick();
        // Only the latest toast is compared, so each press must raise a new toast for the check to
        // mean anything.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Presses the button, checks the confirm dialog's text, presses OK: the button waits for a reply. */
    private static void confirm(View button, String text) {
        button.performClick();
        assertTrue(AppRun.dialogText().contains(text));
        ((AlertDialog) AppRun.dialog()).getButton(BUTTON_POSITIVE).performClick();
        // One task at a time: the reply is handled in a later task than OK's.
        for (int i = 0; i < 20 && button.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(button.isEnabled());
    }
}
