// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeBannerAd: every load
// fills, with placeholder texts; taps on the registered views are the ad's clicks.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import com.standin.AdPlaceholder;

import java.util.List;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Always fills here after a delay.
        AdPlaceholder.later(() -> {
            if (!destroyed) {
                loaded = true;
                listener.onMediaDownloaded(this);
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public String getAdvertiserName() {
        // Fixed text here.
        return "Advertiser";
    }

    public String getAdSocialContext() {
        return "Placeholder ad";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> listener.onAdClicked(this));
        }
        // Logged after a delay even if the view is never shown.
        AdPlaceholder.later(() -> listener.onLoggingImpression(this));
    }

    @Override
    public void destroy() {
        loaded = false;
        destroyed = true;
    }
}
