// Stand-in for the app's backend server: keeps users, settings and the redeem log in memory and
// answers NetworkManager's requests (and the ad networks' reward postbacks) over HTTP.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is a POST with a form body holding "device" (the app's device id) and the values
 * of its call; postback takes a JSON body. Every reply is {"data": {...}} or
 * {"error": {"code": "<n>"}}.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 8765;

    // Refusals
    public static final int BAD_REQUEST = 1200;
    public static final int UNKNOWN_DEVICE = 1201;
    public static final int ALREADY_CHECKED_IN = 1202;
    public static final int NOT_ENOUGH_POINTS = 1203;
    public static final int UNKNOWN_REWARD = 1205;
    public static final int ALREADY_REDEEMED = 1206;
    public static final int UNKNOWN_CODE = 1207;
    public static final int OWN_CODE = 1208;
    public static final int HAS_INVITER = 1209;
    public static final int OVER_CODE_LIMIT = 1210;

    private static final String CODE_ALPHABET = "abcdefghijkmnpqrstuvwxyz23456789";

    private static BackendServer running;
    // Each request and its reply are printed when run from main.
    private static boolean verbose;

    private final HttpServer server;
    private final JSONObject settings;
    private final JSONObject newUser;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONArray> logs = new HashMap<>();
    private final Map<String, LocalDate> countsDay = new HashMap<>();
    private final Map<String, String> codeOwners = new HashMap<>();
    private final Random random = new Random();
    private int lastUserId = 100000;
    private int lastRewardId = 0;

    private BackendServer(int port, JSONObject data) throws IOException, JSONException {
        settings = data.getJSONObject("settings");
        newUser = data.getJSONObject("user");
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        verbose = true;
        start(port, loadData());
        System.out.println("backend listening on http://localhost:" + port + "/");
    }

    /**
     * Starts a server with fresh state from data ({"settings": {...}, "user": {...}}), stopping the
     * one started before.
     */
    public static synchronized BackendServer start(int port, JSONObject data) throws IOException, JSONException {
        stop();
        running = new BackendServer(port, data);
        return running;
    }

    public static BackendServer start() throws IOException, JSONException {
        return start(DEFAULT_PORT, loadData());
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /**
     * The shipped data, read anew on each call.
     */
    public static JSONObject loadData() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    public synchronized JSONObject getUser(String device) {
        return users.get(device);
    }

    public synchronized JSONArray getRedeemLog(String device) {
        return logs.get(device);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(path, body);
            }
        } catch (Exception e) {
            reply = error(BAD_REQUEST);
        }
        if (verbose) {
            System.out.println("backend " + path + " " + body + " -> " + reply);
        }

        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, String body) throws Exception {
        if (path.equals("postback")) {
            return postback(new JSONObject(body));
        }

        Map<String, String> params = parseForm(body);
        String device = params.get("device");
        if (device == null || device.isEmpty()) {
            return error(BAD_REQUEST);
        }
        if (path.equals("login")) {
            return login(device);
        }

        JSONObject user = findUser(device);
        if (user == null) {
            return error(UNKNOWN_DEVICE);
        }

        switch (path) {
            case "userInfo":
                return data(new JSONObject().put("user", user));
            case "addClicks":
                return addClicks(user, params);
            case "dailyReward":
                return dailyReward(user);
            case "openReward":
                return openReward(device, user);
            case "redeemLog":
                return data(new JSONObject().put("log", logs.get(device)));
            case "setReward":
                user.put("gettingReward", required(params, "reward"));
                modified(user);
                return data(new JSONObject().put("user", user));
            case "redeem":
                return redeem(device, user, params);
            case "setInviter":
                return setInviter(device, user, required(params, "code"));
            case "setAccount":
                String type = required(params, "type");
                if (!type.equals("paypal") && !type.equals("email")) {
                    return error(BAD_REQUEST);
                }
                user.put(type, required(params, "account"));
                modified(user);
                return data(new JSONObject().put("user", user));
        }
        return error(BAD_REQUEST);
    }

    private JSONObject login(String device) throws JSONException {
        JSONObject user = findUser(device);
        if (user == null) {
            user = new JSONObject(newUser.toString());
            user.put("id", String.valueOf(++lastUserId));
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    sb.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
                }
                code = sb.toString();
            } while (codeOwners.containsKey(code));
            user.put("invitation", code);
            modified(user);

            users.put(device, user);
            logs.put(device, new JSONArray());
            countsDay.put(device, LocalDate.now());
            codeOwners.put(code, device);
        }
        return data(new JSONObject().put("user", user).put("settings", settings));
    }

    /**
     * With "interval" (ms) the run of taps ends: the cooldown is set and the placement's click, or a
     * no-ad click, is counted. Without it, "manual_click" clicks extend the run. The reply leaves the
     * user out, since the app keeps counting while the request is on its way.
     */
    private JSONObject addClicks(JSONObject user, Map<String, String> params) throws JSONException {
        int clicks = Integer.parseInt(required(params, "clicks"));
        JSONObject counts = user.getJSONObject("offerNumToday");
        user.put("points", user.getInt("points") + clicks);
        counts.put("click", counts.optInt("click") + clicks);

        if (params.containsKey("interval")) {
            long interval = Long.parseLong(params.get("interval"));
            user.put("nextClickTime", (System.currentTimeMillis() + interval + 999) / 1000);
            user.put("continuousClicks", 0);
            String placement = params.get("placement");
            String key = placement == null || placement.isEmpty() ? "no_ad_click" : placement + "_click";
            counts.put(key, counts.optInt(key) + 1);
        } else if ("manual_click".equals(params.get("type"))) {
            user.put("continuousClicks", user.getInt("continuousClicks") + clicks);
        }
        modified(user);
        return data(new JSONObject().put("points", user.getInt("points")));
    }

    /**
     * Same rule as CheckinTask: a check-in on the day after the last one gives the last reward plus
     * step, up to max; any other gap gives base.
     */
    private JSONObject dailyReward(JSONObject user) throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate last = utcFormat().parse(user.getString("lastCheckinTime")).toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDate();
        if (last.equals(today)) {
            return error(ALREADY_CHECKED_IN);
        }

        JSONObject rule = nested("dailyReward");
        int reward = rule.getInt("base");
        if (last.equals(today.minusDays(1))) {
            reward = Math.min(user.getInt("lastCheckinReward") + rule.getInt("step"), rule.getInt("max"));
        }

        user.put("lastCheckinTime", utcFormat().format(new Date()));
        user.put("lastCheckinReward", reward);
        user.put("points", user.getInt("points") + reward);
        modified(user);
        return data(new JSONObject().put("user", user).put("reward", reward));
    }

    private JSONObject openReward(String device, JSONObject user) throws JSONException {
        String reward = user.getString("gettingReward");
        int cost = cost(reward);
        if (user.getInt("points") < cost) {
            return error(NOT_ENOUGH_POINTS);
        }

        user.put("points", user.getInt("points") - cost);
        modified(user);
        JSONObject entry = new JSONObject();
        entry.put("reward", reward);
        entry.put("reward_id", ++lastRewardId);
        entry.put("account", "");
        entry.put("redemption_time", JSONObject.NULL);
        entry.put("status", 0);
        logs.get(device).put(entry);
        return data(new JSONObject().put("gotten_reward", reward).put("reward_id", lastRewardId).put("user", user));
    }

    /**
     * The account sent is "paypal" for a PayPal reward, else "email". Status 1 means the payout is
     * pending.
     */
    private JSONObject redeem(String device, JSONObject user, Map<String, String> params) throws JSONException {
        int rewardId = Integer.parseInt(required(params, "reward_id"));
        JSONObject entry = null;
        JSONArray log = logs.get(device);
        for (int i = 0; i < log.length(); i++) {
            if (log.getJSONObject(i).getInt("reward_id") == rewardId) {
                entry = log.getJSONObject(i);
            }
        }
        if (entry == null) {
            return error(UNKNOWN_REWARD);
        }
        if (entry.getInt("status") != 0) {
            return error(ALREADY_REDEEMED);
        }

        String method = entry.getString("reward").split(":")[1];
        String accountType = method.equals("paypal") ? "paypal" : "email";
        String account = required(params, accountType);
        String name = required(params, "name");
        user.put("firstName", name);
        user.put(accountType, account);
        modified(user);

        entry.put("account", account);
        entry.put("redemption_time", utcFormat().format(new Date()));
        entry.put("status", 1);
        return data(new JSONObject().put("user", user).put("reward", entry));
    }

    private JSONObject setInviter(String device, JSONObject user, String code) throws JSONException {
        code = code.toLowerCase();
        String owner = codeOwners.get(code);
        if (owner == null) {
            return error(UNKNOWN_CODE);
        }
        if (owner.equals(device)) {
            return error(OWN_CODE);
        }
        if (!user.getString("inviter").isEmpty()) {
            return error(HAS_INVITER);
        }
        if (user.getInt("points") >= settings.getInt("inputInvitationCodeLimitPoints")) {
            return error(OVER_CODE_LIMIT);
        }

        user.put("inviter", code);
        user.put("points", user.getInt("points") + settings.getInt("inviteeReward"));
        modified(user);
        JSONObject inviter = users.get(owner);
        inviter.put("points", inviter.getInt("points") + settings.getInt("inviterReward"));
        modified(inviter);
        return data(new JSONObject().put("user", user));
    }

    /**
     * An ad network's reward notice: {"user": <device id>, "network", "kind": "video"|"app",
     * "amount"}.
     */
    private JSONObject postback(JSONObject notice) throws JSONException {
        JSONObject user = findUser(notice.getString("user"));
        if (user == null) {
            return error(UNKNOWN_DEVICE);
        }

        String key = notice.getString("network") + "_" + notice.getString("kind");
        JSONObject counts = user.getJSONObject("offerNumToday");
        counts.put(key, counts.optInt(key) + 1);
        user.put("points", user.getInt("points") + notice.getInt("amount"));
        modified(user);
        return data(new JSONObject().put("points", user.getInt("points")));
    }

    /**
     * The user of the device, with today's counts cleared when the day has changed since they were
     * last touched.
     */
    private JSONObject findUser(String device) throws JSONException {
        JSONObject user = users.get(device);
        if (user != null && !LocalDate.now().equals(countsDay.get(device))) {
            user.put("offerNumToday", new JSONObject().put("click", 0));
            countsDay.put(device, LocalDate.now());
        }
        return user;
    }

    /**
     * Cost in clicks of a "country:method:amount" reward, as ServerSettingData.getHongbaoClicks
     * computes it; Integer.MAX_VALUE when the settings lack it.
     */
    private int cost(String reward) {
        try {
            String[] parts = reward.split(":");
            String unit = nested("rewardList").getJSONObject(parts[0]).getString("unit");
            double rate = nested("currencyRate").getDouble(unit);
            int usd = (int) Math.ceil(Integer.parseInt(parts[2]) / rate);
            return nested("rewardCost").getInt("usd_" + usd);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    // Nested settings are sent as JSON strings; an object put there in place of the string works too.
    private JSONObject nested(String key) throws JSONException {
        return new JSONObject(settings.get(key).toString());
    }

    private void modified(JSONObject user) throws JSONException {
        user.put("lastModified", utcFormat().format(new Date()));
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static JSONObject data(JSONObject data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private static JSONObject error(int code) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", String.valueOf(code)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
