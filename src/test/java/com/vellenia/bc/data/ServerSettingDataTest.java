/*
 * Builds ServerSettingData from the loaded settings with chosen keys overwritten, then checks a
 * reward's click cost and which fields a settings reply fills. Nested settings go in as JSON text
 * inside strings. Each case parses into a fresh object, so nothing carries over between cases.
 */
package com.vellenia.bc.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Rules of jobs 3, 5, 14: reward costs and the parse of a settings reply. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingDataTest {

    /**
     * A new ServerSettingData on every call, so values parsed from one settings object never reach
     * the next check.
     */
    private static ServerSettingData parse(JSONObject settings) {
        ServerSettingData config = new ServerSettingData();
        config.initWithServerData(settings);
        return config;
    }

    @Test
    public void hongbaoClicksRoundUpToUsdTierElseMaxValue() throws Exception {
        // usa and can have units and nou has none, usd has rate 1 and cad has rate 1.3, and only
        // the usd_1 and usd_5 tiers have a cost.
        ServerSettingData config = parse(BackendServer.loadData().getJSONObject("settings")
                .put("rewardList", "{\"usa\": {\"unit\": \"usd\"}, \"can\": {\"unit\": \"cad\"}, \"nou\": {}}")
                .put("currencyRate", "{\"usd\": 1, \"cad\": 1.3}")
                .put("rewardCost", "{\"usd_1\": 300, \"usd_5\": 1200}"));
        // 1 usd at rate 1 is the usd_1 tier, which costs 300 clicks.
        assertEquals(300, config.getHongbaoClicks("usa", "paypal", 1));
        assertEquals(1200, config.getHongbaoClicks("can", "amazon", 6)); // 6 / 1.3 = 4.6 -> usd_5
        assertEquals(Integer.MAX_VALUE, config.getHongbaoClicks("gbr", "amazon", 5)); // no country
        assertEquals(Integer.MAX_VALUE, config.getHongbaoClicks("nou", "amazon", 5)); // no unit
        assertEquals(Integer.MAX_VALUE, config.getHongbaoClicks("usa", "paypal", 2)); // no tier
    }

    @Test
    public void settingsReplyParsesNestedStringsAndStopsAtMissingKey() throws Exception {
        // Each value below sits in a different key of the reply, so each assertion shows that one
        // key was parsed.
        JSONObject settings = BackendServer.loadData().getJSONObject("settings")
                .put("acceleratingClick", "{\"times\": 4, \"rate\": 250}")
                .put("continuousClicks", "{\"ads\": \"unity,fyber\", \"repeat\": 2, \"interval\": 1, \"timesToShowAd\": 9}")
                .put("addClicksInterval", 4000);
        ServerSettingData config = parse(settings);
        assertEquals(4, config.getAcceleratingTimes());
        assertArrayEquals(new String[]{"unity", "fyber"}, config.getContinuousAds());
        // The value of addClicksInterval is what getClickCooldown returns.
        assertEquals(4000, config.getClickCooldown());

        settings.remove("reviewVersion"); // between continuousClicks and addClicksInterval
        config = parse(settings);
        // repeat comes from continuousClicks, which is read before the removed key, so it is still
        // parsed. addClicksInterval comes after that key and stays 0, so the parse stops at the
        // first missing key instead of skipping it.
        assertEquals(2, config.getRepeat());
        assertEquals(0, config.getClickCooldown());
        assertEquals("", config.getBanner("main")); // unparsed: the getters' defaults
        assertEquals(0, config.getInterstitialClickCount("facebook"));
    }
}
