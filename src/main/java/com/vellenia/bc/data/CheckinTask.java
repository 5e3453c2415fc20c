/*
 * Computes the daily check-in reward for the check-in task from the current user's last check-in
 * and the config's daily reward settings base, step and max. The reward grows by step for each
 * consecutive day, up to max, and falls back to base after a missed day. getSortOrder gives
 * today's reward before check-in and tomorrow's reward after it.
 */
package com.vellenia.bc.data;

import android.text.format.DateUtils;

import com.vellenia.bc.util.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinTask extends DisplayItem {
    @Override
    public int getSortOrder() {
        if (isCheckedInToday()) {
            return getNextCount();
        }
        return getBaseCount();
    }

    public int getBaseCount() {
        UserInfo userInfo = AppSession.getInstance().getUser();

        int base = 0;
        if (isCheckedInToday()) {
            base = userInfo.getLastCheckinReward();
        } else {
            try {
                JSONObject reward = AppSession.getInstance().getConfig().getDailyReward();

                base = reward.getInt("base");
                int step = reward.getInt("step");
                int max = reward.getInt("max");

                Date lastCheckinTime = userInfo.getLastCheckinTime();
                Date currentTime = new Date();
                // Compares yesterday with the last check-in, and a gap of 0 continues the streak.
                // E.g. with base 10, step 5 and max 30, a last reward of 20 yesterday gives 25,
                // while a last reward of 30 stays capped at 30.
                int dayGap = Utils.daysBetween(new Date(currentTime.getTime() - DateUtils.DAY_IN_MILLIS), lastCheckinTime);
                int lastCheckinReward = userInfo.getLastCheckinReward();

                if (dayGap == 0) {
                    base = lastCheckinReward + step;
                    if (base > max) {
                        base = max;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing daily reward field makes the reward 0.
                base = 0;
            }
        }

        return base;
    }

    public int getNextCount() {
        JSONObject reward = AppSession.getInstance().getConfig().getDailyReward();

        int next = 0;
        try {
            int step = reward.getInt("step");
            int max = reward.getInt("max");
            // After today's check-in, the base is the reward just received, so next is that plus
            // step, capped; e.g. 25 plus 5 gives 30.
            next = getBaseCount() + step;
            if (next > max) {
                next = max;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return next;
    }

    public boolean isCheckedInToday() {
        // Requires a user with a non-null last check-in time.
        Date lastCheckinTime = AppSession.getInstance().getUser().getLastCheckinTime();

        if (DateUtils.isToday(lastCheckinTime.getTime())) {
            return true;
        }
        return false;
    }
}
