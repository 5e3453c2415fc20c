/*
 * Wraps Facebook Audience Network ads in static state: a click interstitial, a checkin
 * interstitial and a native banner, all built with the activity given to init. init must run
 * first, because it stores the activity, creates the Timer used for load timeouts and builds the
 * three ads. Each interstitial request sets a loading flag, schedules a timeout task and starts
 * the load. Whichever comes first, the SDK load callback or the timeout, clears the flag, and for
 * the click interstitial it also reports the outcome to AdNetworkManager. destroyAds tears down
 * the interstitials, the pending tasks and the timer.
 */
package com.vellenia.bc.ads;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.Timer;
import java.util.TimerTask;

public class FacebookAdNetwork extends TestModeFlags {

    /**
     * Click interstitial; loadClickInterstitial replaces it, and the timeout or destroyAds sets it
     * to null.
     */
    private static InterstitialAd interstitialAd;
    private static InterstitialAd checkinAd;
    /**
     * Kept so that a recreated checkinAd receives the same callbacks.
     */
    private static InterstitialAdListener checkinListener;
    private static NativeBannerAd nativeBannerAd;
    private static Activity activity;
    /**
     * The load timeout for both interstitials, 31000 ms, which is 31 seconds.
     */
    private static int timeoutMs = 31000;
    /**
     * One background thread serves both timeouts. destroyAds nulls it together with both ads, and
     * both request methods return before scheduling when their ad is null.
     */
    private static Timer timer;
    /**
     * Guards against overlapping click loads; the load callback, the error callback, the timeout
     * or destroyAds clears it.
     */
    private static boolean interstitialLoading;
    /**
     * The same guard for the checkin interstitial.
     */
    private static boolean checkinLoading;
    private static TimerTask interstitialTimeoutTask;
    private static TimerTask checkinTimeoutTask;
    /**
     * True from show or display until dismissal.
     */
    private static boolean interstitialShown;
    private static boolean checkinShown;

    public static void init(Activity a){
        activity = a;
        timer = new Timer();
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        // Creates the click interstitial without loading it; the load starts only in
        // requestInterstitial.
        loadClickInterstitial();

        // The checkin ad and its listener are built once here; requestCheckinInterstitial starts
        // the load.
        checkinAd = new InterstitialAd(a, "YOUR_FACEBOOK_CHECKIN_PLACEMENT_ID");
        checkinAd.setAdListener(checkinListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork mInterstitialCheckin ad displayed.");
                AdNetworkManager.onInterstitialDisplayed("facebook", "interstitialCheckin");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork mInterstitialCheckin ad dismissed.");
                AdNetworkManager.onInterstitialClosed("facebook", "interstitialCheckin");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("moneycube", "FacebookAdNetwork mInterstitialCheckin ad failed to load: " + adError.getErrorMessage());
                // Checkin load results only clear the flag and the timeout; unlike the click ad,
                // nothing is reported to AdNetworkManager.
                checkinLoading = false;
                if(checkinTimeoutTask != null){
                    checkinTimeoutTask.cancel();
                    checkinTimeoutTask = null;
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork mInterstitialCheckin ad is loaded and ready to be displayed!");
                checkinLoading = false;
                if(checkinTimeoutTask != null){
                    checkinTimeoutTask.cancel();
                    checkinTimeoutTask = null;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork mInterstitialCheckin ad clicked!");
                AdNetworkManager.onInterstitialClicked("facebook", "interstitialCheckin");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork mInterstitialCheckin ad impression logged!");
            }
        });

        loadNativeBanner();
    }

