// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode; the stand-ins always fill, so
// no error is ever given.
package com.mopub.mobileads;

/**
 * No constants here.
 */
public enum MoPubErrorCode {
}
