/*
 * Keeps one MoPub interstitial and a weak reference to the activity. init starts the SDK and
 * creates the interstitial without loading it. requestInterstitial returns 1 when the ad is ready;
 * otherwise it builds a new interstitial and loads it, and the listener reports load, display,
 * click and dismissal to AdNetworkManager. The lifecycle methods forward to MoPub with the stored
 * activity.
 */
package com.vellenia.bc.ads;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.ref.WeakReference;

public class MopubAdNetwork extends TestModeFlags {

    /**
     * A weak reference, so this static field does not keep the activity alive; get() can return
     * null once it is collected.
     */
    private static WeakReference<Activity> activityRef;
    private static MoPubInterstitial interstitial;
    private static boolean interstitialShown;
    /**
     * Set before a load and cleared by the loaded or failed callback; it prevents a second load
     * while one is pending.
     */
    private static boolean interstitialLoading;

    public static void init(Activity activity){
        activityRef = new WeakReference<>(activity);

        // Initialize the MoPub SDK
        SdkConfiguration sdkConfiguration =
                new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")
                        .build();
        MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.d("moneycube", "MopubAdNetwork onInitializationFinished");
            }
        });

        // The interstitial is created here; the first load happens in requestInterstitial.
        loadInterstitial();
    }

    public static void loadInterstitial(){
        // Each call replaces the previous interstitial reference with a new instance.
        interstitial = new MoPubInterstitial(activityRef.get(), "YOUR_MOPUB_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.d("moneycube", "MopubAdNetwork onInterstitialLoaded");
                interstitialLoading = false;
                AdNetworkManager.onAdLoaded("mopub", "interstitialClick", "YOUR_MOPUB_AD_UNIT_ID", true);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.d("moneycube", "MopubAdNetwork onInterstitialFailed");
                interstitialLoading = false;
                AdNetworkManager.onAdLoaded("mopub", "interstitialClick", "YOUR_MOPUB_AD_UNIT_ID", false);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Log.d("moneycube", "MopubAdNetwork onInterstitialShown");
                interstitialShown = true;
                AdNetworkManager.onInterstitialDisplayed("mopub", "interstitialClick");
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Log.d("moneycube", "MopubAdNetwork onInterstitialClicked");
                AdNetworkManager.onInterstitialClicked("mopub", "interstitialClick");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Log.d("moneycube", "MopubAdNetwork onInterstitialDismissed");
                AdNetworkManager.onInterstitialClosed("mopub", "interstitialClick");
                interstitialShown = false;
                // The dismissed interstitial is destroyed; the next requestInterstitial replaces
                // it through loadInterstitial.
                interstitial.destroy();
            }
        });
    }

    public static void onDestroy(){
        // The lifecycle forwarders all pass the activity stored by init.
        MoPub.onDestroy(activityRef.get());
    }

    public static void onResume(){
        MoPub.onResume(activityRef.get());
    }

    public static void onStop(){
        MoPub.onStop(activityRef.get());
    }

    public static int requestInterstitial(){
        // Ready returns 1; while a load is pending it returns 0 with no new load; otherwise it
        // sets the flag, builds a new instance and loads it.
        if(interstitial.isReady()){
            return 1;
        }else if(!interstitialLoading){
            interstitialLoading = true;
            loadInterstitial();
            interstitial.load();
        }
        return 0;
    }

    public static void showInterstitial(){
        // Shows only a ready interstitial; otherwise the call does nothing.
        if(interstitial.isReady()){
            interstitial.show();
            interstitialShown = true;
        }
    }
}
