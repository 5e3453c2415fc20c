/*
 * Covers start-up: with the backend up, a login lands on the main screen showing the default
 * user's counters. With the backend stopped before launch, an error dialog appears and no user is
 * set; restarting the backend and pressing Retry then completes the login.
 */
package com.vellenia.bc.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 1: start and login, and the error dialog with Retry when the backend is down. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void launcherOpensMainScreenLoggedIn() throws Exception {
        AppRun.backend();
        MainActivity main = AppRun.login().get();

        // The default backend user has no points, so the whole 300-click goal is left, alongside
        // the hint text and 3 accelerations.
        assertEquals("300", AppRun.text(main, R.id.textViewLeftClickNum));
        assertEquals(main.getString(R.string.click_hongbao_hint), AppRun.text(main, R.id.hongbaoProgressInfo));
        assertEquals("3", AppRun.text(main, R.id.tvAcceleratingTimes));
    }

    @Test
    public void unreachableBackendShowsErrorAndRetryLogsIn() throws Exception {
        // The server is stopped before launch, so the first login attempt fails with the error
        // 1001 message.
        BackendServer.stop();
        MainActivity main = AppRun.launch().get();
        AppRun.waitUntil(() -> !AppRun.dialogText().isEmpty());
        assertTrue(AppRun.dialogText().contains(main.getString(R.string.svr_error_1001)));
        assertFalse(AppSession.getInstance().hasUser());

        // The backend must be running again before Retry, or the second attempt would fail the
        // same way.
        AppRun.backend();
        AppRun.press(BUTTON_POSITIVE);
        AppRun.waitUntil(() -> AppSession.getInstance().hasUser());
    }
}
