package com.vellenia.bc.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vellenia.bc.data.AppSession;
import com.fyber.a_2;
import com.fyber.ads.b_2;
import com.fyber.h.c_2;
import com.fyber.h.d;
import com.fyber.h.e;
import com.fyber.h.f;

/**
 * Holds at most one offer Intent, fetched by requestInterstitial and consumed by
 * showPendingOfferwall.
 */
public class FyberAdNetwork extends TestModeFlags {

    private static Intent pendingIntent;

    /**
     * The user id comes from the device session, so AppSession must be set up before this runs.
     */
    public static void init(Activity activity){

        String userId = AppSession.getInstance().getDevice().getDeviceId();

        a_2.a("YOUR_FYBER_APP_ID", activity)
                .a(userId)
                .b("YOUR_FYBER_SECURITY_TOKEN").b();
    }

    /**
     * Opens the returned Intent as soon as it arrives instead of caching it.
     */
    public static void showOfferwall(final Activity activity){
        d.a(new e() {
            @Override
            public void a(Intent result) {
                activity.startActivity(result);
                Log.d("moneycube", "FyberAdNetwork - showOfferwall - Offers are available");
            }

            @Override
            public void a(b_2 error) {
                Log.d("moneycube", "FyberAdNetwork - showOfferwall - No ad available");
            }

            @Override
            public void a(f requestError) {
                Log.d("moneycube", "FyberAdNetwork - showOfferwall - Something went wrong with the request: " + requestError.a());
            }
        }).a(activity);
    }

    /**
     * Each cached Intent is started once and then dropped, so a second call does nothing until a
     * new request fills it.
     */
    public static void showPendingOfferwall(Activity activity){
        if(pendingIntent != null){
            activity.startActivity(pendingIntent);
            pendingIntent = null;
        }
    }

    /**
     * A cached offer Intent does not expire.
     */
    public static boolean isInterstitialExpired(){
        return false;
    }

    /**
     * Returns 1 while an Intent is cached; otherwise it starts a request and returns 0. The result
     * arrives through AdNetworkManager.onAdLoaded with an empty placement id.
     */
    public static int requestInterstitial(final Activity activity){

        if(pendingIntent != null){
            return 1;
        }

        c_2.a(new e() {
            @Override
            public void a(Intent result) {
                Log.d("moneycube", "FyberAdNetwork - requestInterstitial - Offers are available");
                pendingIntent = result;
                AdNetworkManager.onAdLoaded("fyber", "interstitialClick", "", true);
            }

            @Override
            public void a(b_2 error) {
                Log.d("moneycube", "FyberAdNetwork - requestInterstitial - No ad available");
                AdNetworkManager.onAdLoaded("fyber", "interstitialClick", "", false);
            }

            @Override
            public void a(f requestError) {
                Log.d("moneycube", " FyberAdNetwork - requestInterstitial - Something went wrong with the request: " + requestError.a());
                AdNetworkManager.onAdLoaded("fyber", "interstitialClick", "", false);
            }
        }).a(activity);

        return 0;
    }
}
