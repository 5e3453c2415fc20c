/*
 * Tests the user screen opened from the main screen's user image: its invitation code and clicks,
 * the check-for-updates row against the backend's version settings, the contact row, and
 * AccountEditActivity for PayPal and e-mail accounts. Accounts saved through the edit screen are
 * checked on the backend, then again after the user is fetched anew, both in the edit field and as
 * the RedeemActivity default. A final step stops the backend to check the error path.
 */
package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.data.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 17 and 23: the user screen, its check-update and contact rows, and AccountEditActivity. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void userScreenShowsCodeClicksUpToDateAndContact() throws Exception {
        UserActivity user = openUser("settings.contactUs", "help@example.com", "user.points", "42").get();
        String code = AppSession.getInstance().getUser().getInvitationCode();
        // The invitation code is five characters long, and the screen shows the session's code.
        assertEquals(5, code.length());
        assertEquals(code, AppRun.text(user, R.id.invitationCode));
        assertEquals("42", AppRun.text(user, R.id.clicks));
        // latestVersion 1, the app's versionCode 2
        assertCheckUpdate(user, "1.1", "You have the latest version.");

        // Row 3 is the contact row, which opens ContactActivity showing the contactUs setting.
        press(user, 3);
        Activity contact = AppRun.next(user, ContactActivity.class).setup().get();
        assertEquals("help@example.com", AppRun.text(contact, R.id.contactText));
    }

    @Test
    public void checkUpdateOffersUpdate() throws Exception {
        // A latestVersion above the app's versionCode marks the row with an update and offers one.
        assertCheckUpdate(openUser("settings.latestVersion", "3").get(),
                "1.1 (update available)", "A new version is available. Update now?");
    }

    @Test
    public void checkUpdateForcesUpdate() throws Exception {
        // When miniVersion also exceeds the versionCode, the answer says the version is
        // unsupported instead.
        assertCheckUpdate(openUser("settings.latestVersion", "3", "settings.miniVersion", "3").get(),
                "1.1 (update available)", "This version is no longer supported.");
    }

    @Test
    public void accountEditSavesPaypalAndEmailOnTheBackend() throws Exception {
        ActivityController<UserActivity> user = openUser();
        // {row, account type, bad account, its toast, good account, a reward redeemed to it}
        String[][] cases = {
                {"0", "paypal", "bob", "Please enter a valid PayPal account (e-mail address).", "bob@pay.com", "usa:paypal:1"},
                {"1", "email", "bob@mail", "Please enter a valid e-mail address.", "bob@mail.com", "usa:amazon:5"}};
        for (String[] c : cases) {
            // An account not yet set shows "Tap to set" as its row's last text.
            assertTrue(press(user.get(), Integer.parseInt(c[0])).endsWith("Tap to set\n"));
            ActivityController<AccountEditActivity> edit = AppRun.next(user.get(), AccountEditActivity.class).setup();
            user.pause().stop();
            TextView input = edit.get().findViewById(R.id.accountInput);
            View save = edit.get().findViewById(R.id.saveButton);
            input.setText(c[2]);
            save.performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            input.setText(c[4]);
            save.performClick();
            // Save disables itself while the request runs. On success the edit screen finishes and
            // the backend field named by the account type holds the value.
            assertFalse(save.isEnabled());
            AppRun.waitUntil(edit.get()::isFinishing);
            assertEquals(c[4], AppRun.backendUser().getString(c[1]));
            // The user screen comes back to the front before the edit screen is destroyed, in the
            // order Android would use.
            user.restart().resume();
            edit.pause().stop().destroy();
            AppRun.idle(0);
        }

        // The app leaves and comes back: the user is fetched anew from the backend.
        user.pause().stop();
        UserInfo before = AppSession.getInstance().getUser();
        user.restart().resume();
        // Compares identity: the wait ends only when the resumed screen has replaced the session's
        // UserInfo with a newly fetched one.
        AppRun.waitUntil(() -> AppSession.getInstance().getUser() != before);
        AppRun.idle(0);
        for (String[] c : cases) {
            int row = Integer.parseInt(c[0]);
            press(user.get(), row);
            ActivityController<AccountEditActivity> edit = AppRun.next(user.get(), AccountEditActivity.class).setup();
            assertEquals(c[4], AppRun.text(edit.get(), R.id.accountInput));
            user.pause().stop().restart().resume();
            edit.pause().stop().destroy();
            AppRun.idle(0);
            ListView rows = user.get().findViewById(R.id.infoList);
            assertTrue(AppRun.texts(rows.getChildAt(row)).endsWith(c[4] + "\n"));
            // A reward of each type fills RedeemActivity's account with the matching saved
            // account: PayPal for the PayPal reward, e-mail for the Amazon one.
            Intent redeem = new Intent(user.get(), RedeemActivity.class).putExtra("reward", c[5]);
            assertEquals(c[4], AppRun.text(Robolectric.buildActivity(RedeemActivity.class, redeem).setup().get(), R.id.accountText));
        }

        // Unreachable backend: the error shows, the screen stays open for another try.
        BackendServer.stop();
        press(user.get(), 0);
        AccountEditActivity edit = AppRun.next(user.get(), AccountEditActivity.class).setup().get();
        View save = edit.findViewById(R.id.saveButton);
        save.performClick();
        // Save is enabled again when the failed request returns. The edit screen shows the 1001
        // error toast and stays open for another try.
        AppRun.waitUntil(save::isEnabled);
        assertEquals(edit.getString(R.string.svr_error_1001), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    private static void assertCheckUpdate(UserActivity user, String row, String answer) {
        // Login may have shown its own update dialog: the answer must be a new one.
        Dialog before = AppRun.dialog();
        assertEquals("Check for updates\n" + row + "\n", press(user, 2));
        assertNotSame(before, AppRun.dialog());
        assertTrue(AppRun.dialogText().contains(answer));
    }

    /** Taps row i, returning its texts. */
    private static String press(UserActivity user, int i) {
        ListView rows = user.findViewById(R.id.infoList);
        // Passes i as both the position and the id, as the row adapter is read here.
        rows.performItemClick(rows.getChildAt(i), i, i);
        return AppRun.texts(rows.getChildAt(i));
    }

    private static ActivityController<UserActivity> openUser(String... overrides) throws Exception {
        AppRun.backend(overrides);
        ActivityController<MainActivity> main = AppRun.login();
        main.get().findViewById(R.id.imageViewUser).performClick();
        ActivityController<UserActivity> user = AppRun.next(main.get(), UserActivity.class).setup();
        // The main screen is paused and stopped as UserActivity covers it, then queued tasks run
        // before the tests start.
        main.pause().stop();
        AppRun.idle(0);
        return user;
    }
}
