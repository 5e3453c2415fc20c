/*
 * Wraps the AdColony SDK in static state that covers one rewarded video flow and two interstitial
 * zones, checkin and click. initAdColony must run first: it picks the rewarded zone from the
 * locale and configures the SDK with the device ID as user ID. showRewardedVideo either shows a
 * cached rewarded ad, or shows a loading dialog and shows the ad once the fill arrives.
 * requestInterstitial and showInterstitial keep filled interstitials in per-zone slots through
 * getAdForZone and setAdForZone, and report load, open, click and close events to AdNetworkManager
 * under an event name derived from the zone.
 */
package com.vellenia.bc.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.util.Utils;

import java.util.Locale;

public class AdColonyAdNetwork {
    /**
     * Rewarded zone chosen by getZoneId in initAdColony; both request calls in showRewardedVideo
     * use it.
     */
    private static String zoneId;
    /**
     * Filled rewarded ad waiting to be shown; it is cleared as soon as it is shown, so one ad is
     * shown once.
     */
    private static AdColonyInterstitial rewardedAd;
    /**
     * Slot for the checkin zone; it is read and written only through getAdForZone and
     * setAdForZone.
     */
    private static AdColonyInterstitial checkinAd;
    /**
     * Slot for the click zone, handled the same way as checkinAd.
     */
    private static AdColonyInterstitial clickAd;
    /**
     * Set when the user asked for a video and none was cached, so the fill callback shows it at
     * once; cleared after a show or on no fill.
     */
    private static boolean showRewardWhenReady;
    /**
     * Non-null while a user-started rewarded request is pending; showRewardedVideo also uses it to
     * avoid sending a second request.
     */
    private static android.support.v7.app.AlertDialog loadingDialog;

    /**
     * Must run before showRewardedVideo, which passes zoneId to AdColony.requestInterstitial; until
     * then zoneId is null.
     */
    public static void initAdColony(Activity activity) {

        // The zone is resolved before configure because configure also receives it.
        zoneId = getZoneId();
        String userId = AppSession.getInstance().getDevice().getDeviceId();

        AdColonyAppOptions options = new AdColonyAppOptions().setUserID(userId);
        options.setRequestedAdOrientation(0);

        AdColony.configure(activity, options, "YOUR_ADCOLONY_APP_ID", zoneId,
                "YOUR_ADCOLONY_CLICK_ZONE",
                "YOUR_ADCOLONY_CHECKIN_ZONE");
    }

    public static void showRewardedVideo(final Activity activity){
        // A new listener is built on each call and captures this activity; both request paths
        // below pass it.
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Log.d("moneycube", "showAdcolonyRewardedVideo onRequestFilled");
                rewardedAd = ad;
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // rewardedAd is now set, so the re-entrant call takes the show branch, shows this
                // ad and requests the next one as a preload.
                if(showRewardWhenReady){
                    showRewardedVideo(activity);
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                Log.d("moneycube", "showAdcolonyRewardedVideo onRequestNotFilled: " + adColonyZone.getZoneID());
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Only a user-initiated wait gets the toast; a background preload that is not
                // filled stays silent.
                if(showRewardWhenReady){
                    Toast.makeText(activity, R.string.no_video, Toast.LENGTH_SHORT).show();
                    showRewardWhenReady = false;
                }
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                Log.d("moneycube", "showAdcolonyRewardedVideo onClosed");
                // After the video closes, AdNetworkManager is asked to refresh the user's info.
                AdNetworkManager.scheduleUserInfoRefresh();
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                Log.d("moneycube", "showAdcolonyRewardedVideo onClicked");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("moneycube", "showAdcolonyRewardedVideo onOpened");
            }
        };

