// Stand-in for the Fyber SDK's interstitial requester: every request answers later with an Intent
// that opens the offers page.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.standin.AdPlaceholder;

public class InterstitialRequester {
    private final RequestCallback callback;

    private InterstitialRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    public void request(Context context) {
        // Always answers with a fixed web link here, never onAdNotAvailable.
        AdPlaceholder.later(() ->
                callback.onAdAvailable(new Intent(Intent.ACTION_VIEW, Uri.parse("https://offers.example.com/"))));
    }
}
