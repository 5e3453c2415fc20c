/*
 * A started, unbound service that reminds the user when a click cooldown has run out. Each start
 * schedules one delayed task on a main-thread Handler and replaces any earlier one, so only the
 * latest cooldown counts. When the task runs, it posts the notification only if MyApplication says
 * the app is not in the foreground, and it stops the service either way. onDestroy removes a
 * pending task so that nothing fires after the service is gone.
 */
package com.vellenia.bc.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vellenia.bc.MyApplication;
import com.vellenia.bc.R;
import com.vellenia.bc.activity.SplashActivity;

/**
 * Started by MainActivity when a click cooldown begins, with the cooldown length in the long extra
 * "interval" (ms). When it has passed and the app is in the background, it posts its notification,
 * the one MainActivity.onResume cancels, then stops itself.
 */
public class PushService extends Service {

    private static final String CHANNEL_ID = "cooldown";
    public static final int NOTIFICATION_ID = 1;

    /**
     * Created along with the service on the main thread, so the delayed task and the lifecycle
     * callbacks all run on one thread.
     */
    private Handler handler = new Handler();
    private Runnable pushTask;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives 0, so the task runs on the looper's next pass.
        long interval = intent.getLongExtra("interval", 0);
        Log.d("moneycube", "PushService onStartCommand interval: " + interval);

        // A newer cooldown replaces the pending one.
        if (pushTask != null) {
            handler.removeCallbacks(pushTask);
        }
        pushTask = new Runnable() {
            @Override
            public void run() {
                if (!MyApplication.isInForeground()) {
                    showNotification();
                }
                stopSelf();
            }
        };
        handler.postDelayed(pushTask, interval);

        // Not sticky: if the process is killed, the pending reminder is lost rather than restarted
        // later.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (pushTask != null) {
            handler.removeCallbacks(pushTask);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification() {
        Log.d("moneycube", "PushService showNotification");
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on. Creating the same id again does not
        // add a second channel, so it is done on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, SplashActivity.class);
        // Tapping the notification goes through SplashActivity, the same start path the launcher
        // uses.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_hongbao)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.push_click_again))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The fixed id makes a later reminder replace an earlier one, and lets it be cancelled by
        // NOTIFICATION_ID.
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
