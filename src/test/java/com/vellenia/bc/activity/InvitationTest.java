package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 8 and 9: entering an inviter's code, and inviting friends by sharing one's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InvitationTest {

    private MainActivity main;
    private long loggedIn;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
    }

    @After
    public void tearDown() {
        // lets the start-up ads' timer (a thread, 5 s after login) fire before the next test
        AppRun.idle(Math.max(0, loggedIn + 5300 - System.currentTimeMillis()));
        BackendServer.stop();
    }

    @Test
    public void enteredCodeIsCheckedThenSetsTheInviter() throws Exception {
        BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT, AppRun.backend());
        String friendsCode = loginOtherDevice("friend");
        login();
        String ownCode = AppSession.getInstance().getUser().getInvitationCode();

        tapTask("Enter invitation code");
        Activity input = Robolectric.buildActivity(InputInvitationCodeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppRun.texts(input).contains("Enter the invitation code of the friend who invited you and get 100 clicks."));

        assertEquals(input.getString(R.string.invitation_code_invalid), submit(input, "ab1"));
        assertEquals(input.getString(R.string.invitation_code_own), submit(input, ownCode));
        assertEquals(input.getString(R.string.svr_error_1207), submit(input, "zzzzz"));
        assertTrue(input.findViewById(R.id.submitButton).isEnabled());

        assertEquals("Invitation code accepted. You got 100 clicks!", submit(input, friendsCode.toUpperCase()));
        assertTrue(input.isFinishing());
        JSONObject user = server.getUser(AppSession.getInstance().getDevice().getDeviceId());
        assertEquals(friendsCode, user.getString("inviter"));
        assertEquals(100, user.getInt("points"));
        assertEquals(200, server.getUser("friend").getInt("points"));
        assertFalse(AppRun.texts(openTasks()).contains("Enter invitation code"));
    }

    @Test
    public void inviteScreenSharesTheOwnCodeWithAnImage() throws Exception {
        AppRun.backend();
        login();
        String ownCode = AppSession.getInstance().getUser().getInvitationCode();

        tapTask("Invite friends");
        assertEquals(InviteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.shareButton).performClick();
        Activity invite = Robolectric.buildActivity(InviteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(ownCode, ((TextView) invite.findViewById(R.id.invitationCode)).getText().toString());

        invite.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ownCode));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(invite.getContentResolver().openInputStream(image)));
    }

    private void login() {
        main = AppRun.login().get();
        loggedIn = System.currentTimeMillis();
    }

    private RecyclerView openTasks() {
        main.findViewById(R.id.showTaskListButton).performClick();
        AppRun.idle(100);
        return AppRun.dialog().findViewById(R.id.recycleViewTaskList);
    }

    private void tapTask(String title) {
        RecyclerView list = openTasks();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.texts(row).startsWith(title + "\n")) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Types the code, submits it, and returns the toast it gives. */
    private static String submit(Activity input, String code) {
        ShadowToast.reset();
        ((EditText) input.findViewById(R.id.invitationCodeInput)).setText(code);
        input.findViewById(R.id.submitButton).performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs another device in at the backend, as its app would, and returns its invitation code. */
    private static String loginOtherDevice(String device) throws Exception {
        URL url = new URL("http://localhost:" + BackendServer.DEFAULT_PORT + "/login");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("device=" + device).getBytes("UTF-8"));
        String reply = new String(connection.getInputStream().readAllBytes(), "UTF-8");
        return new JSONObject(reply).getJSONObject("data").getJSONObject("user").getString("invitation");
    }
}
