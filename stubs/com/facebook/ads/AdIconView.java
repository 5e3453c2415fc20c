// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdIconView: a placeholder
// icon reading "Ad" on one colour.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.standin.AdPlaceholder;

public class AdIconView extends TextView {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shows fixed text instead of the advertiser's icon.
        AdPlaceholder.paint(this, "Ad", 0xFF3B5998);
    }
}
