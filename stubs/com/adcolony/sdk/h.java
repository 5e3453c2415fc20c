// Stand-in for the AdColony SDK's filled ad (minified as com.adcolony.sdk.h): a() shows it as a
// placeholder dialog, c() is its zone, d() whether it has expired (once shown). When an ad of a
// rewarded zone closes, the reward notice goes to the app's backend.
package com.adcolony.sdk;

import com.standin.AdPlaceholder;

public class h {
    private final String zoneId;
    private final i listener;
    private boolean shown;

    h(String zoneId, i listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean a() {
        if (shown) {
            return false;
        }
        shown = true;
        AdPlaceholder.show(a_2.activity, "AdColony", 0xFF0277BD,
                () -> listener.b(this),
                () -> listener.f(this),
                () -> {
                    if (a_2.REWARDED_ZONES.contains(zoneId)) {
                        AdPlaceholder.sendReward(a_2.activity, a_2.options.userId, "adcolony", "video",
                                a_2.REWARD_AMOUNT);
                    }
                    listener.c(this);
                });
        return true;
    }

    public String c() {
        return zoneId;
    }

    public boolean d() {
        return shown;
    }
}
