package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import backend.BackendServer;

/** Job 19: the inactive-account and redeem-error dialogs at login, and the emulator check as MainActivity sets it. */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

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
    public void inactiveUserGetsInactiveDialog() throws Exception {
        AppRun.backend("user.status", "false");
        MainActivity main = AppRun.login().get();
        assertTrue(shownText().contains(main.getString(R.string.svr_error_1204)));
    }

    @Test
    public void redeemErrorDialogOkOpensMyRewards() throws Exception {
        AppRun.backend("user.redeemError", "1");
        MainActivity main = AppRun.login().get();
        assertTrue(shownText().contains(main.getString(R.string.redeem_error_info)));

        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), next.getComponent().getClassName());
        RewardActivity rewards = Robolectric.buildActivity(RewardActivity.class, next).setup().get();
        assertEquals(1, ((TabLayout) rewards.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void emulatorCheckOnStillLetsLoginGoOn() throws Exception {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15");
        AppRun.backend("settings.antiEmulator", "1");
        MainActivity main = AppRun.login().get();
        assertNull(AppRun.dialog()); // an enabled check would report this Build as an emulator
        assertEquals("300", ((TextView) main.findViewById(R.id.textViewLeftClickNum)).getText().toString());
    }

    private static String shownText() {
        return AppRun.dialog() != null && AppRun.dialog().isShowing()
                ? AppRun.texts(AppRun.dialog().getWindow().getDecorView()) : "";
    }
}
