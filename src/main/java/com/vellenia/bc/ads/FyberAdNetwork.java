/*
 * Starts the Fyber SDK with the device ID as user ID, then offers two paths. showOfferwall
 * requests the offer wall and launches it at once. requestInterstitial requests an interstitial
 * Intent, keeps it in pendingIntent and reports the result to AdNetworkManager.
 * showPendingOfferwall later launches that Intent and clears it.
 */
package com.vellenia.bc.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vellenia.bc.data.AppSession;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

public class FyberAdNetwork extends TestModeFlags {

    /**
     * Intent from the last successful interstitial request; non-null means an interstitial is
     * ready.
     */
    private static Intent pendingIntent;

    public static void init(Activity activity){

        String userId = AppSession.getInstance().getDevice().getDeviceId();

        Fyber.with("YOUR_FYBER_APP_ID", activity)
                .withUserId(userId)
                .withSecurityToken("YOUR_FYBER_SECURITY_TOKEN").start();
    }

    public static void showOfferwall(final Activity activity){
        // The offer wall is launched as soon as it is available; no-fill and request errors are
        // only logged.
        OfferWallRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent result) {
                activity.startActivity(result);
                Log.d("moneycube", "FyberAdNetwork - showOfferwall - Offers are available");
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Log.d("moneycube", "FyberAdNetwork - showOfferwall - No ad available");
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Log.d("moneycube", "FyberAdNetwork - showOfferwall - Something went wrong with the request: " + requestError.getDescription());
            }
        }).request(activity);
    }

    public static void showPendingOfferwall(Activity activity){
        if(pendingIntent != null){
            activity.startActivity(pendingIntent);
            // Cleared after launching, so each Intent is started once and the next
            // requestInterstitial sends a new request.
            pendingIntent = null;
        }
    }

    /**
     * A cached offer Intent does not expire.
     */
    public static boolean isInterstitialExpired(){
        return false;
    }

    public static int requestInterstitial(final Activity activity){

        // Returns 1 while an Intent is cached, without sending a request.
        if(pendingIntent != null){
            return 1;
        }

        InterstitialRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent result) {
                Log.d("moneycube", "FyberAdNetwork - requestInterstitial - Offers are available");
                pendingIntent = result;
                // Fyber outcomes are reported with an empty placement ID.
                AdNetworkManager.onAdLoaded("fyber", "interstitialClick", "", true);
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Log.d("moneycube", "FyberAdNetwork - requestInterstitial - No ad available");
                AdNetworkManager.onAdLoaded("fyber", "interstitialClick", "", false);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Log.d("moneycube", " FyberAdNetwork - requestInterstitial - Something went wrong with the request: " + requestError.getDescription());
                AdNetworkManager.onAdLoaded("fyber", "interstitialClick", "", false);
            }
        }).request(activity);

        // The result arrives through onAdLoaded; this method has no -1 path.
        return 0;
    }
}
