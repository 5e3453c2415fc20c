// Stand-in for the Fyber SDK's ad format, given when no ad is available; the stand-ins always fill,
// so none is ever given.
package com.fyber.ads;

/**
 * No constants here.
 */
public enum AdFormat {
}
