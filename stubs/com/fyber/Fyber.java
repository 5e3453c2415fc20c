// Stand-in for the Fyber SDK's start-up chain: with(appId, activity), withUserId(userId),
// withSecurityToken(securityToken), then start().
package com.fyber;

import android.app.Activity;

public class Fyber {
    private static String startedUserId;

    private String userId;

    private Fyber() {
    }

    public static Fyber with(String appId, Activity activity) {
        // The appId and activity are ignored here.
        return new Fyber();
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        // The token is ignored here.
        return this;
    }

    public void start() {
        startedUserId = userId;
    }

    /** Stand-in only: the user id the SDK was started with, sent with the reward notice. */
    public static String userId() {
        return startedUserId;
    }
}
