// Stand-in for a Google Mobile Ads SDK native ad type (minified as
// com.google.android.gms.ads.formats.g); the app only keeps a null one.
package com.google.android.gms.ads.formats;

public abstract class g {
}
