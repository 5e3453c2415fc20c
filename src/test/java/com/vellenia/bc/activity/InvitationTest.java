/*
 * Covers the two invitation screens opened from the task list. The first test logs a second device
 * in by posting to the backend's login endpoint. It then submits codes on the input screen and
 * checks each toast, ending with the friend's code, which must be accepted, credit both users and
 * remove the task. The second test opens the invite screen and checks that sharing starts a
 * chooser around a send intent that carries the code and a decodable image.
 */
package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 8 and 9: entering an inviter's code, and inviting friends by sharing one's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InvitationTest {

    /**
     * Set by each test after login. tapTask reads it, so login must come first.
     */
    private MainActivity main;

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void enteredCodeIsCheckedThenSetsTheInviter() throws Exception {
        AppRun.backend();
        // The friend logs in first, so the backend knows that code before it is entered.
        String friendsCode = loginOtherDevice("friend");
        main = AppRun.login().get();
        String ownCode = AppSession.getInstance().getUser().getInvitationCode();

        tapTask("Enter invitation code");
        Activity input = AppRun.next(main, InputInvitationCodeActivity.class).setup().get();
        assertTrue(AppRun.texts(input).contains("Enter the invitation code of the friend who invited you and get 100 clicks."));

        // Each wrong code gives its own toast: a malformed code, the user's own code, and an
        // unknown one with backend error 1207. The submit button stays enabled for another try.
        assertEquals(input.getString(R.string.invitation_code_invalid), submit(input, "ab1"));
        assertEquals(input.getString(R.string.invitation_code_own), submit(input, ownCode));
        assertEquals(input.getString(R.string.svr_error_1207), submit(input, "zzzzz"));
        assertTrue(input.findViewById(R.id.submitButton).isEnabled());

        // The upper-cased code is still accepted. The backend stores the inviter as the original
        // code, gives this user 100 points and brings the friend to 200.
        assertEquals("Invitation code accepted. You got 100 clicks!", submit(input, friendsCode.toUpperCase()));
        assertTrue(input.isFinishing());
        JSONObject user = AppRun.backendUser();
        assertEquals(friendsCode, user.getString("inviter"));
        assertEquals(100, user.getInt("points"));
        assertEquals(200, AppRun.server().getUser("friend").getInt("points"));
        assertFalse(AppRun.texts(AppRun.openTasks(main)).contains("Enter invitation code"));
    }

    @Test
    public void inviteScreenSharesTheOwnCodeWithAnImage() throws Exception {
        AppRun.backend();
        main = AppRun.login().get();
        String ownCode = AppSession.getInstance().getUser().getInvitationCode();

        tapTask("Invite friends");
        // The task row starts InviteActivity. That start is consumed here, so the one read next
        // comes from the main screen's share button.
        AppRun.next(main, InviteActivity.class); // as the main screen's share button:
        main.findViewById(R.id.shareButton).performClick();
        Activity invite = AppRun.next(main, InviteActivity.class).setup().get();
        assertEquals(ownCode, AppRun.text(invite, R.id.invitationCode));

        invite.findViewById(R.id.shareButton).performClick();
        Intent chooser = AppRun.nextStarted(invite);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ownCode));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream URI must open through the content resolver to bytes that decode as a
        // bitmap.
        assertNotNull(BitmapFactory.decodeStream(invite.getContentResolver().openInputStream(image)));
    }

    private void tapTask(String title) {
        AppRun.taskRow(AppRun.openTasks(main), title).performClick();
    }

    /** Types the code, submits it, and returns the toast it gives. */
    private static String submit(Activity input, String code) {
        // The toast record is cleared first, so the wait for a non-null toast sees only this
        // submission's toast.
        ShadowToast.reset();
        ((EditText) input.findViewById(R.id.invitationCodeInput)).setText(code);
        input.findViewById(R.id.submitButton).performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs another device in at the backend, as its app would, and returns its invitation code. */
    private static String loginOtherDevice(String device) throws Exception {
        // With doOutput set, HttpURLConnection sends a POST whose body is the form field
        // device=<name>. The reply's data.user.invitation holds that device's code.
        URL url = new URL("http://localhost:" + BackendServer.DEFAULT_PORT + "/login");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("device=" + device).getBytes("UTF-8"));
        String reply = new String(connection.getInputStream().readAllBytes(), "UTF-8");
        return new JSONObject(reply).getJSONObject("data").getJSONObject("user").getString("invitation");
    }
}
