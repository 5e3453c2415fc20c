/*
 * Displays the user's invitation code and the inviter reward from the session. The share button
 * builds a text from a format resource holding the code and the app URL, and passes it to
 * Utils.shareImage together with the ic_hongbao drawable and a chooser title.
 */
package com.vellenia.bc.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.util.Utils;

/**
 * Shows the user's own invitation code and the reward per invited friend, and shares the code.
 */
public class InviteActivity extends BaseActivity {

    /**
     * Read once in initContent and reused when sharing, so a share always carries the code shown
     * on screen.
     */
    private String invitationCode;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);

        initToolbar(R.string.title_invite);

        invitationCode = AppSession.getInstance().getUser().getInvitationCode();
        TextView codeText = findViewById(R.id.invitationCode);
        codeText.setText(invitationCode);

        TextView rewardText = findViewById(R.id.inviteRewardInfo);
        int reward = AppSession.getInstance().getConfig().getInviterReward();
        rewardText.setText(String.format(getString(R.string.invite_reward_info), String.valueOf(reward)));
    }

    public void onClickShareButton(View v) {
        Log.d("moneycube", "InviteActivity onClickShareButton");

        String appUrl = AppSession.getInstance().getConfig().getAppURL();
        // The invitation code fills the first format argument and the app URL the second.
        String text = String.format(getString(R.string.invite_share_text), invitationCode, appUrl);
        // No client package, so the chooser lists every app that takes the image.
        Utils.shareImage(this, R.drawable.ic_hongbao, text, getString(R.string.invite_share_title), null);
    }
}
