/*
 * Application entry point that keeps process-wide state in static fields: the application context,
 * whether the app is in the foreground, and the current activity, which is set from outside
 * through setCurrentActivity. onCreate loads prefs and the device session, then registers a
 * foreground listener. Each return to the foreground refreshes the user's info. One second later
 * it also requests the check-in ad if the user has not checked in today.
 */
package com.vellenia.bc;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.vellenia.bc.activity.MainActivity;
import com.vellenia.bc.ads.AdNetworkManager;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.network.NetworkManager;
import com.vellenia.bc.network.ResponseCallback;
import com.vellenia.bc.util.ActivityWatcher;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    private static Context appContext;
    private static Activity currentActivity;
    private static boolean inForeground;

    @Override
    public void onCreate() {
        Log.d("moneycube", "MyApplication onCreate");
        super.onCreate();
        // Stored first, so getAppContext already returns this context while the prefs and session
        // below are set up.
        appContext = getApplicationContext();

        AppPrefs.load();
        AppSession.getInstance().initDevice();
        new ActivityWatcher().register(this, new ActivityWatcher.ForegroundListener() {
            @Override
            public void onForeground() {
                Log.d("moneycube", "MyApplication onFront");
                inForeground = true;

                // Refresh user info
                if (AppSession.getInstance().hasUser()) {
                    NetworkManager.getInstance().reqGetUserInfo(new ResponseCallback() {

                        @Override
                        public void onResult(JSONObject data, Map<String, String> outParams) {
                            // The current activity may have changed or become null by the time the
                            // response arrives, so it is read and checked only here.
                            if (currentActivity != null && currentActivity instanceof MainActivity) {
                                ((MainActivity) currentActivity).refreshProgress();
                                ((MainActivity) currentActivity).refreshRewardView();
                            }
                        }
                    });

                    // Load checkin ad
                    TimerTask task = new TimerTask() {
                        public void run() {
                            if(!AppSession.getInstance().getCheckinTask().isCheckedInToday())
                                AdNetworkManager.loadCheckinAd();
                        }
                    };
                    // A fresh Timer runs the task once after 1000 ms on its own thread;
                    // loadCheckinAd posts its request to the UI thread itself.
                    new Timer().schedule(task, 1000);
                }
            }

            @Override
            public void onBackground() {
                Log.d("moneycube", "MyApplication onBack");
                inForeground = false;
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        MyApplication.currentActivity = currentActivity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
