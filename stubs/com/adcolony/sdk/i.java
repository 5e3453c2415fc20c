// Stand-in for the AdColony SDK's ad listener (minified as com.adcolony.sdk.i); callers override
// only the callbacks they need.
package com.adcolony.sdk;

public abstract class i {
    /** Request filled. */
    public void a(h ad) {
    }

    /** Request not filled. */
    public void a(n zone) {
    }

    /** Opened. */
    public void b(h ad) {
    }

    /** Closed. */
    public void c(h ad) {
    }

    /** Expiring. */
    public void d(h ad) {
    }

    /** Left the application. */
    public void e(h ad) {
    }

    /** Clicked. */
    public void f(h ad) {
    }

    /** In-app purchase event. */
    public void a(h ad, String productId, int engagementType) {
    }
}
