// Stand-in for the Fyber SDK's offer-wall requester (minified as com.fyber.h.d): every request
// answers later with an Intent that opens the offer wall; handing it over sends the reward notice
// (the reward is set here, as in the network's dashboard).
package com.fyber.h;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fyber.a_2;
import com.standin.AdPlaceholder;

public class d {
    private static final int REWARD_AMOUNT = 30;

    private final e callback;

    private d(e callback) {
        this.callback = callback;
    }

    public static d a(e callback) {
        return new d(callback);
    }

    public void a(final Context context) {
        AdPlaceholder.later(() -> {
            AdPlaceholder.sendReward(context, a_2.userId(), "fyber", "app", REWARD_AMOUNT);
            callback.a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://offers.example.com/offerwall")));
        });
    }
}
