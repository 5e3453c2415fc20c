// Stand-in for a Google Mobile Ads SDK view type (minified as com.google.android.gms.ads.e); the
// app only keeps a null one.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class e extends View {

    public e(Context context) {
        super(context);
    }
}
