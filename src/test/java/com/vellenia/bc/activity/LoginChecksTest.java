/*
 * Three login-time checks, each set through a backend override before login. An inactive user
 * status brings the svr_error_1204 dialog. A redeem error brings a dialog whose OK opens
 * RewardActivity on its second tab. With the anti-emulator setting on and an emulator-like build
 * fingerprint, login still reaches the main screen without a dialog.
 */
package com.vellenia.bc.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job 19: the inactive-account and redeem-error dialogs at login, and the emulator check as MainActivity sets it. */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void inactiveUserGetsInactiveDialog() throws Exception {
        AppRun.backend("user.status", "false");
        MainActivity main = AppRun.login().get();
        assertTrue(AppRun.dialogText().contains(main.getString(R.string.svr_error_1204)));
    }

    @Test
    public void redeemErrorDialogOkOpensMyRewards() throws Exception {
        AppRun.backend("user.redeemError", "1");
        MainActivity main = AppRun.login().get();
        assertTrue(AppRun.dialogText().contains(main.getString(R.string.redeem_error_info)));

        AppRun.press(BUTTON_POSITIVE);
        RewardActivity rewards = AppRun.next(main, RewardActivity.class).setup().get();
        // Tab position 1 is the second tab, the one the dialog's OK must select.
        assertEquals(1, ((TabLayout) rewards.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void emulatorCheckOnStillLetsLoginGoOn() throws Exception {
        // The fingerprint is set before the backend and login, so a check run at login would see
        // it.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15");
        AppRun.backend("settings.antiEmulator", "1");
        MainActivity main = AppRun.login().get();
        assertNull(AppRun.dialog()); // an enabled check would report this Build as an emulator
        // 300 left shows that login finished and loaded the user's data.
        assertEquals("300", AppRun.text(main, R.id.textViewLeftClickNum));
    }
}
