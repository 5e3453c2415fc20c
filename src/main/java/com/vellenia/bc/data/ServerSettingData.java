/*
 * Keeps the app's server-supplied settings. initWithServerData stores the raw JSON and parses the
 * nested settings into fields, and the getters then read either those fields or the raw object.
 * Getters catch JSONException and return a fallback that differs per getter: 0, an empty string,
 * Integer.MAX_VALUE, true or null. Getters that read serverData directly need initWithServerData
 * first, since serverData starts null, and only getSettingVersion checks for that.
 * getHongbaoClicks joins rewardList, currencyRate and rewardCost to turn a reward amount into a
 * click count.
 */
package com.vellenia.bc.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSettingData
{
	/**
	 * Raw settings object, null until initWithServerData; getters for top-level keys read it
	 * directly.
	 */
	private JSONObject serverData;
	/**
	 * The parsed fields start empty, so before a successful parse their lookups fail and each
	 * getter returns its fallback.
	 */
	private JSONObject rewardList = new JSONObject();
	private JSONObject currencyRate = new JSONObject();
	private JSONObject rewardCost = new JSONObject();
	private JSONObject acceleratingClick = new JSONObject();
	private JSONObject dailyReward = new JSONObject();
	private JSONObject offerNum = new JSONObject();
	/**
	 * Comma-separated server lists split into arrays; they stay empty until parsed.
	 */
	private String[] appOffers = new String[0];
	private String[] videoOffers = new String[0];
	private JSONObject continuousClicks = new JSONObject();
	private int reviewAndroidVersion;
	private int addClicksInterval;
	private JSONObject banner = new JSONObject();
	private JSONObject interstitialClick = new JSONObject();
	
	
	private String[] continuousAds = new String[0];
	private int repeat;
	
	/**
	 * The nested settings arrive as JSON strings, not objects, so each one is read with getString
	 * and parsed again. One try block covers every step, so the first missing or malformed key
	 * stops parsing. Every field after it keeps its previous value, which is empty on a first call,
	 * so its getters give their defaults.
	 */
	public void initWithServerData(JSONObject serverData)
	{
		this.serverData = serverData;
		
		//init related data
		try
		{
			String json = this.serverData.getString("rewardList");
			rewardList = new JSONObject(json);
			
			json = this.serverData.getString("currencyRate");
			currencyRate = new JSONObject(json);
			
			json = this.serverData.getString("rewardCost");
			rewardCost = new JSONObject(json);
			
			json = this.serverData.getString("acceleratingClick");
			acceleratingClick = new JSONObject(json);
			
			json = this.serverData.getString("dailyReward");
			dailyReward = new JSONObject(json);
			
			json = this.serverData.getString("offerNum");
			offerNum = new JSONObject(json);
			
			// Java's split drops trailing empty entries but keeps middle ones, and an empty string
			// yields a one-element array holding the empty string.
			appOffers = this.serverData.getString("appOffers").split(",");
			
			videoOffers = this.serverData.getString("videoOffers").split(",");

			json = this.serverData.getString("continuousClicks");
			continuousClicks = new JSONObject(json);
			// The ads and repeat values are read from inside continuousClicks, not from the top
			// level.
			continuousAds = continuousClicks.getString("ads").split(",");
			repeat = continuousClicks.getInt("repeat");
			
			json = this.serverData.getString("reviewVersion");
			// reviewVersion is its own JSON string, and only its android key is read.
			reviewAndroidVersion = new JSONObject(json).getInt("android");
			
			// Unlike its neighbours, this key is read as a plain int, not as a nested JSON string.
			addClicksInterval = this.serverData.getInt("addClicksInterval");
			
			json = this.serverData.getString("banner");
			banner = new JSONObject(json);
			
			json = this.serverData.getString("interstitialClick");
			interstitialClick = new JSONObject(json);
		}
		catch (JSONException e)
		{
			Log.e("moneycube", "ServerSettingData initWithServerData error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Gives the country's object from rewardList, or null when the key is missing or not an
	 * object; getHongbaoClicks relies on that null.
	 */
	public JSONObject getCountryRewardList(String countryCode)
	{
		try
		{
			return rewardList.getJSONObject(countryCode);
		}
		catch (JSONException e)
		{
			Log.e("moneycube", "ServerSettingData getCountryRewardList error: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Finds the clicks needed for amount units of the country's currency. The country's unit picks
	 * a rate against USD, amount / rate is rounded up to whole dollars, and rewardCost's usd_N key
	 * gives the count. For example, 50 at rate 7.0 gives 7.14, rounded to 8, so key usd_8 is read.
	 * Any failed lookup returns Integer.MAX_VALUE.
	 */
	public int getHongbaoClicks(String country, String rewardType, int amount)
	{
		JSONObject reward = getCountryRewardList(country);
		if (reward == null)
		{
			return Integer.MAX_VALUE;
		}
		
		try
		{
			String unit = reward.getString("unit");
			double rate = currencyRate.getDouble(unit);  //rate of this currency against usd
			double usd = amount / rate;  //convert amount to usd
			// Ceil rounds any fraction up, so 7.01 becomes 8, and an exact 7.0 stays 7.
			int intUSD = (int)Math.ceil(usd);
			
			return rewardCost.getInt("usd_" + intUSD);
					
		}
		catch (JSONException e)
		{
			Log.e("moneycube", "ServerSettingData getHongbaoClicks error: " + e.getMessage());
			e.printStackTrace();
			return Integer.MAX_VALUE;
		}
	}
	
	
	//e.g. "1|2|3|4|5", return 1  
	public int getFirstNumber(String s)
	{
		// split takes a regex, so the pipe is escaped. "|" alone gives an empty array and returns
		// 0, while a non-numeric first field throws an uncaught NumberFormatException.
		String [] strArr = s.split("\\|");
		if (strArr.length > 0)
		{
			return Integer.parseInt(strArr[0]);
		}
		
		return 0;
	}
	
	public int getAcceleratingTimes()
	{
		try
		{
			return acceleratingClick.getInt("times");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}			
	} 
	
	public int getAcceleratingRate()
	{
		try
		{
			return acceleratingClick.getInt("rate");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}			
	}
	
	public int getInviterReward()
	{
		try
		{
			return serverData.getInt("inviterReward");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}		
	}
	
	public int getInviteeReward()
	{
		try
		{
			return serverData.getInt("inviteeReward");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}		
	}
	
	public String getAppURL()
	{
		try
		{
			return serverData.getString("appURL");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return "";
		}		
	}
	
	/**
	 * A missing key gives Integer.MAX_VALUE, the highest limit an int can hold.
	 */
	public int getInputInvitationCodeLimitPoints()
	{
		try
		{
			return serverData.getInt("inputInvitationCodeLimitPoints");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return Integer.MAX_VALUE;
		}		
	}	
	
	/**
	 * Any nonzero value counts as on, and a missing or non-numeric key also returns true.
	 */
	public boolean isAntiEmulator()
	{
		try
		{
			return serverData.getInt("antiEmulator") != 0;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return true;
		}		
	}
	
	/**
	 * This getter checks serverData for null, so it can run before initWithServerData and then
	 * returns 0.
	 */
	public int getSettingVersion()
	{
		if (serverData == null)
		{
			return 0;
		}
		
		try
		{
			return serverData.getInt("settingVersion");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}		
	}
	
	public int getMiniVersion()
	{
		try
		{
			return serverData.getInt("miniVersion");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}			
	}
	
	public int getLatestVersion()
	{
		try
		{
			return serverData.getInt("latestVersion");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}			
	}
	
	public String getContactUs()
	{
		try
		{
			return serverData.getString("contactUs");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return "";
		}			
	}	

	public String getUpdateURL()
	{
		try
		{
			return serverData.getString("updateURL");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return "";
		}			
	}
	
	public JSONObject getDailyReward()
	{
		return dailyReward;
	}
	
	/**
	 * Returns an empty string when dailyReward has no ad entry, including before a successful
	 * parse.
	 */
	public String getDailyRewardAd()
	{
		try
		{
			return dailyReward.getString("ad");
		}
		catch (JSONException e)
		{
			return "";
		}
	}
			
	/**
	 * Returns the stored array itself, so a caller's changes to it show in later calls.
	 */
	public String[] getAppOffers()
	{
		return appOffers;
	}
	
	public String[] getVideoOffers()
	{
		return videoOffers;
	}
	
	public int getContinuousClicksInterval()
	{
		try
		{
			return continuousClicks.getInt("interval");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}	
	}
	
	public int getTimesToShowAd()
	{
		try
		{
			return continuousClicks.getInt("timesToShowAd");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// A missing key gives Integer.MAX_VALUE rather than 0.
			return Integer.MAX_VALUE;
		}		
	}
	
	public String[] getContinuousAds()
	{
		return continuousAds;
	}
	
	public int getRepeat()
	{
		return repeat;
	}
	
	public int getReviewAndroidVersion()
	{
		return reviewAndroidVersion;
	}
	
	/**
	 * Returns addClicksInterval, which is set once in initWithServerData and stays 0 if parsing
	 * stopped before it.
	 */
	public int getClickCooldown()
	{
		return addClicksInterval;
	}
	
	public int getMinAdClicks()
	{
		try
		{
			return serverData.getInt("minAdClicks");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}
	}
		
	public int getOfferClicks()
	{
		try
		{
			return offerNum.getInt("click");
		}
		catch (JSONException e)
		{
			return 0;
		}	
	}
	
	/**
	 * Keys in offerNum take the form category_name, so category "video" with name "daily" reads
	 * "video_daily". A missing key gives Integer.MAX_VALUE.
	 */
	public int getOfferNum(String category, String name)
	{
		String fullname = category + "_" + name;
		try
		{
			return offerNum.getInt(fullname);
		}
		catch (JSONException e)
		{
			return Integer.MAX_VALUE;
		}	
	}

	public String getBanner(String market)
	{
		try
		{
			return banner.getString(market);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Each interstitialClick type maps to an array whose index 0 holds a double value and index 1
	 * an int count. A missing type, a short array or a wrong type makes this getter and the next
	 * return 0.
	 */
	public double getInterstitialClickValue(String type)
	{
		try
		{
			 return interstitialClick.getJSONArray(type).getDouble(0);

		}
		catch (JSONException e)
		{
			return 0;
		}
	}

	public int getInterstitialClickCount(String type)
	{
		try
		{
			return interstitialClick.getJSONArray(type).getInt(1);
		}
		catch (JSONException e)
		{
			return 0;
		}
	}

}
