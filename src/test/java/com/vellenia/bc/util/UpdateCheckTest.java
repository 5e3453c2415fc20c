/*
 * Logs in against backend settings that announce a newer or a required version and reads the
 * dialog that appears, using the AppRun helpers to log in, find the dialog and press its buttons.
 * The optional prompt is expected once, and the next launch shows nothing because the prompt time
 * is kept. The forced prompt cannot be dismissed, and its button opens the update address and
 * exits. The last test writes the stored prompt time directly to check Utils.checkUpdate's ten-day
 * limit and that an explicit request ignores it.
 */
package com.vellenia.bc.util;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.activity.MainActivity;
import com.vellenia.bc.data.AppPrefs;

import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the update check at login (optional prompt once in 10 days, forced update), and Utils.checkUpdate's rate limit. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * One day in milliseconds, the unit of System.currentTimeMillis that the stored prompt time is
     * compared in.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void optionalPromptShowsOnceAndNotOnNextLaunch() throws Exception {
        // The app's version is 2, so 3 is newer but not required.
        AppRun.backend("settings.latestVersion", "3");
        ActivityController<MainActivity> controller = AppRun.login();
        assertTrue(AppRun.dialogText().contains(controller.get().getString(R.string.update_prompt)));
        AppRun.dialog().dismiss();

        // The activity is destroyed and AppRun.reset runs before the second login, so only stored
        // preferences link the two launches.
        controller.pause().stop().destroy();
        AppRun.reset();
        AppRun.login();
        // The prompt time saved at the first launch keeps the second launch quiet.
        assertEquals("", AppRun.dialogText());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndOpensUpdateUrl() throws Exception {
        // miniVersion 3 is above the app's 2, so the update is required. updateURL is read back
        // from the returned data for the intent check.
        String url = AppRun.backend("settings.miniVersion", "3", "settings.latestVersion", "3")
                .getJSONObject("settings").getString("updateURL");
        MainActivity main = AppRun.login().get();
        AlertDialog dialog = (AlertDialog) AppRun.dialog();
        assertTrue(AppRun.dialogText().contains(main.getString(R.string.force_update_prompt)));
        // The back key must not close the forced prompt.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());

        // The button opens the address, then ends the process: System.exit is refused here.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is overridden to allow everything else, so installing this manager
        // blocks nothing but exit. checkExit throws, so System.exit surfaces here as an exception.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) { }
            public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            AppRun.press(BUTTON_POSITIVE);
            fail("no exit");
        } catch (SecurityException e) {
            // the app tried to exit
        } finally {
            // Restored in finally, so a failure does not leave exits blocked for later tests.
            System.setSecurityManager(previous);
        }
        // The update address is expected to be opened from MainActivity with a view intent.
        Intent view = AppRun.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void optionalPromptIsRateLimitedUnlessAsked() throws Exception {
        AppRun.backend("settings.latestVersion", "3");
        MainActivity main = AppRun.login().get();
        AppRun.dialog().dismiss();
        long now = System.currentTimeMillis();

        // 9 days ago is inside the 10-day window, so no prompt appears.
        AppPrefs.setLastUpdatePromptTime(now - 9 * DAY);
        Utils.checkUpdate(main, false);
        assertEquals("", AppRun.dialogText());

        // 11 days ago is outside the window, so the prompt shows and the stored time is refreshed.
        AppPrefs.setLastUpdatePromptTime(now - 11 * DAY);
        Utils.checkUpdate(main, false);
        assertTrue(AppRun.dialogText().contains(main.getString(R.string.update_prompt)));
        // A time later than a day ago means it was stamped during this call.
        assertTrue(AppPrefs.getLastUpdatePromptTime() > now - DAY);
        AppRun.dialog().dismiss();

        AppPrefs.setLastUpdatePromptTime(now - 9 * DAY);
        // Passing true asks explicitly, so the prompt shows even though the last one was only 9
        // days ago.
        Utils.checkUpdate(main, true);
        assertTrue(AppRun.dialogText().contains(main.getString(R.string.update_prompt)));
        assertTrue(AppPrefs.getLastUpdatePromptTime() > now - DAY);
    }
}
