// Stand-in for the AdColony SDK's zone; the stand-ins always fill, so none is ever handed out.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isValid() {
        // Always true here, unlike AdColony.
        return true;
    }
}
