// Not an SDK: the placeholder ad dialog and views, the delayed main-thread delivery and the
// server-to-server reward notice shared by the ad SDK stand-ins under stubs/com.
package com.standin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AdPlaceholder {

    private static final long DELAY_MS = 500;

    private AdPlaceholder() {
    }

    /** Runs r on the main thread a little later, as a reply from the network would arrive. */
    public static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, DELAY_MS);
    }

    public static void paint(TextView view, String text, int colour) {
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
    }

    /**
     * Shows the ad as a full-screen dialog of one colour reading "Ad" and the network's name.
     * onOpen runs once it is shown, onClick on a tap (when given), onClose when it is dismissed.
     */
    public static Dialog show(Context context, String network, int colour,
                              final Runnable onOpen, final Runnable onClick, final Runnable onClose) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView content = new TextView(context);
        paint(content, "Ad\n" + network, colour);
        content.setTextSize(32);
        if (onClick != null) {
            content.setOnClickListener(v -> onClick.run());
        }
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> onOpen.run());
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }

    /**
     * POST {server_url}postback with {"user", "network", "kind", "amount"} off the main thread, as
     * the network's server tells the app's backend about a reward.
     */
    public static void sendReward(Context context, final String user, final String network,
                                  final String kind, final int amount) {
        int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
        final String url = context.getString(id) + "postback";
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject().put("user", user).put("network", network)
                        .put("kind", kind).put("amount", amount);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                Log.d("AdPlaceholder", network + " reward notice: " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException | JSONException e) {
                Log.d("AdPlaceholder", network + " reward notice failed: " + e);
            }
        }).start();
    }
}
