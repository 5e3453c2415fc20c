// Stand-in for the AdColony SDK's zone (minified as com.adcolony.sdk.n); the stand-ins always
// fill, so none is ever handed out.
package com.adcolony.sdk;

public class n {
    private final String zoneId;

    n(String zoneId) {
        this.zoneId = zoneId;
    }

    public String a() {
        return zoneId;
    }

    public boolean c() {
        return true;
    }
}
