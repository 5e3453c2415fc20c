// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAdLayout: a plain
// FrameLayout, usable as the root of a native ad's layout.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
