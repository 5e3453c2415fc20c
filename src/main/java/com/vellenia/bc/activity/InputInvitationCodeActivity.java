/*
 * Lets the user enter a friend's invitation code to claim the invitee reward. initContent fills
 * the reward amount from the config into the info text. onClickSubmitButton normalizes the code
 * and rejects a malformed code, the user's own code and users past the points limit; only then
 * does it disable the button and call reqSetInviter. handleSetInviterResult runs on the main
 * thread after NetworkManager has already stored any settings or user the reply carried. On
 * success it updates the session and closes the screen.
 */
package com.vellenia.bc.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.data.UserInfo;
import com.vellenia.bc.network.NetworkManager;
import com.vellenia.bc.network.ResponseCallback;
import com.vellenia.bc.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Lets a user without an inviter enter a friend's invitation code. The code is checked locally,
 * then sent to the backend; on success the task list loses its "input_invitation_code" task.
 */
public class InputInvitationCodeActivity extends BaseActivity {

    private EditText codeInput;
    private Button submitButton;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_invitation_code);

        initToolbar(R.string.title_input_invitation_code);

        TextView infoText = findViewById(R.id.invitationCodeInfo);
        int reward = AppSession.getInstance().getConfig().getInviteeReward();
        // The int reward is passed to the format as a string; for example, a reward of 50 fills
        // the placeholder with "50".
        infoText.setText(String.format(getString(R.string.input_invitation_code_info), String.valueOf(reward)));

        codeInput = findViewById(R.id.invitationCodeInput);
        submitButton = findViewById(R.id.submitButton);
    }

    public void onClickSubmitButton(View v) {
        // Codes are shown upper-cased but made of lower-case letters and digits, the form
        // validateInviteCode checks, so that form is sent.
        final String code = codeInput.getText().toString().trim().toLowerCase();

        // validateInviteCode returns 1 for a malformed code and 2 for the user's own code; any
        // other value lets the code through.
        int state = Utils.validateInviteCode(code);
        if (state == 1) {
            Toast.makeText(this, R.string.invitation_code_invalid, Toast.LENGTH_LONG).show();
            return;
        } else if (state == 2) {
            Toast.makeText(this, R.string.invitation_code_own, Toast.LENGTH_LONG).show();
            return;
        }

        // Only a user below the configured number of clicks may still enter a code.
        int limit = AppSession.getInstance().getConfig().getInputInvitationCodeLimitPoints();
        // For example, with a limit of 100, a user at 99 points may still submit, but one at 100
        // is stopped here without a request.
        if (AppSession.getInstance().getUser().getPoints() >= limit) {
            String text = String.format(getString(R.string.invitation_code_too_late), String.valueOf(limit));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            return;
        }

        // The button stays disabled until the result arrives; handleSetInviterResult re-enables
        // it on error.
        submitButton.setEnabled(false);
        NetworkManager.getInstance().reqSetInviter(code, new ResponseCallback() {
            @Override
            public void onResult(JSONObject data, Map<String, String> headers) {
                // The code is passed along because the reply is not read for it; the same
                // lower-cased value is later set as the user's inviter.
                handleSetInviterResult(data, code);
            }
        });
    }

    private void handleSetInviterResult(JSONObject data, String code) {
        Log.d("moneycube", "InputInvitationCodeActivity handleSetInviterResult");

        if (data.has("error")) {
            submitButton.setEnabled(true);
            showServerError(data);
            return;
        }

        // The user may have been replaced by the reply already; the inviter is kept on the current
        // one, so rebuilding the tasks drops the "input_invitation_code" task.
        UserInfo user = AppSession.getInstance().getUser();
        user.setInviter(code);
        AppSession.getInstance().buildTasks();

        // The config is read again at reply time, so if the reply carried new settings, the
        // success text shows the new reward rather than the one displayed at start.
        int reward = AppSession.getInstance().getConfig().getInviteeReward();
        String text = String.format(getString(R.string.invitation_code_success), String.valueOf(reward));
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        finish();
    }
}
