package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 and 23: the user screen, its check-update and contact rows, and AccountEditActivity. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void userScreenShowsCodeClicksUpToDateAndContact() throws Exception {
        UserActivity user = openUser("settings.contactUs", "help@example.com", "user.points", "42").get();
        String code = AppSession.getInstance().getUser().getInvitationCode();
        assertEquals(5, code.length());
        assertEquals(code, AppRun.text(user, R.id.invitationCode));
        assertEquals("42", AppRun.text(user, R.id.clicks));
        // latestVersion 1, the app's versionCode 2
        assertCheckUpdate(user, "1.1", "You have the latest version.");

        press(user, 3);
        Activity contact = AppRun.next(user, ContactActivity.class).setup().get();
        assertEquals("help@example.com", AppRun.text(contact, R.id.contactText));
    }

    @Test
    public void checkUpdateOffersUpdate() throws Exception {
        assertCheckUpdate(openUser("settings.latestVersion", "3").get(),
                "1.1 (update available)", "A new version is available. Update now?");
    }

    @Test
    public void checkUpdateForcesUpdate() throws Exception {
        assertCheckUpdate(openUser("settings.latestVersion", "3", "settings.miniVersion", "3").get(),
                "1.1 (update available)", "This version is no longer supported.");
    }

    @Test
    public void accountEditKeepsPaypalAndEmail() throws Exception {
        ActivityController<UserActivity> user = openUser();
        // {row, bad account, its toast, good account}
        String[][] cases = {
                {"0", "bob", "Please enter a valid PayPal account (e-mail address).", "bob@pay.com"},
                {"1", "bob@mail", "Please enter a valid e-mail address.", "bob@mail.com"}};
        for (String[] c : cases) {
            int row = Integer.parseInt(c[0]);
            assertTrue(press(user.get(), row).endsWith("Tap to set\n"));
            AccountEditActivity edit = AppRun.next(user.get(), AccountEditActivity.class).setup().get();
            user.pause().stop();
            TextView input = edit.findViewById(R.id.accountInput);
            input.setText(c[1]);
            edit.findViewById(R.id.saveButton).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            input.setText(c[3]);
            edit.findViewById(R.id.saveButton).performClick();
            assertTrue(edit.isFinishing());
            user.restart().start().resume();
            AppRun.idle(0);
            ListView rows = user.get().findViewById(R.id.infoList);
            assertTrue(AppRun.texts(rows.getChildAt(row)).endsWith(c[3] + "\n"));
        }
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
        rows.performItemClick(rows.getChildAt(i), i, i);
        return AppRun.texts(rows.getChildAt(i));
    }

    private static ActivityController<UserActivity> openUser(String... overrides) throws Exception {
        AppRun.backend(overrides);
        MainActivity main = AppRun.login().get();
        main.findViewById(R.id.imageViewUser).performClick();
        ActivityController<UserActivity> user = AppRun.next(main, UserActivity.class).setup();
        AppRun.idle(0);
        return user;
    }
}
