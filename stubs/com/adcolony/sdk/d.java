// Stand-in for the AdColony SDK's app options (minified as com.adcolony.sdk.d).
package com.adcolony.sdk;

public class d {
    String userId;

    /** Sets the user id sent with the reward notice. */
    public d a(String userId) {
        this.userId = userId;
        return this;
    }

    /** Sets the requested ad orientation; the placeholder has none. */
    public d a(int orientation) {
        return this;
    }
}
