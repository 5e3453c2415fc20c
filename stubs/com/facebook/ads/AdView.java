// Stand-in for the Facebook Audience Network SDK's banner com.facebook.ads.AdView: a strip of the
// banner's height that reads "Ad" on one colour once loaded.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.standin.AdPlaceholder;

public class AdView extends TextView {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        int height = (int) (adSize.heightDp * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void loadAd() {
        // Always fills here after a delay, and placementId is ignored.
        AdPlaceholder.later(() -> AdPlaceholder.paint(this, "Ad", 0xFF3B5998));
    }

    public void destroy() {
        setText(null);
        setBackground(null);
    }
}
