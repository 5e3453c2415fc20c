// Stand-in for the Vungle SDK's com.vungle.warren.Vungle: init reports back later, every load
// fills, and a played ad is a placeholder dialog that is used up. When an ad of a rewarded
// placement ends, the reward notice goes to the app's backend; the rewarded placements and their
// reward are set here, as in the network's dashboard.
package com.vungle.warren;

import android.content.Context;

import com.standin.AdPlaceholder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Vungle {

    private static final List<String> REWARDED_PLACEMENTS = Arrays.asList("YOUR_VUNGLE_REWARDED_PLACEMENT_ID");
    private static final int REWARD_AMOUNT = 20;

    private static Context context;
    private static String userId;
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    /** The user id sent with the reward notice. */
    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * The appId is ignored and init always succeeds, where the SDK can call onError.
     */
    public static void init(String appId, Context appContext, final InitCallback callback) {
        context = appContext;
        initialized = false;
        loaded.clear();
        AdPlaceholder.later(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Fills even before init has succeeded, where the SDK reports an error instead.
     */
    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        AdPlaceholder.later(() -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Shows a dialog even if nothing is loaded, where the SDK reports an error.
     */
    public static void playAd(final String placementId, final PlayAdCallback callback) {
        loaded.remove(placementId);
        AdPlaceholder.show(context, "Vungle", 0xFF2E7D32,
                () -> callback.onAdStart(placementId),
                () -> callback.onAdClick(placementId),
                () -> {
                    if (REWARDED_PLACEMENTS.contains(placementId)) {
                        AdPlaceholder.sendReward(context, userId, "vungle", "video", REWARD_AMOUNT);
                    }
                    callback.onAdEnd(placementId);
                });
    }
}
