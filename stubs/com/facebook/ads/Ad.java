// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad (an ad object).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
