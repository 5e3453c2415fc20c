// Stand-in for the Google Mobile Ads SDK's ad view; the app only keeps a null one.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
