// Stand-in for the Unity Ads SDK's
// com.unity3d.services.monetization.placementcontent.core.PlacementContent.
package com.unity3d.services.monetization.placementcontent.core;

public abstract class PlacementContent {
    protected final String placementId;

    protected PlacementContent(String placementId) {
        this.placementId = placementId;
    }

    public abstract String getType();
}
