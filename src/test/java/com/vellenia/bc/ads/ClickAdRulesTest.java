/*
 * Unit-tests the click-ad rules without any screen. The session helper loads backend data,
 * overrides the continuous-click ad list and daily limits, installs them in AppSession and
 * initialises the ad networks. The tests then query AdNetworkManager, AdPlacement and
 * FacebookAdNetwork directly, with show times and repeat counts set through AppPrefs.
 */
package com.vellenia.bc.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.data.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The rules of jobs 3 and 4: the daily click-ad limit, the wait before a network's next ad, the rotation's order, a network's reload. */
@RunWith(RobolectricTestRunner.class)
public class ClickAdRulesTest {

    @Before
    public void setUp() throws Exception {
        // There is no AppRun rule in this class, so state is cleared by hand before each test.
        AppRun.reset();
    }

    /** The session as a login to the stand-in gives it, with its settings over the given ads and daily limits. */
    private static UserInfo session(String ads, String offerNum) throws Exception {
        JSONObject data = BackendServer.loadData();
        JSONObject settings = data.getJSONObject("settings");
        settings.put("continuousClicks", "{\"ads\": \"" + ads + "\", \"repeat\": 3, \"interval\": 60000, \"timesToShowAd\": 30}");
        settings.put("offerNum", offerNum);
        // Config and user must be set before initNetworks, which builds the networks from the
        // session.
        AppSession.getInstance().setConfig(settings);
        AppSession.getInstance().setUser(data.getJSONObject("user"));
        AdNetworkManager.initNetworks();
        return AppSession.getInstance().getUser();
    }

    @Test
    public void clickAdLimitState() throws Exception {
        // The overall click limit is 5, the no-ad click limit is 1 and Facebook's click limit is
        // 1.
        UserInfo user = session("facebook", "{\"click\": 5, \"no_ad_click\": 1, \"facebook_click\": 1}");
        assertEquals(1, AdNetworkManager.getClickAdLimitState());
        user.setClickCount(5);
        // Reaching the 5-click total alone leaves the state at 1, because a no-ad click is still
        // unused.
        assertEquals(1, AdNetworkManager.getClickAdLimitState());   // no-ad clicks left
        user.addNoAdClick();
        // Using the one no-ad click drops the state to 0, where only ad clicks remain.
        assertEquals(0, AdNetworkManager.getClickAdLimitState());   // only ad clicks left
        user.setCounter("facebook", "click", 1);
        // Facebook's counter reaching its limit of 1 gives -1.
        assertEquals(-1, AdNetworkManager.getClickAdLimitState());
    }

    @Test
    public void waitTime() throws Exception {
        session("facebook", "{}");
        AdPlacement ad = new AdPlacement("facebook");
        AppPrefs.setAdShowTime("facebook", -1);
        assertEquals(50, ad.getWaitTime());
        AppPrefs.setAdShowTime("facebook", new Date().getTime() - 60000);
        assertEquals(0, ad.getWaitTime());
        AppPrefs.setAdShowTime("facebook", new Date().getTime() - 30000);
        ad.setCount(2);
        assertEquals(3, ad.getWaitTime());
        ad.setCount(3);
        // With the count at the repeat of 3, the rest of the 60000 ms interval applies. An ad
        // shown 30000 ms ago leaves at most 30000 ms, bounded loosely since the clock moves.
        long wait = ad.getWaitTime();
        assertTrue("" + wait, wait > 29000 && wait <= 30000);
        AppPrefs.setAdShowTime("facebook", new Date().getTime() - 59920);
        assertEquals(100, ad.getWaitTime());
    }

    @Test
    public void rotationOrderSkipsUnknownAndSpentNetworks() throws Exception {
        // bogus names no known network and unity's daily limit is 0, so neither appears in the
        // order.
        session("fyber,bogus,mopub,unity,facebook", "{\"click\": 5000, \"unity_click\": 0}");
        AppPrefs.setAdShowTime("fyber", -1);
        AppPrefs.setAdShowTime("mopub", new Date().getTime());
        AppPrefs.setAdRepeatTimes("mopub", 1);

        ArrayList<String> order = AdNetworkManager.getClickAdsSortedByShowPriority();
        assertEquals(Arrays.asList("facebook", "mopub", "fyber"), order);
        assertEquals("facebook", AdNetworkManager.getNextClickAd(order).getPlacementId());
        // A list holding only fyber yields null: the rotation offers no ad from it.
        assertNull(AdNetworkManager.getNextClickAd(new ArrayList<>(Arrays.asList("fyber"))));
    }

    @Test
    public void facebookLoadsAgainAfterItsAdsAreDestroyedMidLoad() throws Exception {
        session("facebook", "{\"facebook_click\": 0}"); // no clicks left: the manager only logs the load
        Activity activity = Robolectric.setupActivity(Activity.class);
        FacebookAdNetwork.init(activity);
        // The first request returns 0 with the load still pending.
        assertEquals(0, FacebookAdNetwork.requestInterstitial());
        FacebookAdNetwork.destroyAds(); // the screen goes, and a new one starts the networks again
        FacebookAdNetwork.init(activity);
        FacebookAdNetwork.requestInterstitial();
        // After the ads are destroyed and the network is initialised again, 700 ms of idle let the
        // new load finish, so the next request returns 1.
        AppRun.idle(700);
        assertEquals(1, FacebookAdNetwork.requestInterstitial());
    }
}
