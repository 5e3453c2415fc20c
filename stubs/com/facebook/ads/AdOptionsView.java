// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdOptionsView (the AdChoices
// mark): a placeholder reading "i", or "AdChoices" when not a single icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

import com.standin.AdPlaceholder;

public class AdOptionsView extends TextView {

    public AdOptionsView(Context context, NativeBannerAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        // The ad and layout are ignored here, unlike Facebook's.
        AdPlaceholder.paint(this, "AdChoices", 0xFF9E9E9E);
    }

    public void setSingleIcon(boolean singleIcon) {
        setText(singleIcon ? "i" : "AdChoices");
    }
}
