/*
 * Holds one user's server record. initWithUserData keeps the raw JSON and copies most fields into
 * members inside one try block, so the first missing or mistyped key leaves every later field at
 * its previous value. Invitation, inviter, last-modified and check-in data are instead read from
 * and written back to the raw object, and per-day counters live in todayOfferCounts under
 * category_name keys. Reward progress joins this record with the app settings: getTargetPoints
 * sends gettingReward's parts to getHongbaoClicks on the session config, and the remaining and
 * redeemable checks compare that target with points plus bonus points.
 */
package com.vellenia.bc.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo
{
	/**
	 * Raw user object, null until initWithUserData; every method that reads or writes it needs
	 * that call first.
	 */
	private JSONObject data;
	
	//parsed data
	private String userId;
	private String gettingReward;   //three fields separated by ':'
	private String alipayAccount;
	private String paypalAccount;
	private boolean active;
	private JSONObject todayOfferCounts;
	private String email;
	private String firstName;
	private int continuousClicks;
	private long nextClickTime;  // time the user can click again, in milliseconds
	private int points;
	/**
	 * Bonus points are not read from the server record. They start at 0, change only through their
	 * setter and adder, and count toward the total.
	 */
	private int bonusPoints;
	private boolean hasRedeemError;
	
	public void initWithUserData(JSONObject userData)
	{
		this.data = userData;
		
		try
		{
			userId = data.getString("id");
			points = data.getInt("points");
			gettingReward = data.getString("gettingReward");
			alipayAccount = data.getString("alipay");
			paypalAccount = data.getString("paypal");
			active = data.getBoolean("status");
			todayOfferCounts = data.getJSONObject("offerNumToday");
			email = data.getString("email");
			firstName = data.getString("firstName");
			continuousClicks = data.getInt("continuousClicks");
			// The server sends seconds, and multiplying by 1000 gives the milliseconds compared
			// with Date.getTime; for example, 1500 becomes 1,500,000.
			nextClickTime = data.getLong("nextClickTime") * 1000;
			// Any nonzero redeemError means true.
			hasRedeemError = data.getInt("redeemError") != 0;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public String getUserId()
	{
		return userId;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public String getInvitationCode()
	{
		try
		{
			// The code is uppercased, and a missing key gives an empty string.
			return data.getString("invitation").toUpperCase();
		}
		catch (JSONException e)
		{
			return "";
		}
	}
	
	public int getPoints()
	{
		return points;
	}
	
	public void setPoints(int points)
	{
		this.points = points;
	}
	
	public void addPoints(int points)
	{
		this.points += points;
	}
	
	public int getTotalPoints()
	{
		return points + bonusPoints;
	}
	
	public int getBonusPoints()
	{
		return bonusPoints;
	}
	
	public void setBonusPoints(int bonusPoints)
	{
		this.bonusPoints = bonusPoints;
	}
	
	public void addBonusPoints(int bonusPoints)
	{
		this.bonusPoints += bonusPoints;
	}
	
	public String getGettingReward()
	{
		return gettingReward;
	}

	//the last field of gettingReward is the count
	public int getGettingRewardCount()
	{
		// For "video:daily:5" the third part gives 5. Fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		return Integer.parseInt(getGettingReward().split(":")[2]);
	}
	
	//gettingReward: category:name:count
	public void setGettingReward(String category, String name, int count)
	{
		gettingReward = category + ":" + name + ":" + count;
	}

	public void setGettingRewardType(String cateAndName)
	{
		// Replaces the whole gettingReward string as given; getTargetPoints and
		// getGettingRewardCount later split it on ':' and read three parts.
		gettingReward = cateAndName;
	}

	public int getRemainingPoints()
	{
		// The result is clamped at 0, so a target of 300 with a total of 320 gives -20, returned
		// as 0.
		int rp = getTargetPoints() - getTotalPoints();
		if (rp <= 0)
		{
			return 0;
		}
		
		return rp;
	}
	
	//points need to Redeem
	public int getTargetPoints()
	{
		String gr = getGettingReward();
		String [] fields = gr.split(":");
		// The first field goes in as the country argument, so it must be a key of rewardList, and
		// the third is the amount. A failed lookup returns Integer.MAX_VALUE, which makes the
		// remaining points large.
		int targetPoints = AppSession.getInstance().getConfig().getHongbaoClicks(fields[0], fields[1], Integer.parseInt(fields[2]));
		return targetPoints;
	}
	
	public String getLastModified()
	{
		try
		{
			return data.getString("lastModified");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	public void setLastModified(String lastModified)
	{
		try
		{
			// Changes only the local raw object, as do the other put calls.
			data.put("lastModified", lastModified);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public String getAlipayAccount()
	{
		return alipayAccount;
	}
	
	public void setAlipayAccount(String alipay)
	{
		this.alipayAccount = alipay;
	}

	public String getPaypalAccount()
	{
		return paypalAccount;
	}
	
	public void setPaypalAccount(String paypal)
	{
		this.paypalAccount = paypal;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getEmail()
	{
		return this.email;
	}
	
	public void setInviter(String inviter)
	{
		try
		{
			data.put("inviter", inviter);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public String getFirstName()
	{
		return firstName;
	}
	
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	
	/**
	 * The payment account is the PayPal account, both here and in setPaymentAccount.
	 */
	public String getPaymentAccount()
	{
		return getPaypalAccount();
	}
	
	public String getAccountByType(String type)
	{
		// Types not listed, and wechat, give an empty string; listed types may give null if init
		// stopped before them.
		String account = "";
		switch (type)
		{
		case "alipay":
			account = getAlipayAccount();
			break;
		case "paypal":
			account = getPaypalAccount();
			break;
		case "email":
			account = getEmail();
			break;

		case "wechat":
			account = "";
			break;
		}
		
		return account;
	}
	
	public void setAccountByType(String type, String account)
	{
		// Types not listed here, wechat included, change nothing.
		switch (type)
		{
		case "alipay":
			setAlipayAccount(account);
			break;
		case "paypal":
			setPaypalAccount(account);
			break;
		case "email":
			setEmail(account);
			break;
		} 
	}
	
	public void setPaymentAccount(String account)
	{
		setPaypalAccount(account);
	}
	
	public boolean hasNoInviter()
	{
		// A missing inviter key reads as an empty string, so this returns true.
		return getInviter().isEmpty();
	}
	
	
	public String getInviter()
	{
		try
		{
			return data.getString("inviter").toUpperCase();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	public boolean isRedeemable()
	{
		// Under the Integer.MAX_VALUE fallback for the target, this stays false for any total
		// below Integer.MAX_VALUE.
		return getTotalPoints() >= getTargetPoints();
	}
	
	public Date getLastCheckinTime()
	{
		// The current time is the fallback when the key is missing or unparsable, so a failed read
		// looks like a check-in just now.
		Date checkinTime = new Date();
		
		try
		{
			//stored as UTC time string
			String time = data.getString("lastCheckinTime");
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Parsing in GMT reads the stored string as UTC whatever the device's time zone.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				checkinTime = sdf.parse(time);
				
				checkinTime = new Date(checkinTime.getTime());
				
				return checkinTime;
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}	
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}	
		
		return checkinTime;
	}
	
	public void setLastCheckinTime(String time)
	{
		try
		{
			//time: UTC string, yyyy-MM-dd HH:mm:ss
			data.put("lastCheckinTime", time);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
	}
	
	public int getLastCheckinReward()
	{
		try
		{
			return data.getInt("lastCheckinReward");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}		
	}
	
	public void setLastCheckinReward(int reward)
	{
		try
		{
			data.put("lastCheckinReward", reward);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
	}
	
	public int getClickCount()
	{
		int c = 0;
		try
		{
			// Reads the plain click key, which is separate from prefixed counters such as
			// no_ad_click; 0 when it is missing.
			c = todayOfferCounts.getInt("click");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return c;
	}
	
	public void setClickCount(int count)
	{
		try
		{
			todayOfferCounts.put("click", count);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}				
	}
	
	public int getNoAdClicks()
	{
		return getCounter("no_ad", "click");
	}
	
	public void addNoAdClick()
	{
		// Read, add one, write back, so a stored 2 becomes 3 under no_ad_click.
		int c = getNoAdClicks() + 1;
		setCounter("no_ad", "click", c);
	}
	
	public int getCounter(String category, String name)
	{
		int c = 0;
		String fullname = category + "_" + name;
		
		try
		{
			// The has check lets a missing key give 0 without an exception, and a non-numeric
			// value also ends at 0 through the catch.
			if (todayOfferCounts.has(fullname))
			{
				c = todayOfferCounts.getInt(fullname);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return c;
	}
	
	public void setCounter(String category, String name, int count)
	{
		String fullname = category + "_" + name;
		
		try
		{
			todayOfferCounts.put(fullname, count);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
	}
	
	public int getContinuousClicks()
	{
		return continuousClicks;
	}
	
	public void setContinuousClicks(int clicks)
	{
		this.continuousClicks = clicks;
	}
	
	/**
	 * Takes milliseconds directly, unlike the server's seconds that initWithUserData converts.
	 */
	public void setNextClickTime(long ts)
	{
		this.nextClickTime = ts;
	}
	
	//return remaining time getting clicks, in milliseconds.
	public long getRemainingClickTime()
	{
		//now
		Date dtNow = new Date();
		long tsNow = dtNow.getTime();
		// The difference is negative once the time has passed, so it is clamped to 0; for example,
		// next 10,000 ms and now 7,500 ms gives 2,500.
		long r = nextClickTime - tsNow;
		return r > 0 ? r : 0;
	}
	
	public boolean isRedeemError()
	{
		return this.hasRedeemError;
	}
}
