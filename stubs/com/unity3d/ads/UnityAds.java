// Stand-in for the Unity Ads SDK's com.unity3d.ads.UnityAds (only its FinishState).
package com.unity3d.ads;

/**
 * Only COMPLETED; the SDK also has ERROR and SKIPPED.
 */
public class UnityAds {

    public enum FinishState {
        COMPLETED
    }
}
