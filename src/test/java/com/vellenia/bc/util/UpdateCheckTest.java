package com.vellenia.bc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.activity.MainActivity;
import com.vellenia.bc.data.AppPrefs;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Job 18: the update check at login (optional prompt once in 10 days, forced update), and Utils.checkUpdate's rate limit. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
    }

    @After
    public void tearDown() {
        AppRun.idle(6000); // the start-up timer and its ad loads end in this test
        BackendServer.stop();
    }

    @Test
    public void optionalPromptShowsOnceAndNotOnNextLaunch() throws Exception {
        AppRun.backend("settings.latestVersion", "3");
        ActivityController<MainActivity> controller = AppRun.login();
        assertTrue(shownText().contains(controller.get().getString(R.string.update_prompt)));
        AppRun.dialog().dismiss();

        controller.pause().stop().destroy();
        AppRun.reset();
        AppRun.login();
        assertEquals("", shownText());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndOpensUpdateUrl() throws Exception {
        String url = AppRun.backend("settings.miniVersion", "3", "settings.latestVersion", "3")
                .getJSONObject("settings").getString("updateURL");
        MainActivity main = AppRun.login().get();
        AlertDialog dialog = (AlertDialog) AppRun.dialog();
        assertTrue(shownText().contains(main.getString(R.string.force_update_prompt)));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // The button opens the address, then ends the process: System.exit is refused here.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) { }
            public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(100);
            fail("no exit");
        } catch (SecurityException e) {
            // the app tried to exit
        } finally {
            System.setSecurityManager(previous);
        }
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void optionalPromptIsRateLimitedUnlessAsked() throws Exception {
        AppRun.backend("settings.latestVersion", "3");
        MainActivity main = AppRun.login().get();
        AppRun.dialog().dismiss();
        long now = System.currentTimeMillis();

        AppPrefs.setLastUpdatePromptTime(now - 9 * DAY);
        Utils.checkUpdate(main, false);
        assertEquals("", shownText());

        AppPrefs.setLastUpdatePromptTime(now - 11 * DAY);
        Utils.checkUpdate(main, false);
        assertTrue(shownText().contains(main.getString(R.string.update_prompt)));
        assertTrue(AppPrefs.getLastUpdatePromptTime() > now - DAY);
        AppRun.dialog().dismiss();

        AppPrefs.setLastUpdatePromptTime(now - 9 * DAY);
        Utils.checkUpdate(main, true);
        assertTrue(shownText().contains(main.getString(R.string.update_prompt)));
        assertTrue(AppPrefs.getLastUpdatePromptTime() > now - DAY);
    }

    private static String shownText() {
        return AppRun.dialog() != null && AppRun.dialog().isShowing()
                ? AppRun.texts(AppRun.dialog().getWindow().getDecorView()) : "";
    }
}
