/*
 * Logs in with a click cooldown that ends a minute from now, takes the service start that login
 * requested, and runs PushService by hand once the activity is in the background. Robolectric's
 * main looper is then moved past the interval carried in the start intent. The posted notification
 * is checked for its text and its target, and resuming the activity checks that the notification
 * is removed.
 */
package com.vellenia.bc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;
import com.vellenia.bc.activity.MainActivity;
import com.vellenia.bc.activity.SplashActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 3's cooldown notification: posted in the background when the cooldown ends, gone on return. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void cooldownEndInBackgroundNotifiesUntilAppResumes() throws Exception {
        // nextClickTime is in epoch seconds, set 60 seconds ahead.
        AppRun.backend("user.nextClickTime", String.valueOf(System.currentTimeMillis() / 1000 + 60));
        ActivityController<MainActivity> controller = AppRun.login();
        Application app = RuntimeEnvironment.getApplication();
        // Login is expected to have asked for PushService, and its intent carries the delay to
        // wait.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        long interval = push.getLongExtra("interval", 0);

        // The activity is stopped before the service runs, so the cooldown ends while the app is
        // in the background.
        controller.pause().stop();
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        // idleFor runs the delayed main-thread tasks that fall due within the interval plus one
        // second of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval + 1000));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.push_click_again), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A tap on the notification opens SplashActivity, not MainActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.start().resume();
        // Coming back to the foreground must cancel notification 1.
        assertNull(shadowOf(nm).getNotification(1));
    }
}
