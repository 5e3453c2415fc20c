/*
 * Feeds the loaded settings and user, edited for each case, into the AppSession singleton, then
 * reads back the tasks it builds or a new CheckinTask. setUp calls AppRun.reset, so each test
 * starts from a reset app. The helpers call setConfig and setUser before building, so the tasks
 * see this case's data. tasks() turns each DisplayItem into a short string, so a whole list
 * compares in one assertion.
 */
package com.vellenia.bc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellenia.bc.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Rules of jobs 6 and 7: AppSession.buildTasks, and CheckinTask's streak. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /**
     * Loaded again in setUp, so edits made by one test never reach another.
     */
    private JSONObject settings;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        JSONObject data = BackendServer.loadData();
        settings = data.getJSONObject("settings");
        user = data.getJSONObject("user");
    }

    @Test
    public void buildTasksFollowsInviterVersionAndKnownNetworks() throws Exception {
        // Only networks the app knows survive, and unknown drops out of both lists. The number
        // after # counts each kind on its own: adcolony #1, vungle #2, fyber #1.
        settings.put("videoOffers", "adcolony,unknown,vungle").put("appOffers", "unknown,fyber");
        assertEquals("[checkin 20, input_invitation_code 100, invite_friends 200, watch_video adcolony #1,"
                + " watch_video vungle #2, use_app fyber #1, rate 0]", tasks());

        // a user with an inviter, on the latest version (the app's is 2)
        user.put("inviter", "abcde");
        // With an inviter, input_invitation_code goes. With latestVersion equal to the app's
        // version, rate goes too.
        settings.put("latestVersion", 2);
        assertEquals("[checkin 20, invite_friends 200, watch_video adcolony #1, watch_video vungle #2, use_app fyber #1]",
                tasks());
    }

    @Test
    public void checkinRewardFollowsTheStreak() throws Exception {
        // dailyReward: base 20, step 10, max 100
        CheckinTask first = checkin(null, 0);
        // Never checked in: lastCheckinTime keeps the loaded value, and the row shows the base
        // reward of 20.
        assertFalse(first.isCheckedInToday());
        assertEquals(20, first.getSortOrder());
        // A check-in yesterday that paid 40, plus the step of 10, gives 50.
        assertEquals(50, checkin(1, 40).getSortOrder());
        // A gap of two days breaks the streak, so the reward is back at the base of 20.
        assertEquals(20, checkin(2, 40).getSortOrder());
        // 95 + 10 = 105, which is capped at the max of 100.
        assertEquals(100, checkin(1, 95).getSortOrder());

        // checked in today: the row tells tomorrow's reward, capped too
        CheckinTask today = checkin(0, 40);
        assertTrue(today.isCheckedInToday());
        // Checked in today with 40, so tomorrow would pay 40 + 10 = 50.
        assertEquals(50, today.getSortOrder());
        assertEquals(100, checkin(0, 95).getSortOrder());
    }

    /** The session's tasks as "subtitle [network] #title", or with its reward. */
    private String tasks() {
        AppSession session = AppSession.getInstance();
        session.setConfig(settings);
        session.setUser(user);
        session.buildTasks();
        List<String> tasks = new ArrayList<>();
        for (DisplayItem task : session.getTasks()) {
            String s = task.getSubtitle();
            // The network is appended only when the image URL differs from the subtitle, as it
            // does for the offer tasks in the expected strings.
            if (!s.equals(task.getImageUrl())) {
                s += " " + task.getImageUrl();
            }
            // Titled tasks show their number after #. Other tasks show their sort order, which for
            // the check-in is its reward.
            s += task.getTitle() != null ? " #" + task.getTitle() : " " + task.getSortOrder();
            tasks.add(s);
        }
        return tasks.toString();
    }

    /** The check-in task of a user who last checked in days ago (null: never) for lastReward. */
    private CheckinTask checkin(Integer daysAgo, int lastReward) throws Exception {
        if (daysAgo != null) {
            // AppRun.backendTime writes the time in the backend's form. 86400000 ms is one day, so
            // daysAgo 1 means this moment yesterday.
            user.put("lastCheckinTime", AppRun.backendTime(System.currentTimeMillis() - daysAgo * 86400000L));
        }
        user.put("lastCheckinReward", lastReward);
        AppSession.getInstance().setConfig(settings);
        AppSession.getInstance().setUser(user);
        return new CheckinTask();
    }
}
