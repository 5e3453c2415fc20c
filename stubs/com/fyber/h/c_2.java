// Stand-in for the Fyber SDK's interstitial requester (minified as com.fyber.h.c_2): every request
// answers later with an Intent that opens the offers page.
package com.fyber.h;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.standin.AdPlaceholder;

public class c_2 {
    private final e callback;

    private c_2(e callback) {
        this.callback = callback;
    }

    public static c_2 a(e callback) {
        return new c_2(callback);
    }

    public void a(Context context) {
        AdPlaceholder.later(() ->
                callback.a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://offers.example.com/"))));
    }
}
