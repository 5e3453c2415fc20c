// Stand-in for the Google Mobile Ads SDK's native content ad; the app only keeps a null one.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {
}
