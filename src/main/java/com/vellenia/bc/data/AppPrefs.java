/*
 * Stores small app settings and counters in the default SharedPreferences, through static getters
 * and setters that share one reader and one editor. load must run before any other method, since
 * both fields stay null until then, and each setter commits synchronously. The first-click flag is
 * also kept in a memory cache. The daily accelerating counter is tied to the stored last
 * accelerating time, so it reads as zero on any day other than that time's.
 */
package com.vellenia.bc.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.vellenia.bc.MyApplication;

public class AppPrefs {
    private static SharedPreferences sharedPreferences;
    /**
     * One shared editor; each setter commits right after its put, so every write is persisted on
     * its own.
     */
    private static SharedPreferences.Editor editor;

    private static String hasRatedKey = "has_rated";
    private static String soundEffectKey = "sound_effect";
    private static String lastUpdatePromptTimeKey = "lastUpdatePromptTime";
    private static String lastUpdatePromptVersionKey = "lastUpdatePromptVersion";
    private static String isFirstClickKey = "isFirstClick";
    private static String adShowTimeKey = "adShowTime";
    private static String adRepeatTimesKey = "adRepeatTimes";
    private static String lastAcceleratingTimeKey = "lastAcceleratingTime";
    private static String acceleratingTimesTodayKey = "acceleratingTimesToday";

    /**
     * -1 means not yet read from storage, 1 means true and 0 means false.
     */
    private static int firstClickCache = -1;

    public static void load() {
        AppPrefs.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        AppPrefs.editor = AppPrefs.sharedPreferences.edit();
    }

    public static void setHasRated(boolean hasRated) {
        editor.putBoolean(AppPrefs.hasRatedKey, hasRated);
        editor.commit();
    }

    public static boolean hasRated() {
        return AppPrefs.sharedPreferences.getBoolean(AppPrefs.hasRatedKey, false);
    }

    public static void setSoundEffect(boolean val) {
        editor.putBoolean(AppPrefs.soundEffectKey, val);
        editor.commit();
    }

    public static boolean isSoundEffect() {
        return AppPrefs.sharedPreferences.getBoolean(AppPrefs.soundEffectKey, false);
    }

    public static long getLastUpdatePromptTime() {
        return AppPrefs.sharedPreferences.getLong(AppPrefs.lastUpdatePromptTimeKey, 0);
    }

    public static void setLastUpdatePromptTime(long val) {
        editor.putLong(AppPrefs.lastUpdatePromptTimeKey, val);
        editor.commit();
    }

    public static long getLastAcceleratingTime() {
        return AppPrefs.sharedPreferences.getLong(AppPrefs.lastAcceleratingTimeKey, 0);
    }

    public static void setLastAcceleratingTime(long val) {
        editor.putLong(AppPrefs.lastAcceleratingTimeKey, val);
        editor.commit();
    }

    public static int getAcceleratingTimesToday() {
        int times = AppPrefs.sharedPreferences.getInt(AppPrefs.acceleratingTimesTodayKey, 0);
        // A count stored on an earlier day reads as 0; e.g. 3 saved yesterday returns 0 today.
        if (DateUtils.isToday(AppPrefs.getLastAcceleratingTime())) {
            return times;
        }
        return 0;
    }

    public static void setAcceleratingTimesToday(int val) {
        // On a day other than the last accelerating time's, the stored count becomes 1 whatever
        // val is. For val to be kept, setLastAcceleratingTime has to be called for today first.
        if (DateUtils.isToday(AppPrefs.getLastAcceleratingTime())) {
            editor.putInt(AppPrefs.acceleratingTimesTodayKey, val);
        } else {
            editor.putInt(AppPrefs.acceleratingTimesTodayKey, 1);
        }
        editor.commit();
    }

    public static boolean isFirstClick() {
        if (AppPrefs.firstClickCache == -1) {
            // Defaults to true when nothing is stored; later calls answer from the cache.
            AppPrefs.firstClickCache = AppPrefs.sharedPreferences.getBoolean(AppPrefs.isFirstClickKey, true) ? 1 : 0;
        }
        return AppPrefs.firstClickCache == 1;
    }

    public static void setFirstClick(boolean val) {
        // The cache is updated together with storage, so isFirstClick returns the new value after
        // this call.
        AppPrefs.firstClickCache = val ? 1 : 0;
        editor.putBoolean(AppPrefs.isFirstClickKey, val);
        editor.commit();
    }

    public static long getAdShowTime(String networkName) {
        // The key is adShowTime with the network name appended directly, as in adShowTime<name>.
        return AppPrefs.sharedPreferences.getLong(AppPrefs.adShowTimeKey + networkName, 0);
    }

    public static void setAdShowTime(String networkName, long val) {
        editor.putLong(AppPrefs.adShowTimeKey + networkName, val);
        editor.commit();
    }

    public static int getAdRepeatTimes(String networkName) {
        // Unlike the show-time key, this key puts an underscore before the network name.
        return AppPrefs.sharedPreferences.getInt(AppPrefs.adRepeatTimesKey + "_" + networkName, 0);
    }

    public static void setAdRepeatTimes(String networkName, int val) {
        editor.putInt(AppPrefs.adRepeatTimesKey + "_" + networkName, val);
        editor.commit();
    }
}
