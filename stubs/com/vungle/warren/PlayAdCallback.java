// Stand-in for the Vungle SDK's com.vungle.warren.PlayAdCallback.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdClick(String placementId);

    void onAdEnd(String placementId);
}
