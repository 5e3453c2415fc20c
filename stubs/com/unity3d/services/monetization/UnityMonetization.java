// Stand-in for the Unity Ads SDK's com.unity3d.services.monetization.UnityMonetization: a placement
// starts loading the first time isReady asks for it, is ready a little later (reported to the
// listener given to initialize) and then stays ready.
package com.unity3d.services.monetization;

import android.app.Activity;

import com.standin.AdPlaceholder;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.HashMap;
import java.util.Map;

public class UnityMonetization {

    public enum PlacementContentState {
        WAITING, READY
    }

    private static IUnityMonetizationListener listener;
    // A placement asked for once: null while it loads, its content once ready.
    private static final Map<String, PlacementContent> placements = new HashMap<>();

    /**
     * Activity, gameId and testMode are ignored; nothing starts loading until isReady asks.
     */
    public static void initialize(Activity activity, String gameId,
                                  IUnityMonetizationListener monetizationListener, boolean testMode) {
        listener = monetizationListener;
        placements.clear();
    }

    /**
     * The SDK does not start a load from isReady; here the first call does it.
     */
    public static boolean isReady(final String placementId) {
        if (placements.containsKey(placementId)) {
            return placements.get(placementId) != null;
        }
        placements.put(placementId, null);
        AdPlaceholder.later(() -> {
            PlacementContent content = new ShowAdPlacementContent(placementId);
            placements.put(placementId, content);
            listener.onPlacementContentStateChange(placementId, content,
                    PlacementContentState.WAITING, PlacementContentState.READY);
            listener.onPlacementContentReady(placementId, content);
        });
        return false;
    }

    public static PlacementContent getPlacementContent(String placementId) {
        return placements.get(placementId);
    }
}
