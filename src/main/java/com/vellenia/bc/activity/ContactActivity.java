/*
 * Shows the contact text from the session's server settings under a titled toolbar. AppSession's
 * config is read once, when the content is built, and is not refreshed while the screen is open.
 */
package com.vellenia.bc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;

/**
 * Shows the contact address from the server settings. The layout links and makes it selectable,
 * so it can be tapped or copied.
 */
public class ContactActivity extends BaseActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact);

        initToolbar(R.string.title_contact);

        TextView contactText = findViewById(R.id.contactText);
        contactText.setText(AppSession.getInstance().getConfig().getContactUs());
    }
}
