package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.ads.AdNetworkManager;
import com.vellenia.bc.ads.FacebookAdNetwork;
import com.vellenia.bc.data.AppSession;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Job 21: back to foreground refreshes the user and progress, and loads the check-in ad. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        // a check-in ad load left unfinished by an earlier test would block this one
        ReflectionHelpers.setStaticField(FacebookAdNetwork.class, "checkinLoading", false);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void comingBackRefreshesUserAndLoadsCheckinAd() throws Exception {
        // checked in today: the start-up does not load the check-in ad
        AppRun.backend("user.lastCheckinTime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(LocalDateTime.now(ZoneOffset.UTC)));
        BackendServer server = ReflectionHelpers.getStaticField(BackendServer.class, "running");
        ActivityController<MainActivity> controller = login();
        MainActivity main = controller.get();
        TextView left = main.findViewById(R.id.textViewLeftClickNum);
        assertEquals("300", left.getText().toString());
        AppRun.idle(5000); // the start-up ads load, not the check-in one

        controller.pause().stop();
        server.getUser(AppSession.getInstance().getDevice().getDeviceId())
                .put("points", 100).put("lastCheckinTime", "2000-01-01 00:00:00");
        controller.start().resume();

        AppRun.waitUntil(() -> left.getText().toString().equals("200"));
        AppRun.idle(2000);
        AdNetworkManager.showCheckinAd();
        AppRun.idle(100);
        Dialog ad = AppRun.dialog();
        assertTrue(ad != null && ad.isShowing() && AppRun.texts(ad.getWindow().getDecorView()).contains("Facebook"));
    }

    /** AppRun.login(), but the finished SplashActivity is stopped, so leaving MainActivity leaves the app. */
    public static ActivityController<MainActivity> login() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        splash.pause().stop().destroy();
        AppRun.waitUntil(() -> AppSession.getInstance().hasUser() && AppSession.getInstance().getCheckinTask() != null);
        AppRun.idle(200);
        return controller;
    }
}
