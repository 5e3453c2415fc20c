// Stand-in for the AdColony SDK's filled ad: show() shows it as a placeholder dialog, getZoneID()
// is its zone, isExpired() whether it has expired (once shown). When an ad of a rewarded zone
// closes, the reward notice goes to the app's backend.
package com.adcolony.sdk;

import com.standin.AdPlaceholder;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        AdPlaceholder.show(AdColony.activity, "AdColony", 0xFF0277BD,
                () -> listener.onOpened(this),
                () -> listener.onClicked(this),
                () -> {
                    if (AdColony.REWARDED_ZONES.contains(zoneId)) {
                        AdPlaceholder.sendReward(AdColony.activity, AdColony.options.userId, "adcolony", "video",
                                AdColony.REWARD_AMOUNT);
                    }
                    listener.onClosed(this);
                });
        return true;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        // Expires only once shown in this stub; AdColony ads also expire with time, calling
        // onExpiring.
        return shown;
    }
}
