// Stand-in for the MoPub SDK's com.mopub.common.MoPub: initialization reports back later; the
// lifecycle calls have nothing to do.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

import com.standin.AdPlaceholder;

public class MoPub {

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener listener) {
        // Ignores the configuration and always finishes after a delay.
        AdPlaceholder.later(listener::onInitializationFinished);
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
