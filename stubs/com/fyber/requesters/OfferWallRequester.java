// Stand-in for the Fyber SDK's offer-wall requester: every request answers later with an Intent
// that opens the offer wall; handing it over sends the reward notice (the reward is set here, as
// in the network's dashboard).
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fyber.Fyber;
import com.standin.AdPlaceholder;

public class OfferWallRequester {
    private static final int REWARD_AMOUNT = 30;

    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(final Context context) {
        AdPlaceholder.later(() -> {
            // Sends the reward at request time, before any offer is done; Fyber rewards on
            // completion.
            AdPlaceholder.sendReward(context, Fyber.userId(), "fyber", "app", REWARD_AMOUNT);
            callback.onAdAvailable(new Intent(Intent.ACTION_VIEW, Uri.parse("https://offers.example.com/offerwall")));
        });
    }
}
