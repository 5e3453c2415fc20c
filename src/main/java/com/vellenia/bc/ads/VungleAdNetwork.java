/*
 * Wraps the Vungle SDK's static API for two placements: a rewarded video the user asks for, and an
 * interstitial used around clicks. The rewarded path loads on demand behind a loading dialog and,
 * when a video ends, asks AdNetworkManager to refresh the user. The interstitial is polled through
 * getInterstitialStatus, played with showInterstitial, and reports load results and display, click
 * and close events back to AdNetworkManager. All state is static: the interstitialLoading flag and
 * the loadingDialog reference.
 */
package com.vellenia.bc.ads;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.util.Utils;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

/**
 * Static holder for the rewarded placement and the click interstitial placement. setup must run
 * first; until the library reports it initialized, getInterstitialStatus returns -1.
 */
public class VungleAdNetwork extends TestModeFlags {

    /**
     * True from the start of an interstitial load until its callback fires; it keeps repeated
     * status polls from starting more loads.
     */
    private static boolean interstitialLoading;
    /**
     * Non-null only while a rewarded load started by showRewardedAd is pending; it doubles as the
     * in-flight flag for that load.
     */
    private static AlertDialog loadingDialog;

    public static void setup(Activity activity) {
        // The same device id that NetworkManager sends with every backend request is given to the
        // SDK as the user id.
        String userId = AppSession.getInstance().getDevice().getDeviceId();
        Vungle.setUserId(userId);

        // Init is asynchronous and its callbacks only log; readiness is checked later with
        // Vungle.isInitialized in getInterstitialStatus.
        Vungle.init("YOUR_VUNGLE_APP_ID", activity, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d("moneycube", "VungleAdNetwork onSuccess");
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d("moneycube", "VungleAdNetwork init onError: " + throwable.getMessage());
            }
        });
    }

    /**
     * Plays a loaded rewarded ad at once; otherwise shows a loading dialog and plays the ad when
     * the load ends. A dialog already showing means a load is in flight, so a second tap adds none.
     */
    public static void showRewardedAd(final Activity activity) {
        if (Vungle.canPlayAd("YOUR_VUNGLE_REWARDED_PLACEMENT_ID")) {
            playRewardedAd();
        } else if (loadingDialog == null) {
            loadingDialog = Utils.showLoadingDialog(activity);
            Vungle.loadAd("YOUR_VUNGLE_REWARDED_PLACEMENT_ID", new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    Log.d("moneycube", "VungleAdNetwork showRewardedAd onAdLoad");
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    playRewardedAd();
                }

                @Override
                public void onError(String placementId, Throwable throwable) {
                    Log.d("moneycube", "VungleAdNetwork showRewardedAd onError: " + throwable.getMessage());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Both load callbacks clear the dialog reference, so after a failure the next
                    // tap starts a fresh load instead of being ignored.
                    Toast.makeText(activity, R.string.no_video, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static void playRewardedAd() {
        Vungle.playAd("YOUR_VUNGLE_REWARDED_PLACEMENT_ID", new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                Log.d("moneycube", "VungleAdNetwork showRewardedAd onAdStart");
            }

            @Override
            public void onAdClick(String placementId) {
                Log.d("moneycube", "VungleAdNetwork showRewardedAd onAdClick");
            }

            @Override
            public void onAdEnd(String placementId) {
                Log.d("moneycube", "VungleAdNetwork showRewardedAd onAdEnd");
                // onAdEnd is the only rewarded event that acts: it schedules a user refresh
                // through AdNetworkManager so the changed points can be fetched again.
                AdNetworkManager.scheduleUserInfoRefresh();
            }
        });
    }

    /**
     * Returns 1 when the interstitial can play, -1 before the library is initialized, and 0 once a
     * load is started or already running. The outcome then arrives through
     * AdNetworkManager.onAdLoaded.
     */
    public static int getInterstitialStatus() {
        if (!Vungle.isInitialized()) {
            return -1;
        }

        if (Vungle.canPlayAd("YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID")) {
            return 1;
        }

        // For example, a first poll with nothing loaded starts a load and returns 0. A poll while
        // that load runs also returns 0 without a second load. After onAdLoad, canPlayAd makes the
        // next poll return 1.
        if (!interstitialLoading) {
            interstitialLoading = true;
            Vungle.loadAd("YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID", new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    Log.d("moneycube", "VungleAdNetwork interstitial onAdLoad");
                    interstitialLoading = false;
                    AdNetworkManager.onAdLoaded("vungle", "interstitialClick", "YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID", true);
                }

                @Override
                public void onError(String placementId, Throwable throwable) {
                    Log.d("moneycube", "VungleAdNetwork interstitial onError: " + throwable.getMessage());
                    // The flag is cleared before the failure is reported, so a poll made while
                    // handling the failure can start a new load.
                    interstitialLoading = false;
                    AdNetworkManager.onAdLoaded("vungle", "interstitialClick", "YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID", false);
                }
            });
        }

        return 0;
    }

    public static void showInterstitial() {
        // With nothing playable the call does nothing, and AdNetworkManager gets no display, click
        // or close event.
        if (!Vungle.canPlayAd("YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID")) {
            return;
        }

        Vungle.playAd("YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID", new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                Log.d("moneycube", "VungleAdNetwork interstitial onAdStart");
                // Display is reported when the ad starts and close when it ends, each tagged with
                // the fixed network and slot names that onAdLoaded also uses.
                AdNetworkManager.onInterstitialDisplayed("vungle", "interstitialClick");
            }

            @Override
            public void onAdClick(String placementId) {
                Log.d("moneycube", "VungleAdNetwork interstitial onAdClick");
                AdNetworkManager.onInterstitialClicked("vungle", "interstitialClick");
            }

            @Override
            public void onAdEnd(String placementId) {
                Log.d("moneycube", "VungleAdNetwork interstitial onAdEnd");
                AdNetworkManager.onInterstitialClosed("vungle", "interstitialClick");
            }
        });
    }

    /**
     * Only asked about an interstitial already reported loaded, so one that can no longer play has
     * expired.
     */
    public static boolean isInterstitialExpired() {
        return !Vungle.canPlayAd("YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID");
    }
}
