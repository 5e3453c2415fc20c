/*
 * Lets the user change one payment account, the one named by the "accountType" extra. initContent
 * fills the field with the account already stored on the current user and picks the toolbar title
 * and hint for that type. onClickSaveButton checks the trimmed text, disables the button and calls
 * reqSetAccount. handleSetAccountResult then gets the reply on the main thread: it either reports
 * the error and re-enables the button, or closes the screen.
 */
package com.vellenia.bc.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.network.NetworkManager;
import com.vellenia.bc.network.ResponseCallback;
import com.vellenia.bc.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Edits one payment account of the user. The "accountType" extra is "paypal" or "email". A saved
 * account is sent to the backend, whose reply replaces the user.
 */
public class AccountEditActivity extends BaseActivity {

    private String accountType;
    private EditText accountInput;
    private Button saveButton;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_edit);

        accountType = getIntent().getStringExtra("accountType");

        // Any type other than "paypal" gets the email title, hint and error messages, here and in
        // onClickSaveButton.
        initToolbar(accountType.equals("paypal") ? R.string.title_account_paypal : R.string.title_account_email);

        accountInput = findViewById(R.id.accountInput);
        // The field starts with whatever the user currently holds for this type, so saving
        // unchanged text resends the same account.
        accountInput.setText(AppSession.getInstance().getUser().getAccountByType(accountType));
        if (accountType.equals("paypal"))
            accountInput.setHint(R.string.redeem_paypal_empty);
        else
            accountInput.setHint(R.string.redeem_email_empty);
        // Kept so the save handler can disable it while a request is pending.
        saveButton = findViewById(R.id.saveButton);
    }

    public void onClickSaveButton(View v) {
        String account = accountInput.getText().toString().trim();

        if (account.isEmpty()) {
            // The hint holds the empty-account message for this account type.
            Toast.makeText(this, accountInput.getHint().toString(), Toast.LENGTH_LONG).show();
            return;
        } else if (!Utils.isValidAccount(accountType, account)) {
            if (accountType.equals("paypal"))
                Toast.makeText(this, R.string.redeem_paypal_error, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, R.string.redeem_email_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The button stays disabled until the result arrives; it is re-enabled on error.
        saveButton.setEnabled(false);
        NetworkManager.getInstance().reqSetAccount(accountType, account, new ResponseCallback() {
            @Override
            public void onResult(JSONObject data, Map<String, String> headers) {
                handleSetAccountResult(data);
            }
        });
    }

    private void handleSetAccountResult(JSONObject data) {
        Log.d("moneycube", "AccountEditActivity handleSetAccountResult");

        if (data.has("error")) {
            saveButton.setEnabled(true);
            showServerError(data);
            return;
        }
        // Any reply without an "error" key counts as success; no message is shown, and the screen
        // just closes.
        finish();
    }
}
