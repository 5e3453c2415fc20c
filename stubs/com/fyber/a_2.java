// Stand-in for the Fyber SDK's start-up chain (minified as com.fyber.a_2): a(appId, activity),
// a(userId), b(securityToken), then b() starts it.
package com.fyber;

import android.app.Activity;

public class a_2 {
    private static String startedUserId;

    private String userId;

    private a_2() {
    }

    public static a_2 a(String appId, Activity activity) {
        return new a_2();
    }

    public a_2 a(String userId) {
        this.userId = userId;
        return this;
    }

    public a_2 b(String securityToken) {
        return this;
    }

    public void b() {
        startedUserId = userId;
    }

    /** Stand-in only: the user id the SDK was started with, sent with the reward notice. */
    public static String userId() {
        return startedUserId;
    }
}
