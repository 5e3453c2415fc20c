/*
 * Account screen: shows the invitation code, the user's point count and a list of rows for PayPal,
 * email, update check and contact. Each row is a map of title, icon, info text and id, shown
 * through SimpleAdapter. Tapping a row dispatches on its id to the account editor, the contact
 * screen or an update check. The list and the count are rebuilt in onStart, so values changed on
 * another screen show up on return.
 */
package com.vellenia.bc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserActivity extends BaseActivity {

    private TextView inviteCodeText;
    private TextView clicksText;
    private ListView infoList;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_user);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

        inviteCodeText = findViewById(R.id.invitationCode);
        inviteCodeText.setText(AppSession.getInstance().getUser().getInvitationCode());
        clicksText = findViewById(R.id.clicks);

        infoList = findViewById(R.id.infoList);
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                // Items are the HashMaps made in buildInfoItems, so this cast holds for every row;
                // id is the row's key.
                final HashMap<String, Object> item = (HashMap<String, Object>) p.getItemAtPosition(pos);
                String key = (String) item.get("id");

                switch (key) {
                    case "paypal": {
                        Intent intent = new Intent();
                        intent.setClass(UserActivity.this, AccountEditActivity.class);
                        // Both account rows open the same editor; the accountType extra selects
                        // PayPal or email.
                        intent.putExtra("accountType", "paypal");
                        startActivity(intent);
                        return;
                    }
                    case "email": {
                        Intent intent = new Intent();
                        intent.setClass(UserActivity.this, AccountEditActivity.class);
                        intent.putExtra("accountType", "email");
                        startActivity(intent);
                        return;
                    }
                    case "contact": {
                        Intent intent = new Intent();
                        intent.setClass(UserActivity.this, ContactActivity.class);
                        startActivity(intent);
                        return;
                    }
                    case "check_update":
                        Utils.checkUpdate(UserActivity.this, true);
                        return;
                }
            }
        });

        // Built here and again in onStart, which runs right after initContent on first launch.
        setupInfoList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding on each start picks up accounts edited in AccountEditActivity and any change
        // in the version info.
        setupInfoList();
        showClickCount();
    }

    private void setupInfoList() {
        // from and to are index-aligned: img goes to R.id.img, title to R.id.title and info to
        // R.id.info. SimpleAdapter sets an Integer value as an ImageView's resource.
        String[] from = new String[]{"img", "title", "info"};
        int[] to = new int[]{R.id.img, R.id.title, R.id.info};

        // prepare the list of all records
        List<HashMap<String, Object>> data = buildInfoItems();

        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.list_view_user_info, from, to);
        infoList.setAdapter(adapter);
    }

    private void showClickCount() {
        int clicks = AppSession.getInstance().getUser().getPoints();
        clicksText.setText(String.valueOf(clicks));
    }

    private List<HashMap<String, Object>> buildInfoItems() {
        List<HashMap<String, Object>> data = new ArrayList<>();
        HashMap<String, Object> item;
        int id;
        String key;
        String value;

        // Info list items
        String[] account_key_array = {"paypal", "email", "check_update", "contact"};
        // The two arrays are index-aligned and must have equal length: key i uses image i, so
        // email pairs with ic_email.
        String[] account_image_array = {"ic_paypal", "ic_email", "ic_update", "ic_contact"};

        for (int i = 0; i < account_key_array.length; i++) {
            item = new HashMap<>();
            key = account_key_array[i];
            // Each key must also be a string resource name; getString throws
            // Resources.NotFoundException when getIdentifier returns 0.
            id = getResources().getIdentifier(key, "string", getPackageName());
            item.put("title", getResources().getString(id));
            id = getResources().getIdentifier(account_image_array[i], "drawable", getPackageName());
            item.put("img", id);
            // PayPal account
            if (key == "paypal") {
                value = AppSession.getInstance().getUser().getPaypalAccount();
                // An empty saved account shows the set prompt instead of a blank.
                if (value.isEmpty()) {
                    value = getResources().getString(R.string.set);
                    item.put("info", value);
                } else {
                    item.put("info", value);
                }
            }
            // Email account
            else if (key == "email") {
                value = AppSession.getInstance().getUser().getEmail();
                if (value.isEmpty()) {
                    value = getResources().getString(R.string.set);
                    item.put("info", value);
                } else {
                    item.put("info", value);
                }
            }
            // Check update
            else if ("check_update" == key) {
                value = AppSession.getInstance().getDevice().getAppVersionName();
                // The info text gains the new_update wording only when the installed version code
                // is below the config's latest version, e.g. 12 below 13. An equal or higher code
                // shows the plain version name.
                if (AppSession.getInstance().getDevice().getVersionCode() < AppSession.getInstance().getConfig().getLatestVersion())
                    value = String.format(getResources().getString(R.string.new_update), value);
                item.put("info", value);
            }
            // The contact row gets no info entry; every row gets its id for the click handler.
            item.put("id", key);
            data.add(item);
        }
        return data;
    }
}
