/*
 * Test harness that drives the real app under Robolectric against a local BackendServer. A test
 * sets backend data with backend, has its static state wiped by reset through rule, starts the app
 * with launch or login, and then steers it with helpers. These helpers advance the paused main
 * looper while sleeping in real time, so the network thread and the server get to answer. settle
 * and close keep callbacks from one launch out of the next. Many helpers read or write private
 * fields by name through reflection, so renaming those fields in the app breaks the harness at run
 * time.
 */
package com.vellenia.bc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellenia.bc.activity.MainActivity;
import com.vellenia.bc.activity.SplashActivity;
import com.vellenia.bc.ads.AdNetworkManager;
import com.vellenia.bc.ads.FacebookAdNetwork;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.data.TabSelector;
import com.vellenia.bc.network.NetworkManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Runs the app as its launcher would, against the backend stand-in: used by the start and the tests.
 */
public class AppRun {
    /**
     * Replaced on every backend call and handed to tests by server().
     */
    private static BackendServer server;
    /**
     * The MainActivity of the last launch, which close destroys and reset forgets.
     */
    private static ActivityController<MainActivity> launched;

    /** Starts the backend stand-in with its shipped data, or with data changed by the caller. */
    public static JSONObject backend(String... overrides) throws Exception {
        JSONObject data = BackendServer.loadData();
        // overrides come in pairs of a dotted path and a value, and an odd trailing element is
        // ignored. For example, "a.b", "5" walks to data.a and puts the number 5 under b.
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            String[] path = overrides[i].split("\\.");
            JSONObject node = data;
            for (int k = 0; k < path.length - 1; k++) {
                // Each intermediate key must already name a JSON object; otherwise getJSONObject
                // throws before any server is stopped or started.
                node = node.getJSONObject(path[k]);
            }
            Object value = overrides[i + 1];
            try {
                // The value is parsed as JSON when it can be, so "5", "true" or an object literal
                // become a number, a boolean or an object. Text that fails to parse, such as abc,
                // is kept as a string.
                value = new JSONObject("{\"v\":" + overrides[i + 1] + "}").get("v");
            } catch (Exception e) {
                // a plain string
            }
            node.put(path[path.length - 1], value);
        }
        // Stops any server from an earlier call first, so the port is free for the new one.
        BackendServer.stop();
        server = BackendServer.start(BackendServer.DEFAULT_PORT, data);
        return data;
    }

    /**
     * The app's singletons outlive a test in Robolectric's shared class loader: each test starts
     * as a new process would.
     */
    public static void reset() throws Exception {
        // Waits for earlier work before wiping anything, so a late callback cannot refill the
        // fields that are about to be cleared.
        settle();
        launched = null;
        // Robolectric's paused clock starts near 1970, and the framework (DateUtils.isToday) reads it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppSession session = AppSession.getInstance();
        for (String name : new String[]{"user", "config", "tasks", "checkinTask", "redeemLog"}) {
            set(session, AppSession.class, name, null);
        }
        set(session, AppSession.class, "accelerating", false);
        set(session, AppSession.class, "taskListValid", true);
        set(null, TabSelector.class, "instance", null);
        // The loaded-ad list is cleared in place rather than replaced.
        Field loaded = AdNetworkManager.class.getDeclaredField("loadedClickAds");
        loaded.setAccessible(true);
        ((List<?>) loaded.get(null)).clear();
        // Pending Timer tasks are cancelled before their fields are dropped, so they cannot fire
        // into the next test.
        for (String name : new String[]{"loadTask", "timeoutTask"}) {
            Field task = AdNetworkManager.class.getDeclaredField(name);
            task.setAccessible(true);
            if (task.get(null) != null) {
                ((TimerTask) task.get(null)).cancel();
            }
            task.set(null, null);
        }
        set(null, AdNetworkManager.class, "currentLoadingNetwork", "");
        set(null, AdNetworkManager.class, "clickAdInProgress", false);
        set(null, AdNetworkManager.class, "clickRewardOffered", false);
        set(null, FacebookAdNetwork.class, "checkinLoading", false);
        set(null, FacebookAdNetwork.class, "interstitialLoading", false);
        set(null, AppPrefs.class, "firstClickCache", -1);
    }

    /**
     * Lets whatever an earlier launch started end, so that none of its callbacks runs in the next
     * one: each one-shot Timer task due soon (MainActivity loads its start-up ads 5 s after login
     * on a Timer of its own), the click-ad loads, the backend requests, and what they queue on the
     * main looper (the ad stand-ins answer 500 ms later).
     */
    private static void settle() {
        // The app's private executor, read so that settle can wait for queued requests.
        ExecutorService network = ReflectionHelpers.getField(NetworkManager.getInstance(), "executor");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Polls for up to 60 s until four things hold: no Timer task is near, no click ad is
        // loading, the network queue has drained, and the main looper has nothing due within the
        // next second.
        waitUntil(() -> {
            if (timerTaskDue() || AdNetworkManager.isClickAdLoading()) {
                return false;
            }
            try {
                network.submit(() -> { }).get(); // the requests sent so far have had their replies
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            long next = main.getNextScheduledTaskTime().toMillis();
            // A result of 0 means nothing is queued. A task more than 1 s away, such as a long
            // cooldown, counts as settled.
            return next == 0 || next > SystemClock.uptimeMillis() + 1000;
        }, 60000);
    }

    /**
     * Whether a Timer thread is running a task, or holds a one-shot task due within 10 s. Reads
     * java.util's fields: surefire's argLine opens the package.
     */
    private static boolean timerTaskDue() {
        // Timer threads are found by the JDK's internal class name, since java.util.Timer exposes
        // none of its state.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().equals("java.util.TimerThread")) {
                continue;
            }
            // A RUNNABLE or BLOCKED Timer thread is taken to be running a task; an idle one waits
            // in WAITING or TIMED_WAITING.
            if (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED) {
                return true;
            }
            Object queue = ReflectionHelpers.getField(thread, "queue");
            // Locks the queue as the Timer thread itself does, so the array is not read while it
            // is being changed.
            synchronized (queue) {
                for (TimerTask task : (TimerTask[]) ReflectionHelpers.getField(queue, "queue")) {
                    // period 0 marks a one-shot task and state 1 a scheduled one. Repeating tasks
                    // are ignored, so a periodic timer never holds settle up; null slots in the
                    // array are skipped.
                    if (task != null && (long) ReflectionHelpers.getField(task, "period") == 0
                            && (int) ReflectionHelpers.getField(task, "state") == 1
                            && (long) ReflectionHelpers.getField(task, "nextExecutionTime") < System.currentTimeMillis() + 10000) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A test class's @Rule: reset() before each test, the backend stand-in stopped after it. */
    public static TestRule rule() {
        // reset runs before each test. after only stops the server; closing activities is left to
        // close or the next reset.
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                reset();
            }

            @Override
            protected void after() {
                BackendServer.stop();
            }
        };
    }

    /**
     * target is null for static fields.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** SplashActivity as the launcher starts it, then the MainActivity it opens. */
    public static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MyApplication.getAppContext(), SplashActivity.class);
        // setup creates, starts and resumes the splash. Robolectric records the MainActivity
        // intent from its onCreate instead of starting it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The finished splash is taken through the rest of its lifecycle so that it does not
        // linger.
        splash.pause().stop().destroy();
        launched = main;
        return main;
    }

    /** The backend stand-in that backend() started. */
    public static BackendServer server() {
        return server;
    }

    /** A time as the backend writes it (lastCheckinTime): UTC, yyyy-MM-dd HH:mm:ss. */
    public static String backendTime(long ms) {
        // A new formatter is made per call, because SimpleDateFormat is not thread-safe. For
        // example, 0 gives 1970-01-01 00:00:00.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new Date(ms));
    }

    /** What the backend stand-in holds for the logged-in device's user. */
    public static JSONObject backendUser() {
        // Looks the user up by the same device id the app sends with every request.
        return server.getUser(AppSession.getInstance().getDevice().getDeviceId());
    }

    /** Launches and waits until the login reply has been handled. */
    public static ActivityController<MainActivity> login() {
        ActivityController<MainActivity> controller = launch();
        // Login counts as done once the session has both a user and the check-in task; the extra
        // 200 ms lets work queued by the login handling run.
        waitUntil(() -> AppSession.getInstance().hasUser() && AppSession.getInstance().getCheckinTask() != null);
        idle(200);
        return controller;
    }

    /** Lets the main looper, the app's threads and the backend run for the given time. */
    public static void idle(long ms) {
        // Each round advances the looper clock 50 ms and sleeps 50 ms of real time, so both move
        // together. For example, idle(200) makes about four rounds, and then a final idle runs
        // whatever is due now.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 15000);
    }

    public static void waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Unlike idle, each round advances the looper clock 50 ms but sleeps only 20 ms, so
        // looper-scheduled delays pass faster than real ones; the default limit is 15 s.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the latest dialog while it shows, else "". */
    public static String dialogText() {
        Dialog dialog = dialog();
        // Only the latest dialog is looked at: a dismissed one gives "" even if an older dialog
        // still shows.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the latest dialog, a support AlertDialog, and lets it act. */
    public static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle(300);
    }

    /** Waits until the activity starts another one, and gives that one's intent. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = {null};
        // The intent is saved inside the condition because getNextStartedActivity removes it from
        // Robolectric's queue.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The activity started next from the given one, checked to be of the given class, built but not created. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        // Class names are compared, so a started activity of another class fails with its name in
        // the message.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // Only built, so the caller chooses when to run its lifecycle, for example with setup().
        return Robolectric.buildActivity(type, intent);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap on the cube as the finger gives it (the cube swallows performClick). */
    public static void tapCube(Activity main) {
        View cube = main.findViewById(R.id.imageButtonHongbao);
        // Both events use time 0 and the point (10, 10) inside the view; DOWN followed by UP is
        // the gesture the cube's touch handling sees as one tap.
        cube.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cube.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    public static boolean soundPlayed(MainActivity main) {
        // Reads MainActivity's private soundPool and reports whether the ice_break sound has been
        // played on it.
        SoundPool pool = ReflectionHelpers.getField(main, "soundPool");
        return shadowOf(pool).wasResourcePlayed(R.raw.ice_break);
    }

    /** Opens the task list from the main screen and gives its rows. */
    public static RecyclerView openTasks(Activity main) {
        main.findViewById(R.id.showTaskListButton).performClick();
        idle(100);
        // The task list is taken to be the latest dialog, so the button must have opened one.
        return dialog().findViewById(R.id.recycleViewTaskList);
    }

    public static View taskRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches only when its first visible text line equals the title; the "\n" keeps
            // a title from matching a longer one that starts with it.
            if (texts(list.getChildAt(i)).startsWith(title + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Lets the click-ad loads end, then closes the MainActivity of the last launch: neither the
     * loads nor the screen's timers (the click cooldown) reach into what runs next.
     */
    public static void close() {
        if (launched != null) {
            waitUntil(() -> !AdNetworkManager.isClickAdLoading());
            launched.pause().stop().destroy();
            launched = null;
        }
    }

    /** Every text shown in a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Views that are not visible are skipped along with all their children, so only what a
        // user could see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no line, and the walk is depth-first, with each parent before its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than swallowed, so a caller's loop can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }
}
