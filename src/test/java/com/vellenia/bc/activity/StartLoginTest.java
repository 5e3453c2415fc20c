package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 1: start and login, and the error dialog with Retry when the backend is down. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void launcherOpensMainScreenLoggedIn() throws Exception {
        AppRun.backend();
        MainActivity main = AppRun.login().get();

        assertEquals("300", ((TextView) main.findViewById(R.id.textViewLeftClickNum)).getText().toString());
        assertEquals(main.getString(R.string.click_hongbao_hint),
                ((TextView) main.findViewById(R.id.hongbaoProgressInfo)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.tvAcceleratingTimes)).getText().toString());
    }

    @Test
    public void unreachableBackendShowsErrorAndRetryLogsIn() throws Exception {
        BackendServer.stop();
        AppRun.launch();
        AppRun.waitUntil(() -> AppRun.dialog() != null && AppRun.dialog().isShowing());
        Dialog dialog = AppRun.dialog();
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView())
                .contains(dialog.getContext().getString(R.string.svr_error_1001)));
        assertTrue(!AppSession.getInstance().hasUser());

        AppRun.backend();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> AppSession.getInstance().hasUser());
    }
}
