// Stand-in for the Unity Ads SDK's
// com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent: shows the ad as a
// placeholder dialog; the listener has no click, so a tap does nothing.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;

import com.standin.AdPlaceholder;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {

    public ShowAdPlacementContent(String placementId) {
        super(placementId);
    }

    @Override
    public String getType() {
        return "SHOW_AD";
    }

    public void show(Activity activity, final IShowAdListener listener) {
        // Always ends COMPLETED, where the SDK can also report SKIPPED or ERROR.
        AdPlaceholder.show(activity, "Unity Ads", 0xFF222222,
                () -> listener.onAdStarted(placementId),
                null,
                () -> listener.onAdFinished(placementId, UnityAds.FinishState.COMPLETED));
    }
}
