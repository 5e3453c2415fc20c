/*
 * Puts a user whose own code is ab3cd into AppSession, then passes codes to
 * Utils.validateInviteCode and checks its answers.
 */
package com.vellenia.bc.util;

import static org.junit.Assert.assertEquals;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.data.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Rule of job 8: Utils.validateInviteCode's answers (0 well-formed, 1 malformed, 2 own code). */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeRuleTest {

    @Test
    public void inviteCodeIsOwnWellFormedOrMalformed() throws Exception {
        AppRun.reset();
        JSONObject user = BackendServer.loadData().getJSONObject("user").put("invitation", "ab3cd");
        AppSession.getInstance().setUser(user);

        // The user's own code is matched regardless of case.
        assertEquals(2, Utils.validateInviteCode("AB3CD"));
        assertEquals(0, Utils.validateInviteCode("xyz29"));
        // Upper-case letters also count as well-formed.
        assertEquals(0, Utils.validateInviteCode("KMNPQ"));
        // Empty input, four or six characters, the characters l, o, 0 and 1, and a space all give
        // 1.
        for (String code : new String[]{"", "abcd", "abcdef", "abcl2", "abco2", "abc12", "abc02", "ab cd"}) {
            // The code is the assertion message, so a failure names the entry that failed.
            assertEquals(code, 1, Utils.validateInviteCode(code));
        }
    }
}
