// Stand-in for the AdColony SDK's entry class: configure, then request ads by zone; every request
// fills. The rewarded zones and their reward are set here, as in the network's dashboard.
package com.adcolony.sdk;

import android.app.Activity;

import com.standin.AdPlaceholder;

import java.util.Arrays;
import java.util.List;

public class AdColony {

    static final List<String> REWARDED_ZONES =
            Arrays.asList("YOUR_ADCOLONY_REWARDED_ZONE", "YOUR_ADCOLONY_REWARDED_ZONE_US");
    static final int REWARD_AMOUNT = 20;

    static Activity activity;
    static AdColonyAppOptions options;

    /** Configures the SDK for the given app and zones. */
    public static void configure(Activity a, AdColonyAppOptions appOptions, String appId, String... zoneIds) {
        activity = a;
        options = appOptions;
    }

    /** Requests an ad for the zone; false when the SDK is not configured. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (activity == null) {
            return false;
        }
        // Every request fills here after a delay; the AdColony SDK can instead call
        // onRequestNotFilled.
        AdPlaceholder.later(() -> listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener)));
        return true;
    }
}