    /**
     * Builds a new InterstitialAd with a new listener on every call and replaces the previous
     * reference.
     */
    private static void loadClickInterstitial(){
        interstitialAd = new InterstitialAd(activity, "YOUR_FACEBOOK_CLICK_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork Interstitial ad displayed.");
                interstitialShown = true;
                AdNetworkManager.onInterstitialDisplayed("facebook", "interstitialClick");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork Interstitial ad dismissed.");
                AdNetworkManager.onInterstitialClosed("facebook", "interstitialClick");
                interstitialShown = false;
                // The dismissed ad is destroyed here; requestInterstitial builds a new one through
                // loadClickInterstitial before loading again.
                ad.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("moneycube", "FacebookAdNetwork Interstitial ad failed to load: " + adError.getErrorMessage());
                interstitialLoading = false;
                if(interstitialTimeoutTask != null){
                    interstitialTimeoutTask.cancel();
                    interstitialTimeoutTask = null;
                }
                // Reports the failure the same way the timeout does, with the placement ID and
                // false.
                AdNetworkManager.onAdLoaded("facebook", "interstitialClick", "YOUR_FACEBOOK_CLICK_PLACEMENT_ID", false);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork Interstitial ad is loaded and ready to be displayed!");
                interstitialLoading = false;
                if(interstitialTimeoutTask != null){
                    interstitialTimeoutTask.cancel();
                    interstitialTimeoutTask = null;
                }
                AdNetworkManager.onAdLoaded("facebook", "interstitialClick", "YOUR_FACEBOOK_CLICK_PLACEMENT_ID", true);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork Interstitial ad clicked!");
                AdNetworkManager.onInterstitialClicked("facebook", "interstitialClick");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork Interstitial ad impression logged!");
            }
        });
    }

    public static void destroyAds(){

        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if(checkinAd != null){
            checkinAd.destroy();
            checkinAd = null;
        }

        if(interstitialTimeoutTask != null){
            interstitialTimeoutTask.cancel();
            interstitialTimeoutTask = null;
        }
        if(checkinTimeoutTask != null){
            checkinTimeoutTask.cancel();
            checkinTimeoutTask = null;
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // A load cut short here never calls back, so its flag is cleared for the next init to load.
        interstitialLoading = false;
        checkinLoading = false;

    }

    public static int requestInterstitial() {
        // Returns -1 before init, and after a timeout or destroyAds has nulled the ad.
        if(interstitialAd == null){
            return -1;
        }

        // A loaded, valid ad means ready (1); a loaded but invalidated ad is destroyed and
        // reloaded below.
        if (interstitialAd.isAdLoaded()) {
            if(!interstitialAd.isAdInvalidated()){
                return 1;
            }else{
                interstitialAd.destroy();
            }
        }

        // While a load is in flight, the method returns 0 without a second load, and the pending
        // callback or timeout reports the outcome.
        if(!interstitialLoading){
            loadClickInterstitial();
            interstitialLoading = true;

            // Cancels the earlier task, which would otherwise also fire while this new load is
            // pending.
            if(interstitialTimeoutTask != null){
                interstitialTimeoutTask.cancel();
            }

            interstitialTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // Fires on the Timer's thread after timeoutMs and acts on the main thread,
                    // where the ad is requested and shown. Nulling the ad makes
                    // requestInterstitial return -1 until init runs again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checks the flag so that a timeout racing a load callback that
                            // already cleared it does nothing.
                            if(interstitialLoading){
                                if(interstitialAd != null){
                                    interstitialAd.destroy();
                                    interstitialAd = null;
                                }
                                interstitialLoading = false;

                                // The timeout is reported to the manager as a failed load, just
                                // like onError.
                                AdNetworkManager.onAdLoaded("facebook", "interstitialClick", "YOUR_FACEBOOK_CLICK_PLACEMENT_ID", false);
                            }
                        }
                    });
                }
            };
            timer.schedule(interstitialTimeoutTask, timeoutMs);

            // The load starts only after the timeout is armed.
            interstitialAd.loadAd();
        }

        return 0;
    }

    public static void showInterstitial() {
        // Returns quietly when nothing is loaded, so callers first need 1 from
        // requestInterstitial.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }

        // Show the ad
        interstitialAd.show();
        interstitialShown = true;
    }

    public static boolean isInterstitialInvalidated() {
        // True only for an ad that is loaded and has since been invalidated; false when the ad is
        // null or not loaded.
        return interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.isAdInvalidated();
    }

    public static void requestCheckinInterstitial() {
        // Returns early before init, or once the checkin timeout or destroyAds has nulled the ad.
        if(checkinAd == null){
            return;
        }

        // A request while a checkin load is in flight does nothing.
        if(!checkinLoading){

            // An ad already loaded and valid needs no reload; only an expired one is destroyed and
            // replaced by a fresh one with the same listener, since a destroyed ad cannot load.
            if (checkinAd.isAdLoaded()) {
                if(!checkinAd.isAdInvalidated()){
                    return;
                }else{
                    checkinAd.destroy();
                    checkinAd = new InterstitialAd(activity, "YOUR_FACEBOOK_CHECKIN_PLACEMENT_ID");
                    checkinAd.setAdListener(checkinListener);
                }
            }


            checkinLoading = true;

            if(checkinTimeoutTask != null){
                checkinTimeoutTask.cancel();
            }

            checkinTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // Acts on the main thread, as the click timeout does. Nulling checkinAd makes
                    // later checkin requests and shows return early until init runs again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(checkinLoading){
                                if(checkinAd != null){
                                    checkinAd.destroy();
                                    checkinAd = null;
                                }
                                checkinLoading = false;
                            }
                        }
                    });
                }
            };
            // The checkin timeout shares the timer and the 31-second limit with the click ad.
            timer.schedule(checkinTimeoutTask, timeoutMs);

            checkinAd.loadAd();
        }

    }

    public static void showCheckinInterstitial() {
        // Returns quietly unless the checkin ad is loaded.
        if (checkinAd == null || !checkinAd.isAdLoaded()) {
            return;
        }

        // Show the ad
        checkinAd.show();
    }

    /**
     * Null before init; loadNativeBanner replaces the instance each time it runs.
     */
    public static NativeBannerAd getNativeBannerAd() {
        return nativeBannerAd;
    }

    public static void refreshNativeBanner(){
        // Reloads only an existing banner that has been invalidated; a null banner is not loaded
        // here.
        if(nativeBannerAd != null && nativeBannerAd.isAdInvalidated()){
            loadNativeBanner();
        }
    }

    public static void loadNativeBanner() {
        // The banner listener only logs, so no load outcome reaches AdNetworkManager.
        nativeBannerAd = new NativeBannerAd(activity, "YOUR_FACEBOOK_NATIVE_BANNER_PLACEMENT_ID");
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork NativeBanner ad media downloaded.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("moneycube", "FacebookAdNetwork NativeBanner ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork NativeBanner ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork NativeBanner ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("moneycube", "FacebookAdNetwork NativeBanner ad impression logged!");
            }
        });
        nativeBannerAd.loadAd();
    }
}
