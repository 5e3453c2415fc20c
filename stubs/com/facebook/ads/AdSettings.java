// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdSettings; the stand-ins raise
// no integration errors, so the mode changes nothing.
package com.facebook.ads;

public class AdSettings {

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    /**
     * Does nothing in this stub.
     */
    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
