/*
 * Gathers device and app identity for the session in collect. This covers the Android id, a hashed
 * device id, package and version info, the model, OS version and locale, a user-agent string, the
 * raw time-zone offset and, asynchronously, the advertising id. Results are read through the
 * getters afterwards. Failures are logged and leave the affected fields at their defaults rather
 * than stopping collect.
 */
package com.vellenia.bc.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.vellenia.bc.MyApplication;
import com.vellenia.bc.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceData {
    private String androidId;
    private String os;
    private String deviceModel;
    private String osVersion;
    private String appVersionName;
    private int versionCode;
    private String packageName;
    private String appLabel;
    private int timeZoneOffset;
    private String locale;
    private String deviceId;
    private String userAgent;
    private String advertisingId = "";

    public void collect() {
        final Context context = MyApplication.getAppContext();

        androidId  = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Runs after androidId is read, since the device id is derived from it.
        resolveDeviceId();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            packageName = context.getPackageName();
            appVersionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("moneycube", "DeviceData getPackageManager error.");
        }

        deviceModel  = Build.MODEL;
        os = "Android";
        osVersion = Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
        // Language and country joined by a hyphen, e.g. en-US.
        locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        // Format is package_versionName_versionCode(model;Android release_sdk;language-country).
        userAgent = packageName + "_" + appVersionName + "_" + versionCode + "(" + deviceModel + ";" + os + " " + osVersion + ";" + locale + ")";

        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset is in seconds and leaves out daylight saving; e.g. UTC+9 gives 32400.
        timeZoneOffset = timeZone.getRawOffset() / 1000;

        // The advertising id lookup runs off the calling thread, so the field stays empty until it
        // completes.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = idInfo != null ? idInfo.getId() : "";
                    Log.d("moneycube", "DeviceData mAdvertisingId " + advertisingId);
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    Log.d("moneycube", "DeviceData mAdvertisingId exception " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty until the background lookup finishes, and stays empty if the lookup fails.
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    private void resolveDeviceId() {
        deviceId = androidId;
        // Without an Android id, a random UUID is generated once and stored under uuid in the
        // default preferences, so later launches reuse the same value.
        if (deviceId == null || deviceId.isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            String uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("uuid", uuid);
                editor.commit();
            }
            deviceId = uuid;
        }

        try {
            // The id is replaced by the hex form of its SHA-1 digest; if hashing fails, the
            // unhashed value is kept.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] bytes = md.digest(deviceId.getBytes());
            deviceId = Utils.toHex(bytes);
        } catch (Exception e) {
            Log.e("moneycube", "DeviceData MessageDigest error.");
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getOs() {
        return os;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getTimeZoneOffset(){
        return timeZoneOffset;
    }
}
