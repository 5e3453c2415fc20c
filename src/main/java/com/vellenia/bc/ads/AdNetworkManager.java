/*
 * Static coordinator for several ad SDKs: it initializes them, limits rewarded video and offerwall
 * shows per network, and runs the click-interstitial pipeline. start must run first, because it
 * sets the activity and the shared Timer that every delayed task uses. initNetworks must run
 * before any click-ad method, since those read networkIds and adDataByNetwork. Click ads are
 * loaded one network at a time by a repeating timer task that hops to the UI thread, and results
 * come back through onAdLoaded. Up to two ready networks are cached in loadedClickAds, and
 * showClickAd takes the oldest and restarts loading; check-in interstitials are loaded and shown
 * separately, with a random roll deciding whether clicking one pays.
 */
package com.vellenia.bc.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.vellenia.bc.MyApplication;
import com.vellenia.bc.R;
import com.vellenia.bc.activity.MainActivity;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.network.NetworkManager;
import com.vellenia.bc.network.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdNetworkManager
{
    public static final String[] videoAdNetworks = {"adcolony", "vungle"};
    public static final String[] offerwallNetworks = {"fyber"};
    /**
     * Whitelist for initNetworks: a configured continuous-ad id is used for click ads only if it
     * appears here.
     */
    public static final String[] clickAdNetworks = {"adcolony", "vungle", "facebook", "unity", "mopub", "fyber"};

    private static boolean started = false;
    private static int  checkinDelayMs = 3000;
    private static Timer timer;
    private static boolean initialized = false;
    private static int lastNetworkIndex = -1;
    /**
     * Networks with a ready click interstitial, oldest first; the code keeps at most two entries,
     * and showClickAd always takes index 0.
     */
    private static ArrayList<String > loadedClickAds = new ArrayList<String>();
    /**
     * Set when a click interstitial is displayed and cleared one second after it closes.
     */
    private static boolean clickAdInProgress;
    private static boolean clickRewardOffered;
    private static String lastShownAd = "";

    /**
     * Working queue of the current load cycle, in show-priority order; clickAdIndex points at the
     * entry being requested and starts at -1 before the first tick.
     */
    private static ArrayList<String> clickAdsToLoad;
    // Load state per network: -1 pending, 0 failed, 1 loaded
    private static HashMap<String, Integer> loadStatus;
    /**
     * Network whose request is in flight, or the empty literal between requests and after a
     * cancel.
     */
    private static String currentLoadingNetwork = "";
    /**
     * Repeating tick of the active load cycle, set when a cycle starts and nulled only by
     * cancelClickAdTasks; isClickAdLoading reports it, and loadClickAd refuses to start a second
     * cycle while it is set.
     */
    private static TimerTask loadTask;
    /**
     * One-shot task that marks the in-flight network as failed if no result arrives within
     * timeoutMs.
     */
    private static TimerTask timeoutTask;
    private static int clickAdIndex;
    /**
     * A pending request is given up after 30000 ms; the load tick starts after 1000 ms and then
     * repeats every retryIntervalMs (500 ms).
     */
    private static int timeoutMs = 30000;
    private static int retryIntervalMs = 500;
    /**
     * Activity passed to start, used to post work to the UI thread and cast to MainActivity when
     * click-ad results are reported.
     */
    private static Activity currentActivity;
    /**
     * One AdPlacement per usable click network, keyed by network id and built by initNetworks.
     */
    private static Map<String, AdPlacement> adDataByNetwork;
    /**
     * Usable click networks in configured order; onAdLoaded ignores click results from any network
     * not listed here.
     */
    private static ArrayList<String> networkIds;
    /**
     * Orders network ids by ascending AdPlacement wait time; built by initNetworks.
     */
    private static Comparator<String> showPriorityComparator;

    private static com.google.android.gms.ads.formats.NativeContentAd nativeContentAd;
    private static com.google.android.gms.ads.formats.NativeAppInstallAd nativeAppInstallAd;

    /**
     * Must be called before any method that schedules work, since the Timer and currentActivity
     * are only set here; it also initializes every SDK with the given activity.
     */
    public static void start(Activity activity)
    {
        initialized = true;
        currentActivity = activity;
        timer = new Timer();

        FyberAdNetwork.init(activity);
        AdColonyAdNetwork.initAdColony(activity);
        VungleAdNetwork.setup(activity);
        FacebookAdNetwork.init(activity);
        UnityAdNetwork.init(activity);
        MopubAdNetwork.init(activity);
    }

    public static void checkState() {
        boolean state = initialized;
    }

    /**
     * These lifecycle forwards act only between start and destroy; destroy clears initialized, so
     * a repeated destroy and later onStop or onResume calls do nothing.
     */
    public static void onStop() {
        if (initialized) {
            MopubAdNetwork.onStop();
        }
    }

    public static void destroy()
    {
        if (initialized)
        {
            initialized = false;
            FacebookAdNetwork.destroyAds();
            MopubAdNetwork.onDestroy();
        }
    }

    public static void onResume()
    {
        if (initialized)
        {
            MopubAdNetwork.onResume();
        }
    }

    /**
     * Shows an offerwall unless the user's app counter for that network has reached the configured
     * maximum; with a maximum of 5 and a counter of 5 it shows the no_app_offers toast and
     * returns. Only fyber opens an offerwall here, and unknown names are just logged.
     */
    public static void showOfferwall(String adNetwork, Activity activity)
    {
        int appLimitMax = AppSession.getInstance().getConfig().getOfferNum(adNetwork, "app");
        int appPlayCount = AppSession.getInstance().getUser().getCounter(adNetwork, "app");

        if (appPlayCount >= appLimitMax) {
            Toast.makeText(activity, R.string.no_app_offers, Toast.LENGTH_LONG).show();
            return;
        }

        switch(adNetwork)
        {
        case "fyber":
            FyberAdNetwork.showOfferwall(activity);
            break;
        case "trialpay":
            reserved();
            break;
        default:
            Log.d("moneycube", "AdNetworkManager showOfferwall: adNetwork error.");
        }
    }

    /**
     * Same limit check for rewarded video, using the video counter and limit; only adcolony and
     * vungle play, and any other name is logged.
     */
    public static void showVideo(String adNetwork, Activity activity)
    {
        int videoLimitMax = AppSession.getInstance().getConfig().getOfferNum(adNetwork, "video");
        int videoPlayCount = AppSession.getInstance().getUser().getCounter(adNetwork, "video");

        if (videoPlayCount >= videoLimitMax) {
            Toast.makeText(activity, R.string.no_video, Toast.LENGTH_LONG).show();
            return;
        }

        switch(adNetwork)
        {
            case "adcolony": AdColonyAdNetwork.showRewardedVideo(activity);  break;
            case "vungle" :  VungleAdNetwork.showRewardedAd(activity); break;
            default:  Log.d("moneycube", "AdNetworkManager showOfferwall: adNetwork error."); break;
        }
    }

    public static com.google.android.gms.ads.formats.NativeContentAd getNativeContentAd() {
        return nativeContentAd;
    }

    public static com.google.android.gms.ads.formats.NativeAppInstallAd getNativeAppInstallAd() {
        return nativeAppInstallAd;
    }

    /**
     * Rebuilds the click-ad tables from the configured continuous-ad list, keeping config order
     * and dropping ids not in clickAdNetworks; a config of [mopub, foo, vungle] gives networkIds
     * [mopub, vungle]. A repeated id is listed twice but maps to the AdPlacement made last.
     */
    public static void initNetworks() {
        networkIds = new ArrayList<String>();
        adDataByNetwork = new HashMap<String, AdPlacement>();
        String[] adNetworkIds = AppSession.getInstance().getConfig().getContinuousAds();
        List clickAdList = Arrays.asList(clickAdNetworks);
        String id;

        for (int i = 0; i < adNetworkIds.length; i++) {
            id = adNetworkIds[i];
            if (clickAdList.contains(id))
            {
                networkIds.add(id);
                AdPlacement ad = new AdPlacement(id);
                adDataByNetwork.put(id, ad);
            }
        }

        // Every id the comparator sees is looked up in adDataByNetwork and dereferenced, so each
        // must be a key of that map.
        showPriorityComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareNetworks((String) o1, (String) o2);
            }

            public int compareNetworks(String network1, String network2) {
                AdPlacement ad1 = adDataByNetwork.get(network1);
                AdPlacement ad2 = adDataByNetwork.get(network2);

                if (ad1.getWaitTime() < ad2.getWaitTime())
                    return -1;
                else if (ad1.getWaitTime() > ad2.getWaitTime())
                    return 1;
                return 0;
            }
        };
    }

    /**
     * Returns the AdPlacement of the first id, in the given order, whose wait time is not 50, or
     * null if there is none or the list is empty; every id must be a key of adDataByNetwork.
     */
    public static AdPlacement getNextClickAd(ArrayList<String> adNetworkIds)
    {
        AdPlacement data = null;

        for (int i = 0; i < adNetworkIds.size(); i++) {
            String network = adNetworkIds.get(i);
            AdPlacement candidate = adDataByNetwork.get(network);

            if (candidate.getWaitTime() != 50) {
                data = candidate;
                break;
            }
        }
        Log.d("moneycube", "AdNetworkManager getNextClickAd " + (data != null ? data.getPlacementId() : "no ad"));
        return data;
    }

    /**
     * Keeps networks whose placement still has clicks left and sorts their placement ids by
     * ascending wait time. Collections.sort is stable, so equal wait times keep the configured
     * order: waits of 10, 0 and 10 for the first, second and third network give the order second,
     * first, third.
     */
    public static ArrayList<String> getClickAdsSortedByShowPriority()
    {
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0; i < networkIds.size(); i++)
        {
            String id = networkIds.get(i);
            AdPlacement ad = adDataByNetwork.get(id);

            if (ad != null && ad.hasClicksLeft())
                result.add(ad.getPlacementId());
        }

        Collections.sort(result, showPriorityComparator);
        Log.d("moneycube", "AdNetworkManager getClickAdsSortedByShowPriority " + result.toString());
        return result;
    }

    public static void loadClickAds(ArrayList<String> adNetworkIds)
    {
        loadClickAd(adNetworkIds, false);
    }

    /**
     * Starts a load cycle that fills the two-entry cache one network at a time. With restart true
     * any running cycle and timeout are cancelled first; otherwise a running cycle makes this call
     * do nothing. A null list means the current show-priority order.
     */
    public static void loadClickAd(ArrayList<String> adNetworkIds, boolean restart)
    {
        if (restart)
            cancelClickAdTasks();

        if (loadTask != null)
            return;

        if (adNetworkIds == null)
            adNetworkIds = getClickAdsSortedByShowPriority();

        Log.d("moneycube", "AdNetworkManager loadClickAd sortedClickAd " + adNetworkIds.toString());

        // Expired entries are dropped first so they can be loaded again; i steps back after each
        // removal so the following entry is not skipped.
        for (int i = 0; i < loadedClickAds.size(); i++) {
            if (isClickAdExpired(loadedClickAds.get(i))) {
                loadedClickAds.remove(i);
                i--;
            }
        }

        // A full cache needs no cycle, so no task is scheduled and loadTask stays null.
        if (loadedClickAds.size() == 2)
            return;

        clickAdIndex = -1;
        clickAdsToLoad = adNetworkIds;
        loadStatus = new HashMap<String, Integer>();

        // Networks already cached are removed from the queue, which is the caller's own list
        // object, and every other network starts as pending (-1) in loadStatus.
        for (int i = 0; i < clickAdsToLoad.size(); i++) {
            if (loadedClickAds.indexOf(clickAdsToLoad.get(i)) == -1)
                loadStatus.put(clickAdsToLoad.get(i), -1);
            else {
                clickAdsToLoad.remove(i);
                i--;
            }
        }

        Log.d("moneycube", "AdNetworkManager loadClickAd mClickAdsToBeLoaded " + clickAdsToLoad.toString());
        // Each tick hops to the UI thread, and the null check on loadTask drops ticks that were
        // still queued when the cycle was cancelled.
        loadTask = new TimerTask() {
            public void run() {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadTask == null)
                            return;

                        // Networks before clickAdIndex were given up on, but a result can still
                        // arrive for them later; any that now read 1 and are not yet cached are
                        // added here.
                        for (int i = 0; i < clickAdsToLoad.size() && i < clickAdIndex; i++) {
                            String network = clickAdsToLoad.get(i);

                            if (loadStatus.get(network) == 1 && loadedClickAds.indexOf(network) == -1) {
                                Log.d("moneycube", "AdNetworkManager loadClickAd success time out " + network);
                                onClickAdLoaded(network);
                            }
                        }

                        // The queue advances only when nothing is in flight, as on the first tick
                        // where clickAdIndex is -1, or when the in-flight network has resolved to
                        // 1 or 0.
                        if (currentLoadingNetwork == "" ||
                                (loadStatus.get(currentLoadingNetwork) != -1)) {

                            if (timeoutTask != null) {
                                timeoutTask.cancel();
                                timeoutTask = null;
                            }

                            if (currentLoadingNetwork != "" &&
                                    loadStatus.get(currentLoadingNetwork) == 1) {

                                Log.d("moneycube", "AdNetworkManager loadClickAd success " + currentLoadingNetwork);
                                onClickAdLoaded(currentLoadingNetwork);
                            }

                            // Moves to the next network while the cache has room. A synchronous -1
                            // records a failure and tries the next network in the same tick. A 1
                            // records success for the next tick to cache. Any other status waits
                            // for a later onAdLoaded call or the timeout.
                            if (loadedClickAds.size() < 2 && clickAdIndex < clickAdsToLoad.size()) {
                                currentLoadingNetwork = "";
                                clickAdIndex++;

                                while (clickAdIndex < clickAdsToLoad.size()) {
                                    String network = clickAdsToLoad.get(clickAdIndex);
                                    currentLoadingNetwork = network;
                                    Log.d("moneycube", "AdNetworkManager loadClickAd " + network + " before");

                                    int status = -1;

                                    switch (network) {
                                        case "fyber":
                                            status = FyberAdNetwork.requestInterstitial(currentActivity);
                                            break;
                                        case "adcolony":
                                            status = AdColonyAdNetwork.requestInterstitial("YOUR_ADCOLONY_CLICK_ZONE");
                                            break;
                                        case "vungle":
                                            status = VungleAdNetwork.getInterstitialStatus();
                                            break;
                                        case "facebook":
                                            status = FacebookAdNetwork.requestInterstitial();
                                            break;
                                        case "unity":
                                            status = UnityAdNetwork.isPlacementReady("click_interstitial");
                                            break;
                                        case "mopub":
                                            status = MopubAdNetwork.requestInterstitial();
                                            break;
                                    }

                                    Log.d("moneycube", "AdNetworkManager loadClickAd " + network + " " + status);

                                    if (status == -1) {
                                        AdNetworkManager.onAdLoaded(currentLoadingNetwork, "interstitialClick", "", false);
                                        clickAdIndex++;
                                    } else if (status == 1) {
                                        AdNetworkManager.onAdLoaded(currentLoadingNetwork, "interstitialClick", "", true);
                                        break;
                                    } else {
                                        if (timer != null) {
                                            timeoutTask = new TimerTask() {
                                                public void run() {
                                                    // The load state is read and written on the main thread only.
                                                    currentActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.d("moneycube", "AdNetworkManager loadClickAd timeout: " + currentLoadingNetwork);
                                                            AdNetworkManager.onAdLoaded(currentLoadingNetwork, "interstitialClick", "", false);
                                                        }
                                                    });
                                                }
                                            };

                                            timer.schedule(timeoutTask, timeoutMs);
                                        }

                                        break;
                                    }
                                }
                            } else {
                                // Reached when the cache holds two ads or the queue is used up;
                                // for three networks this is the tick after the third resolves. An
                                // empty queue ends on the second tick, because the first only
                                // moves clickAdIndex from -1 to 0 without requesting anything.
                                Log.d("moneycube", "AdNetworkManager loadClickAd done");
                                notifyClickAdState();
                            }
                        }
                    }
                });
            }
        };

        timer.schedule(loadTask, 1000, retryIntervalMs);
    }

    /**
     * Stops the tick and any armed timeout and clears the in-flight network; loadStatus, the queue
     * and the cache are left as they are.
     */
    private static void cancelClickAdTasks() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        currentLoadingNetwork = "";
    }

    /**
     * Ends the cycle and tells MainActivity whether at least one click ad is cached.
     */
    private static void notifyClickAdState()
    {
        cancelClickAdTasks();
        String adNetwork = getFirstLoadedClickAd();
        ((MainActivity)currentActivity).onClickAdResult(adNetwork != "");
    }

    /**
     * Adds a network to the cache only while it holds fewer than two, then reports success to
     * MainActivity; currentActivity must be a MainActivity or the cast throws.
     */
    private static void onClickAdLoaded(String network)
    {
        Log.d("moneycube", "AdNetworkManager onClickAdLoaded " + network);

        if (loadedClickAds.size() < 2) {
            loadedClickAds.add(network);
            ((MainActivity) currentActivity).onClickAdResult(true);
        }
    }

    /**
     * Single entry for load results, used both by the load loop's synchronous answers and by later
     * reports. Only interstitialClick results count, and only for a configured network with clicks
     * left. During a cycle the result just goes into loadStatus for the tick to act on. Outside a
     * cycle a success is cached at once, and a failure removes the network from the cache.
     */
    public static void onAdLoaded(String network, String type, String placementId, boolean loaded) {
        Log.d("moneycube", "AdNetworkManager onAdLoaded " + network + " " + type + " " + placementId + " " + loaded);

        if (type == "interstitialClick") {
            if (!networkIds.contains(network))
                return;

            AdPlacement ad = adDataByNetwork.get(network);

            if (!ad.hasClicksLeft())
                return;

            // A failure stores -1 as the network's show time; a later success resets only that -1
            // to 0, so a real show timestamp written by showClickAd is kept.
            if (loaded) {
                if (AppPrefs.getAdShowTime(network) == -1)
                    AppPrefs.setAdShowTime(network, 0);
            } else {
                AppPrefs.setAdShowTime(network, -1);
            }

            if (isClickAdLoading())
                loadStatus.put(network, loaded ? 1 : 0);
            else {
                if (loaded)
                    onClickAdLoaded(network);
                else
                    loadedClickAds.remove(network);
            }
        }
    }

    /**
     * Grants the rolled clicks at most once per check-in ad: the flag is cleared before the
     * request, so further clicks do nothing. The points are added locally as well as sent with
     * reqAddClicks.
     */
    public static void onInterstitialClicked(String network, String type)
    {
        Log.d("moneycube", "AdNetworkManager onInterstitialClicked " + network + " " + type);

        if (isClickRewardOffered())
        {
            setClickRewardOffered(false);
            int clicks = AppSession.getInstance().getConfig().getInterstitialClickCount(network);
            NetworkManager.getInstance().reqAddClicks(clicks, "click_interstitial", null);
            AppSession.getInstance().getUser().addPoints(clicks);

            Context appContext = MyApplication.getAppContext();
            Toast.makeText(appContext, appContext.getString(R.string.got_clicks, String.valueOf(clicks)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A displayed click interstitial marks a click ad in progress. A displayed check-in
     * interstitial with a winning roll shows a toast with the number of clicks a click will earn.
     */
    public static void onInterstitialDisplayed(String network, String type)
    {
        Log.d("moneycube", "AdNetworkManager onInterstitialDisplayed " + network + " " + type);

        if (type.equals("interstitialClick"))
            setClickAdInProgress(true);

        if (isClickRewardOffered() && type.equals("interstitialCheckin"))
        {
            int clicks = AppSession.getInstance().getConfig().getInterstitialClickCount(network);
            Context appContext = MyApplication.getAppContext();
            Toast.makeText(appContext, appContext.getString(R.string.prompt_to_click_ad, String.valueOf(clicks)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The in-progress flag is cleared one second after close, on the Timer thread; start must have
     * run, since timer is used here.
     */
    public static void onInterstitialClosed(String network, String type)
    {
        Log.d("moneycube", "AdNetworkManager onInterstitialClosed " + network + " " + type);

        if (type.equals("interstitialClick")) {
            TimerTask task = new TimerTask() {
                public void run() {
                    AdNetworkManager.setClickAdInProgress(false);
                }
            };
            timer.schedule(task, 1000);
        }
    }

    public static boolean isClickAdInProgress()
    {
        return clickAdInProgress;
    }

    public static void setClickAdInProgress(boolean clickAdInProgress)
    {
        AdNetworkManager.clickAdInProgress = clickAdInProgress;
    }

    public static boolean isClickAdLoading()
    {
        return loadTask != null;
    }

    public static String getFirstLoadedClickAd()
    {
        if (loadedClickAds.size() != 0)
        {
            return loadedClickAds.get(0);
        }

        return "";
    }

    /**
     * Shows the oldest cached ad and removes it from the cache, then updates that network's
     * placement. If its remaining time is 0 a new count starts at 1; otherwise a count of 2
     * becomes 3. The show time is stored, and a restarted cycle refills the cache in the current
     * priority order.
     */
    public static void showClickAd(Activity activity)
    {
        if (loadedClickAds.size() == 0)
        {
            Log.d("moneycube", "AdNetworkManager showClickAd no click ad");
            return;
        }

        String network = loadedClickAds.remove(0);
        Log.d("moneycube", "AdNetworkManager showClickAd " + network);

        switch (network) {
            case "fyber":
                FyberAdNetwork.showPendingOfferwall(activity);
                break;

            case "adcolony":
                AdColonyAdNetwork.showInterstitial("YOUR_ADCOLONY_CLICK_ZONE");
                break;

            case "vungle":
                VungleAdNetwork.showInterstitial();
                break;

            case "facebook":
                FacebookAdNetwork.showInterstitial();
                break;

            case "unity":
                UnityAdNetwork.showPlacement("click_interstitial");
                break;

            case "mopub":
                MopubAdNetwork.showInterstitial();
                break;
        }

        AdPlacement ad = adDataByNetwork.get(network);

        if (ad.getRemainingTime() == 0)
            ad.setCount(1);
        else
            ad.setCount(ad.getCount() + 1);

        ad.incrementClickCount();

        AppPrefs.setAdShowTime(network, new Date().getTime());
        lastShownAd = network;
        loadClickAd(null, true);
    }

    /**
     * A null or empty name checks the first cached network instead. Names with no case here, such
     * as unity and mopub, and the empty name returned when the cache is empty, are reported as not
     * expired.
     */
    public static boolean isClickAdExpired(String network)
    {
        boolean expired = false;

        if (com.fyber.utils.StringUtils.nullOrEmpty(network)) {
            network = getFirstLoadedClickAd();
        }

        switch (network)
        {
        case "fyber":
            expired = FyberAdNetwork.isInterstitialExpired();
            break;
        case "adcolony":
            expired = AdColonyAdNetwork.isInterstitialExpired("YOUR_ADCOLONY_CLICK_ZONE");
            break;
        case "vungle":
            expired = VungleAdNetwork.isInterstitialExpired();
            break;
        case "facebook":
            expired = FacebookAdNetwork.isInterstitialInvalidated();
            break;
        }
        Log.d("moneycube", "AdNetworkManager isClickAdExpired " + network + " " + expired);
        return expired;
    }

    /**
     * Requests expired cached ads again without removing them, and does so only when no load cycle
     * is running and the cache is not empty. The return values are not used here, and any later
     * onAdLoaded failure arrives outside a cycle and removes the network from the cache.
     */
    public static void reloadExpiredClickAds()
    {
        Log.d("moneycube", "AdNetworkManager reloadClickAdIfExpired " + loadedClickAds.toString());

        if (isClickAdLoading() || loadedClickAds.size() == 0)
            return;

        for (int i = 0; i < loadedClickAds.size(); i++) {
            String network = loadedClickAds.get(i);

            if (isClickAdExpired(network))
            {
                switch (network) {
                case "fyber":
                    FyberAdNetwork.requestInterstitial(currentActivity);
                    break;
                case "adcolony":
                    AdColonyAdNetwork.requestInterstitial("YOUR_ADCOLONY_CLICK_ZONE");
                    break;
                case "vungle":
                    VungleAdNetwork.getInterstitialStatus();
                    break;
                case "facebook":
                    FacebookAdNetwork.requestInterstitial();
                    break;
                }
            }
        }
    }

    /**
     * Returns 1 while the user is under either the total click limit or the no_ad click allowance.
     * Once both are used up it returns 0 if some network still has clicks left and -1 if none
     * does; 100 clicks of a 100 limit, with no_ad used up and every placement exhausted, gives -1.
     */
    public static int getClickAdLimitState()
    {
        int totalLimit = AppSession.getInstance().getConfig().getOfferClicks();
        int clicksCount = AppSession.getInstance().getUser().getClickCount();

        if (clicksCount >=  totalLimit &&
                AppSession.getInstance().getUser().getNoAdClicks() >= AppSession.getInstance().getConfig().getOfferNum("no_ad", "click"))
        {
            boolean found = false;

            for (int i = 0; i < networkIds.size(); i++) {
                String network = networkIds.get(i);
                AdPlacement data = adDataByNetwork.get(network);

                if (data.hasClicksLeft()) {
                    found = true;
                    break;
                }
            }

            if (found)
                return 0;
            else
                return -1;
        }

        return 1;
    }

    /**
     * Posts the check-in ad request to currentActivity's UI thread, so it can be called from the
     * timer thread MyApplication uses; start must have run. facebook and unity are chosen by name,
     * and every other configured value loads through AdColonyAdNetwork.
     */
    public static void loadCheckinAd()
    {
        Log.d("moneycube", "AdNetworkManager loadCheckinAd");

        currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                String network = AppSession.getInstance().getConfig().getDailyRewardAd();
                if (network.equals("facebook"))
                    FacebookAdNetwork.requestCheckinInterstitial();
                else if (network.equals("unity"))
                    UnityAdNetwork.isPlacementReady("checkin_interstitial");
                else
                    AdColonyAdNetwork.requestInterstitial("YOUR_ADCOLONY_CHECKIN_ZONE");
            }
        });
    }

    /**
     * Shows the check-in ad from the same network loadCheckinAd chose, then rolls whether clicking
     * it pays, keyed by that network name; the flag is read when the ad is displayed and when it
     * is clicked.
     */
    public static void showCheckinAd()
    {
        Log.d("moneycube", "AdNetworkManager showCheckinAd");

        String network = AppSession.getInstance().getConfig().getDailyRewardAd();
        if (network.equals("facebook"))
            FacebookAdNetwork.showCheckinInterstitial();
        else if (network.equals("unity"))
            UnityAdNetwork.showPlacement("checkin_interstitial");
        else
            AdColonyAdNetwork.showInterstitial("YOUR_ADCOLONY_CHECKIN_ZONE");

        setClickRewardOffered(rollClickReward(network) > 0);
    }

    /**
     * Math.random gives a value in [0, 1), so a configured value of 0.25 pays the configured click
     * count about a quarter of the time, 1 or more always pays, and a negative value never does.
     */
    public static int rollClickReward(String type)
    {
        double percentage = AppSession.getInstance().getConfig().getInterstitialClickValue(type);
        double prob = Math.random();

        if (prob <= percentage)
            return AppSession.getInstance().getConfig().getInterstitialClickCount(type);

        return 0;
    }

    /**
     * After checkinDelayMs (3000 ms) on the shared timer, refetches user info if a user exists,
     * then refreshes the progress and reward views when MyApplication's current activity is a
     * MainActivity.
     */
    public static void scheduleUserInfoRefresh() {
        TimerTask task = new TimerTask() {
            public void run() {
                if (AppSession.getInstance().hasUser())
                {
                    NetworkManager.getInstance().reqGetUserInfo(new ResponseCallback() {
                        @Override
                        public void onResult(JSONObject data, Map<String, String> outParams) {
                            Activity activity = MyApplication.getCurrentActivity();
                            if (activity != null && activity instanceof MainActivity) {
                                ((MainActivity) activity).refreshProgress();
                                ((MainActivity) activity).refreshRewardView();
                            }
                        }
                    });
                }
            }
        };
        timer.schedule(task, checkinDelayMs);
    }

    // Whether clicking the displayed interstitial grants clicks
    public static void setClickRewardOffered(boolean offered)
    {
        clickRewardOffered = offered;
    }

    public static boolean isClickRewardOffered()
    {
        return clickRewardOffered;
    }

    private static void reserved()
    {
    }
}
