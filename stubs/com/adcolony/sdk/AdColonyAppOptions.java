// Stand-in for the AdColony SDK's app options.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    String userId;

    /** Sets the user id sent with the reward notice. */
    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }

    /** Sets the requested ad orientation; the placeholder has none. */
    public AdColonyAppOptions setRequestedAdOrientation(int orientation) {
        // The orientation is ignored here, unlike AdColony.
        return this;
    }
}
