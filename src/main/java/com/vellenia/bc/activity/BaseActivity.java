/*
 * Shared base for the app's screens: onCreate fixes portrait orientation and then either hands
 * layout setup to the subclass's initContent or restarts at SplashActivity. The restart happens
 * when TabSelector has no selection (-1), which the code reads as the process having been killed.
 * onResume and onPause keep MyApplication's current-activity pointer on the screen in the
 * foreground. Subclasses also get a toolbar helper and a toast for backend error replies.
 */
package com.vellenia.bc.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vellenia.bc.MyApplication;
import com.vellenia.bc.R;
import com.vellenia.bc.data.TabSelector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Finishing inside onCreate makes Android skip onStart, onResume and onPause, so a
        // subclass's lifecycle methods never run on a screen whose initContent did not run.
        if (TabSelector.getInstance().getSelected() == -1) {
            Log.d("moneycube", "app was force killed");
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else
            initContent(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Cleared only while it still points here, so this never erases another activity's
        // registration.
        if (MyApplication.getCurrentActivity() == this)
            MyApplication.setCurrentActivity(null);
    }

    /**
     * Sets the layout's toolbar as the action bar with the given title and a back button that
     * closes the screen.
     */
    protected void initToolbar(int titleId) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(titleId);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
    }

    /**
     * Toasts the error of a backend reply. Same lookup as MainActivity: "svr_error_<code>", else
     * the generic message.
     */
    protected void showServerError(JSONObject data) {
        // Stays empty when the reply lacks error or error.code; the JSONException is only logged.
        String errorCode = "";
        try {
            errorCode = data.getJSONObject("error").getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For code 42 this looks for the string resource svr_error_42; getIdentifier returns 0
        // when no such resource exists.
        int resId = getResources().getIdentifier("svr_error_" + errorCode, "string", getPackageName());
        String msg;
        if (resId == 0) {
            // The generic message is a format string that receives the raw code.
            msg = String.format(getResources().getString(R.string.svr_error), errorCode);
        } else {
            msg = getResources().getString(resId);
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected abstract void initContent(Bundle savedInstanceState);
}
