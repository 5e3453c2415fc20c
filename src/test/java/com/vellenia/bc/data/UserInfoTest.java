/*
 * Builds a UserInfo from the loaded user with 250 points and one key replaced. The settings go
 * into AppSession first so that reward costs can be looked up. The goal cases check the target,
 * the points still needed and whether the goal can be redeemed. The counter cases check reads and
 * writes of the day's offer counts.
 */
package com.vellenia.bc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Rules of jobs 2, 3, 10, 11, 13: the goal's target and remaining points, and today's counters. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    private static UserInfo user(String key, Object value) throws Exception {
        JSONObject data = BackendServer.loadData();
        // settings: usd_1 costs 300 clicks, usd_5 1200, no usd_2
        AppSession.getInstance().setConfig(data.getJSONObject("settings"));
        UserInfo user = new UserInfo();
        user.initWithUserData(data.getJSONObject("user").put("points", 250).put(key, value));
        return user;
    }

    @Test
    public void targetAndRemainingPointsFollowTheGoal() throws Exception {
        UserInfo user = user("gettingReward", "usa:amazon:5");
        // usa:amazon:5 is 5 usd, the usd_5 tier at 1200, so 1200 - 250 = 950 points remain.
        assertEquals(1200, user.getTargetPoints());
        assertEquals(950, user.getRemainingPoints());
        assertFalse(user.isRedeemable());
        user.addBonusPoints(1000); // unsent taps count too, and remaining stops at 0
        // 250 + 1000 = 1250, which passes the 1200 target.
        assertEquals(0, user.getRemainingPoints());
        assertTrue(user.isRedeemable());

        user = user("gettingReward", "usa:paypal:2");
        // There is no usd_2 tier, so the target is Integer.MAX_VALUE and the goal can never be
        // redeemed.
        assertEquals(Integer.MAX_VALUE, user.getTargetPoints());
        assertFalse(user.isRedeemable());
    }

    @Test
    public void countersReadZeroWhenMissingAndUseCategoryNameKeys() throws Exception {
        JSONObject counts = new JSONObject("{\"click\": 7, \"adcolony_video\": 2}");
        UserInfo user = user("offerNumToday", counts);
        assertEquals(7, user.getClickCount());
        // Counter keys join the network and the kind with an underscore, as in adcolony_video.
        assertEquals(2, user.getCounter("adcolony", "video"));
        assertEquals(0, user.getCounter("vungle", "video"));
        user.setCounter("vungle", "video", 3);
        assertEquals(3, user.getCounter("vungle", "video"));
        // setCounter writes into the very JSONObject that was passed in, so the change shows in
        // counts.
        assertEquals(3, counts.getInt("vungle_video"));
    }
}
