// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial: every load fills; the ad
// shows as a placeholder dialog, and a shown ad is used up.
package com.mopub.mobileads;

import android.app.Activity;

import com.standin.AdPlaceholder;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Always fills here after a delay.
        AdPlaceholder.later(() -> {
            if (!destroyed) {
                ready = true;
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        // Shows even when not ready and returns nothing, unlike MoPub's, which returns whether it
        // showed.
        ready = false;
        AdPlaceholder.show(activity, "MoPub", 0xFFE65100,
                () -> listener.onInterstitialShown(this),
                () -> listener.onInterstitialClicked(this),
                () -> listener.onInterstitialDismissed(this));
    }

    public void destroy() {
        ready = false;
        destroyed = true;
    }
}
