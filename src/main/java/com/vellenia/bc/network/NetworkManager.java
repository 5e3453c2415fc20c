/*
 * Client for the backend's form-encoded POST API. Each reqX method only builds a path and its
 * extra parameters and calls post. post puts the device id first, runs the request on the single
 * worker thread, and replaces any failure with an error reply. The reply is then posted to the
 * main looper, where store updates AppSession before the callback runs. Because of this order,
 * callbacks always see the session already updated with the reply they are handed.
 */
package com.vellenia.bc.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vellenia.bc.MyApplication;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.data.UserInfo;
import com.vellenia.bc.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each request as a form POST to server_url + its path, one at a time off the main thread,
 * and hands the reply to the callback on the main thread. A good reply is stored in AppSession
 * first: "settings", "user" and the redeem "log".
 */
public class NetworkManager {
    /**
     * Error code given to the callback when no reply could be had from the backend.
     */
    public static final String ERROR_UNREACHABLE = "1001";

    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot create two
     * instances with two executors.
     */
    private static NetworkManager instance;

    /**
     * A single worker keeps requests strictly in submission order; as a daemon thread, it does not
     * keep the JVM alive on its own.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NetworkManager");
            t.setDaemon(true);
            return t;
        }
    });

    private NetworkManager() {

    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void reqLogin(ResponseCallback callback) {
        post("login", "", callback);
    }

    public void reqGetUserInfo(ResponseCallback callback) {
        post("userInfo", "", callback);
    }

    /**
     * type is "manual_click" for taps, whose clicks also extend the run of continuous clicks.
     */
    public void reqAddClicks(int clicks, String type, ResponseCallback callback) {
        // Parameters start with "&" because post appends them directly after the device field.
        // clicks is an int and needs no encoding, while the type string is encoded.
        post("addClicks", "&clicks=" + clicks + "&type=" + Utils.urlEncode(type), callback);
    }

    /**
     * Ends the run of taps: the backend sets the next click time to now + interval (ms) and counts
     * the click of placementId, or a no-ad click when it is empty.
     */
    public void reqAddClicksAndSetInterval(int clicks, long interval, String placementId, ResponseCallback callback) {
        // Uses the same path as reqAddClicks, but sends interval and placement in place of type.
        post("addClicks", "&clicks=" + clicks + "&interval=" + interval + "&placement=" + Utils.urlEncode(placementId), callback);
    }

    public void reqGetDailyReward(ResponseCallback callback) {
        post("dailyReward", "", callback);
    }

    public void reqOpenReward(ResponseCallback callback) {
        post("openReward", "", callback);
    }

    public void reqGetRedeemLog(ResponseCallback callback) {
        post("redeemLog", "", callback);
    }

    public void reqSetReward(ResponseCallback callback) {
        // The reward sent is the current user's getting-reward value as it stands at call time,
        // read on the caller's thread before the request is queued.
        String reward = AppSession.getInstance().getUser().getGettingReward();
        post("setReward", "&reward=" + Utils.urlEncode(reward), callback);
    }

    /**
     * Sends the name and both accounts kept on the user; the backend takes the one that fits the
     * reward's method (paypal, else email).
     */
    public void reqRedeem(int rewardId, ResponseCallback callback) {
        UserInfo user = AppSession.getInstance().getUser();
        // rewardId is an int and is appended unencoded; the name and both accounts are encoded and
        // always sent together.
        post("redeem", "&reward_id=" + rewardId
                + "&name=" + Utils.urlEncode(user.getFirstName())
                + "&paypal=" + Utils.urlEncode(user.getPaypalAccount())
                + "&email=" + Utils.urlEncode(user.getEmail()), callback);
    }

    public void reqSetInviter(String code, ResponseCallback callback) {
        post("setInviter", "&code=" + Utils.urlEncode(code), callback);
    }

    /**
     * type is "paypal" or "email"; the backend keeps the account on the user.
     */
    public void reqSetAccount(String type, String account, ResponseCallback callback) {
        post("setAccount", "&type=" + Utils.urlEncode(type) + "&account=" + Utils.urlEncode(account), callback);
    }

    private void post(final String path, String params, final ResponseCallback callback) {
        // The path is appended to the server_url resource as is, with no separator added, so the
        // resource must supply any trailing slash.
        final String url = MyApplication.getAppContext().getString(R.string.server_url) + path;
        // The device id is always the first field, which is why every params string begins with
        // "&". An empty params string leaves only the device field.
        final String body = "device=" + Utils.urlEncode(AppSession.getInstance().getDevice().getDeviceId()) + params;
        Log.d("moneycube", "NetworkManager " + path + " " + body);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                Map<String, String> headers = new HashMap<>();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting is limited to 10 s and each read to 15 s; a timeout raises an
                    // IOException and so yields the unreachable reply.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // No kept-alive connection is left to a backend that may be restarted.
                    conn.setRequestProperty("Connection", "close");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();

                    // getInputStream throws for HTTP error statuses, and a body that is not a JSON
                    // object throws JSONException. Both end in the same unreachable reply, so
                    // callers cannot tell a server error from no connection.
                    reply = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
                    // Only the first value of each header is kept. The status line, whose key is
                    // null in HttpURLConnection's map, is skipped.
                    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                        if (header.getKey() != null && !header.getValue().isEmpty()) {
                            headers.put(header.getKey(), header.getValue().get(0));
                        }
                    }
                    conn.disconnect();
                } catch (IOException | JSONException e) {
                    Log.e("moneycube", "NetworkManager " + path + " error: " + e.getMessage());
                    reply = unreachable();
                }

                Log.d("moneycube", "NetworkManager " + path + " reply " + reply);
                final JSONObject result = reply;
                final Map<String, String> resultHeaders = headers;
                // Each reply gets its own Handler post. The main thread runs store and the
                // callback in the order the worker finished the requests, which is the order they
                // were submitted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        store(result);
                        // A null callback is allowed; the reply is still stored in the session.
                        if (callback != null) {
                            callback.onResult(result, resultHeaders);
                        }
                    }
                });
            }
        });
    }

    /**
     * The user replaced keeps its unsent bonus points, which the backend has not seen yet.
     */
    private void store(JSONObject reply) {
        // Error replies carry no "data" object and so change nothing in the session.
        JSONObject data = reply.optJSONObject("data");
        if (data == null) {
            return;
        }

        AppSession session = AppSession.getInstance();
        try {
            if (data.has("settings")) {
                session.setConfig(data.getJSONObject("settings"));
            }
            if (data.has("user")) {
                // Read before setUser replaces the user. For example, 30 unsent points on the old
                // user are set on the new one; with no user yet, the new user starts at 0.
                int bonusPoints = session.hasUser() ? session.getUser().getBonusPoints() : 0;
                session.setUser(data.getJSONObject("user"));
                session.getUser().setBonusPoints(bonusPoints);
            }
            if (data.has("log")) {
                session.setRedeemLog(data.getJSONArray("log"));
            }
        } catch (JSONException e) {
            Log.e("moneycube", "NetworkManager store error: " + e.getMessage());
        }
    }

    private static JSONObject unreachable() {
        JSONObject reply = new JSONObject();
        try {
            // The error code is a string, matching the {"code": "<n>"} shape that ResponseCallback
            // describes.
            reply.put("error", new JSONObject().put("code", ERROR_UNREACHABLE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until the end of the stream and closes it. The caller decodes the
        // whole body as UTF-8 at once, so a multi-byte character split across chunks is still read
        // correctly.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