        // Example: the first tap with nothing cached opens the dialog, sets the flag and requests;
        // a second tap while the dialog is up does nothing, because loadingDialog is non-null.
        if(rewardedAd == null){
            if(loadingDialog == null){
                loadingDialog = Utils.showLoadingDialog(activity);
                showRewardWhenReady = true;
                AdColony.requestInterstitial(zoneId, listener);
            }
        }else{
            // Shows the ad, drops the reference and clears the flag so the preload fill that
            // follows is stored but not shown, then requests the next ad.
            rewardedAd.show();
            rewardedAd = null;
            showRewardWhenReady = false;
            AdColony.requestInterstitial(zoneId, listener);
        }
    }

    private static String getZoneId(){
        // Devices whose default locale country is US get the US rewarded zone; every other country
        // gets the general zone.
        return Locale.getDefault().getCountry().toLowerCase().equals("us") ? "YOUR_ADCOLONY_REWARDED_ZONE_US" : "YOUR_ADCOLONY_REWARDED_ZONE";
    }

    public static void showInterstitial(String zoneId) {
        // Only the checkin and click zones have slots; any other zone gets null, and nothing is
        // shown.
        AdColonyInterstitial ad = getAdForZone(zoneId);
        if(ad != null){
            ad.show();
            // Emptying the slot makes the next requestInterstitial for this zone send a new
            // request instead of returning 1.
            setAdForZone(zoneId, null);
        }
    }

    /**
     * Returns 1 when a cached entry exists and has not expired, -1 when AdColony.requestInterstitial
     * returns false, and 0 once a request is issued. The outcome then arrives through
     * AdNetworkManager.onAdLoaded.
     */
    public static int requestInterstitial(final String zoneId){

        AdColonyInterstitial ad = getAdForZone(zoneId);
        // An expired cached ad falls through to a new request, and its slot is overwritten when
        // the new fill arrives.
        if(ad != null && !ad.isExpired()){
            return 1;
        }

        if(!AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Log.d("moneycube", "adcolony requestInterstitial onRequestFilled: " + ad.getZoneID());
                // Stored under ad.getZoneID() rather than the captured zoneId, so the slot comes
                // from what the callback reports.
                setAdForZone(ad.getZoneID(), ad);
                AdNetworkManager.onAdLoaded("adcolony", getEventName(ad.getZoneID()), ad.getZoneID(), true);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                Log.d("moneycube", "adcolony requestInterstitial onRequestNotFilled: " + adColonyZone.getZoneID() + " isValid: " + adColonyZone.isValid());
                AdNetworkManager.onAdLoaded("adcolony", getEventName(adColonyZone.getZoneID()), adColonyZone.getZoneID(), false);
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                Log.d("moneycube", "adcolony requestInterstitial onClosed");
                AdNetworkManager.onInterstitialClosed("adcolony", getEventName(ad.getZoneID()));
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                Log.d("moneycube", "adcolony requestInterstitial onclicked");
                AdNetworkManager.onInterstitialClicked("adcolony", getEventName(ad.getZoneID()));
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("moneycube", "adcolony requestInterstitial onOpened");
                AdNetworkManager.onInterstitialDisplayed("adcolony", getEventName(ad.getZoneID()));
            }

            @Override
            public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
                Log.d("moneycube", "adcolony requestInterstitial onIAPEvent");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                Log.d("moneycube", "adcolony requestInterstitial onExpiring");
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                Log.d("moneycube", "adcolony requestInterstitial onLeftApplication");
            }
        })){
            // A synchronous rejection; the caller gets -1 here instead of a later onAdLoaded.
            return -1;
        }

        return 0;
    }

    private static AdColonyInterstitial getAdForZone(String zoneId){
        // A String switch throws NullPointerException for a null zoneId.
        switch (zoneId){
            case "YOUR_ADCOLONY_CHECKIN_ZONE": return checkinAd;
            case "YOUR_ADCOLONY_CLICK_ZONE": return clickAd;
            default: return null;
        }
    }

    /**
     * Zones other than checkin and click are ignored, so their fills are reported but not cached.
     */
    private static void setAdForZone(String zoneId, AdColonyInterstitial ad){
        switch (zoneId){
            case "YOUR_ADCOLONY_CHECKIN_ZONE": checkinAd = ad; break;
            case "YOUR_ADCOLONY_CLICK_ZONE": clickAd = ad; break;
        }
    }

    /**
     * False comes back both for an unexpired ad and for an empty slot, so false does not mean an
     * ad is ready.
     */
    public static boolean isInterstitialExpired(String zoneId) {
        AdColonyInterstitial ad = getAdForZone(zoneId);
        if(ad != null){
            return ad.isExpired();
        }
        return false;
    }

    /**
     * Any zone other than the two interstitial zones, including the rewarded zone, maps to
     * "rewardedVideo".
     */
    private static String getEventName(String zoneId){
        switch (zoneId){
            case "YOUR_ADCOLONY_CHECKIN_ZONE": return "interstitialCheckin";
            case "YOUR_ADCOLONY_CLICK_ZONE": return "interstitialClick";
            default: return "rewardedVideo";
        }
    }

}
