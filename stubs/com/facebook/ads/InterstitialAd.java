// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.InterstitialAd: every load
// fills; the ad shows as a placeholder dialog, and a shown ad is used up.
package com.facebook.ads;

import android.content.Context;

import com.standin.AdPlaceholder;

public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loading;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        destroyed = false;
        loading = true;
        // Always fills here after a delay; Facebook can call onError instead, and placementId is
        // ignored.
        AdPlaceholder.later(() -> {
            if (loading) {
                loading = false;
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        // Here only destroy invalidates; Facebook's ads also expire.
        return destroyed;
    }

    public void show() {
        loaded = false;
        AdPlaceholder.show(context, "Facebook", 0xFF3B5998,
                () -> {
                    listener.onInterstitialDisplayed(this);
                    listener.onLoggingImpression(this);
                },
                () -> listener.onAdClicked(this),
                () -> listener.onInterstitialDismissed(this));
    }

    @Override
    public void destroy() {
        loading = false;
        loaded = false;
        destroyed = true;
    }
}
