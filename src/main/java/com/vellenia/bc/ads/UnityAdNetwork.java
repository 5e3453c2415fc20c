/*
 * Initializes Unity Monetization and reports each ready placement to AdNetworkManager, mapping
 * placement IDs to event names. showPlacement shows ready content of type SHOW_AD through the
 * shared showListener, which reports start and finish. isPlacementReady only checks readiness and
 * sends no request.
 */
package com.vellenia.bc.ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityAdNetwork extends TestModeFlags {

    private static Activity activity;
    /**
     * Created in init and null until then; every shown placement uses this one listener.
     */
    public static IShowAdListener showListener;

    public static void init(Activity a){
        activity = a;

        showListener =  new IShowAdListener() {
            @Override
            public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
                // Any finish is reported as a close, whatever the finishState.
                Log.d("moneycube", "UnityAdNetwork onAdFinished " + placementId);
                AdNetworkManager.onInterstitialClosed("unity", getEventName(placementId));
            }

            @Override
            public void onAdStarted(String placementId) {
                Log.d("moneycube", "UnityAdNetwork onAdStarted " + placementId);
                AdNetworkManager.onInterstitialDisplayed("unity", getEventName(placementId));
            }
        };

        UnityMonetization.initialize(activity, "YOUR_UNITY_GAME_ID", new IUnityMonetizationListener() {
            @Override
            public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
                Log.d("moneycube", "UnityAdNetwork onPlacementContentReady " + placementId);
                // Only readiness is reported; errors are just logged, so no false load result is
                // sent from here.
                AdNetworkManager.onAdLoaded("unity", getEventName(placementId), placementId, true);

            }

            @Override
            public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
                Log.d("moneycube", "UnityAdNetwork onPlacementContentStateChange " + placementId + " " + previousState.toString() + " " + newState.toString());
            }

            @Override
            public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String placementId) {
                Log.d("moneycube", "UnityAdNetwork onUnityServicesError " + placementId + " " + unityServicesError.toString());
            }
        }, false);
    }

    public static void showPlacement(String placementId){
        if (UnityMonetization.isReady(placementId)) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent(placementId);
            // Content of any type other than SHOW_AD is skipped without a log.
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                ((ShowAdPlacementContent) placementContent).show(activity, showListener);
            }
        }else{
            Log.d("moneycube", "UnityAdNetwork Placement is not ready: " + placementId);
        }
    }

    /**
     * Returns only 1 or -1, never the 0 that means "loading" in the other networks.
     */
    public static int isPlacementReady(String placementId){
        if(UnityMonetization.isReady(placementId)){
            return 1;
        }else{
            return -1;
        }
    }
    
    /**
     * Unknown placements map to an empty event name.
     */
    private static String getEventName(String placementId){
        switch (placementId){
            case "checkin_interstitial": return "interstitialCheckin";
            case "click_interstitial": return "interstitialClick";
            default: return "";
        }
    }
}
