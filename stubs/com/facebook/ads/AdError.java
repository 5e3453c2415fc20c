// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdError; the stand-ins always
// fill, so none is ever made.
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
