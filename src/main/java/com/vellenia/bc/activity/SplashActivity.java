/*
 * Entry activity with no layout of its own. It sets the TabSelector selection to 0, starts
 * MainActivity and finishes itself, so Back from MainActivity does not return here. It is also the
 * screen that PushService's notification opens.
 */
package com.vellenia.bc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.vellenia.bc.data.TabSelector;

/**
 * Launcher. It marks the session state as present (selection 0), so BaseActivity screens build
 * their content, then hands over to MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("moneycube", "SplashActivity onCreate");

        TabSelector.getInstance().setSelected(0);

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
