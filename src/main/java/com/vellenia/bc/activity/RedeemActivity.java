/*
 * Redeem form for one reward. initContent parses the reward passed in the intent and fills in its
 * name, amount and picture, plus the session user's saved name and account. It also picks PayPal
 * or email as the account type. The withdraw button validates the input, confirms in a dialog,
 * stores the values on the session user and sends the redeem request. The reply either re-enables
 * the button or finishes with RESULT_FIRST_USER for the calling screen.
 */
package com.vellenia.bc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.network.NetworkManager;
import com.vellenia.bc.network.ResponseCallback;
import com.vellenia.bc.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class RedeemActivity extends BaseActivity {

    /**
     * Sent with the redeem request; it is 0 when the intent has no rewardId extra.
     */
    private int rewardId;
    private String rewardName;
    /**
     * Either paypal or email; decides which user account field is filled, validated and saved.
     */
    private String accountType;

    private TextView nameInput;
    private TextView accountInput;
    private Button withdrawButton;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_redeem);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_redeem);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

        // Extract related info from the intent
        rewardId = getIntent().getIntExtra("rewardId", 0);
        String rewardStr = getIntent().getStringExtra("reward");
        // The reward extra must have at least three colon-separated parts, country:name:amount.
        // For example, usa:paypal:25 gives country usa, name paypal and amount 25.
        String[] rewardInfo = rewardStr.split(":");
        String countryCode = rewardInfo[0];
        rewardName = rewardInfo[1];
        String rewardAmount = rewardInfo[2];

        // Reward name
        TextView rewardNameTextView = findViewById(R.id.rewardNameTextView);
        // For the name paypal this is reward_name_paypal_singular; getIdentifier yields 0 when the
        // string is missing, and setText needs a real resource id.
        String resourceName = "reward_name_" + rewardName + "_singular";
        int id = getResources().getIdentifier(resourceName, "string", getPackageName());
        rewardNameTextView.setText(id);

        // Reward amount
        TextView amountTv = findViewById(R.id.rewardAmountTv);
        // Integer.decode also accepts hex with 0x and octal with a leading zero, so 25 shows 25
        // but 025 shows 21.
        amountTv.setText(String.format(getString(R.string.amount), Integer.decode(rewardAmount)));

        // Account info
        nameInput = findViewById(R.id.nameText);
        nameInput.setText(AppSession.getInstance().getUser().getFirstName());
        accountInput = findViewById(R.id.accountText);

        // Reward pic
        ImageView rewardIv = findViewById(R.id.rewardIv);
        // Same lookup pattern for the picture, e.g. bg_reward_paypal_big.
        resourceName = "bg_reward_" + rewardName + "_big";
        id = getResources().getIdentifier(resourceName, "drawable", getPackageName());
        rewardIv.setImageResource(id);

        // Country info
        TextView rewardCountryInfoTv = findViewById(R.id.rewardCountryInfoTv);
        String countryName = Utils.getStringByName(countryCode);
        rewardCountryInfoTv.setText(String.format(getString(R.string.redeem_reward_country_info), countryName));

        // Paypal info
        TextView paypalInfo = findViewById(R.id.paypalInfo);

        // Account type label
        TextView rewardTypeTextView = findViewById(R.id.rewardTypeTextView);

        // PayPal mode prefills the saved PayPal account, shows the PayPal note and hides the
        // country note. Any other reward uses the email account and shows the country note. The
        // hint set in each branch is also the toast text for an empty account.
        if (rewardName.equals("paypal")) {
            accountInput.setText(AppSession.getInstance().getUser().getPaypalAccount());
            accountInput.setHint(R.string.redeem_paypal_empty);

            paypalInfo.setVisibility(View.VISIBLE);

            accountType = "paypal";
            rewardTypeTextView.setText(R.string.paypal);

            rewardCountryInfoTv.setVisibility(View.INVISIBLE);

        } else {
            accountInput.setText(AppSession.getInstance().getUser().getEmail());
            accountInput.setHint(R.string.redeem_email_empty);

            paypalInfo.setVisibility(View.INVISIBLE);

            accountType = "email";
            rewardTypeTextView.setText(R.string.email);

            rewardCountryInfoTv.setVisibility(View.VISIBLE);
        }

        withdrawButton = findViewById(R.id.withdrawButton);
    }

    public void onClickWithdrawButton(View v) {

        final String name = nameInput.getText().toString().trim();
        final String account = accountInput.getText().toString().replace(" ", "").toLowerCase();

        // The checks run in order and stop at the first failure: empty name, then empty account,
        // then a format check by account type.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.redeem_name_empty, Toast.LENGTH_LONG).show();
            return;
        } else if (account.isEmpty()) {
            Toast.makeText(this, accountInput.getHint().toString(), Toast.LENGTH_LONG).show();
            return;
        } else if (!Utils.isValidAccount(accountType, account)) {
            if (accountType.equals("paypal"))
                Toast.makeText(this, R.string.redeem_paypal_error, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, R.string.redeem_email_error, Toast.LENGTH_LONG).show();
            return;
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Title
            alertDialogBuilder.setTitle(R.string.redeem_dialog_title);

            // Info
            String info;
            String regionCode;

            if (rewardName.equals("paypal")) {
                // The PayPal text gets only the account; the card text also gets the fixed region
                // US.
                info = String.format(getString(R.string.redeem_dialog_info_paypal), account);
            } else {
                regionCode = "US";
                info = String.format(getString(R.string.redeem_dialog_info_card), account, regionCode);
            }
            alertDialogBuilder.setMessage(Html.fromHtml(info));

            // Positive button
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // These store the normalized name and account that were validated and shown in
                    // the dialog text.
                    AppSession.getInstance().getUser().setFirstName(name);
                    AppSession.getInstance().getUser().setAccountByType(accountType, account);
                    NetworkManager.getInstance().reqRedeem(rewardId, new ResponseCallback() {
                        @Override
                        public void onResult(JSONObject result, Map<String, String> headers) {
                            handleRedeemResult(result, headers);
                        }
                    });
                    // Disabled after the request is sent, to block a second redeem;
                    // handleRedeemResult re-enables it only on an error reply.
                    withdrawButton.setEnabled(false);
                }
            });
            // Negative button
            alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.create().show();
        }
    }

    private void handleRedeemResult(JSONObject result, Map<String, String> headers) {
        // Errors
        if (result.has("error")) {
            // On an error nothing else happens here, so the user can edit the form and retry.
            withdrawButton.setEnabled(true);
        } else {
            // RewardActivity.onActivityResult treats RESULT_FIRST_USER as a successful redeem.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }
}
