package com.vellenia.bc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.util.Utils;

/**
 * Edits one payment account of the user. The "accountType" extra is "paypal" or "email".
 */
public class AccountEditActivity extends BaseActivity {

    private String accountType;
    private EditText accountInput;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_edit);

        accountType = getIntent().getStringExtra("accountType");

        initToolbar(accountType.equals("paypal") ? R.string.title_account_paypal : R.string.title_account_email);

        accountInput = (EditText) findViewById(R.id.accountInput);
        accountInput.setText(AppSession.getInstance().getUser().getAccountByType(accountType));
        if (accountType.equals("paypal"))
            accountInput.setHint(R.string.redeem_paypal_empty);
        else
            accountInput.setHint(R.string.redeem_email_empty);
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

        AppSession.getInstance().getUser().setAccountByType(accountType, account);
        finish();
    }
}
