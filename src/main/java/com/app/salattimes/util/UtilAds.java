/*
 * Paces interstitial ads with two integers in the default shared preferences: a counter and a
 * random threshold from 8 to 20. init seeds whichever is missing, incCounter adds one,
 * mustBeDisplayed reports when the counter has passed the threshold, and renew rolls a fresh
 * threshold and zeros the counter. It also holds the ad unit IDs and a network check.
 */
package com.app.salattimes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Util class to manage the ads.
 *
 */
public class UtilAds {

    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID";
    public static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_UNIT_ID";

    public static InterstitialAd INTERSTITIAL_AD;

    public static final String AD_COUNTER_KEY = "adCounterKey";
    public static final String AD_THRESOLD_KEY = "adThresoldKey";

    public static final Random RANDOM = new Random();

    public static final int AD_COUNTER_THRESOLD_MIN = 8;
    public static final int AD_COUNTER_THRESOLD_MAX = 20;

    public static void init(Context context) {
        init(context, false);
    }
    public static void init(Context context, boolean force) {
        // -1 marks an absent key; force skips that test so both values are rewritten.
        if (getPreferenceValue(AD_THRESOLD_KEY, -1, context) == -1 || force) {
            int random = randomBetween(AD_COUNTER_THRESOLD_MIN, AD_COUNTER_THRESOLD_MAX);
            saveInPreferences(context, AD_THRESOLD_KEY, random);
        }
        if (getPreferenceValue(AD_COUNTER_KEY, -1, context) == -1 || force) {
            saveInPreferences(context, AD_COUNTER_KEY, 0);
        }
    }

    public static void renew(Context context) {
        init(context, true);
    }

    public static int adCounter(Context context) {
        init(context);
        return getPreferenceValue(AD_COUNTER_KEY, -1, context);
    }

    /**
     * Does not call init; an absent counter reads -1 and is stored as 0.
     */
    public static int incCounter(Context context) {
        int adCounter = getPreferenceValue(AD_COUNTER_KEY, -1, context);
        adCounter++;
        saveInPreferences(context, AD_COUNTER_KEY, adCounter);
        return adCounter;
    }

    public static int adCounterThresold(Context context) {
        init(context);
        return getPreferenceValue(AD_THRESOLD_KEY, -1, context);
    }

    /**
     * Strictly greater: with threshold 8 the ad is due on the ninth count. If neither key exists,
     * -1 > -1 is false.
     */
    public static boolean mustBeDisplayed(Context context) {
        return getPreferenceValue(AD_COUNTER_KEY, -1, context)
                > getPreferenceValue(AD_THRESOLD_KEY, -1, context);
    }

    public static int randomBetween(int min, int max) {
        // Both ends are included: nextInt(20 - 8 + 1) gives 0 to 12, plus 8 gives 8 to 20.
        return RANDOM.nextInt(max - min + 1) + min;
    }

    //Utils
    public static void saveInPreferences(Context context, String key, int value) {
        // A null context or key skips the write silently, and getPreferenceValue then returns the
        // default.
        if (context != null && key != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static int getPreferenceValue(String key, int defaultValue, Context context) {
        int result = defaultValue;
        if (key != null && context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = sharedPreferences.getInt(key, defaultValue);
        }
        return result;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Counts a network that is still connecting as connected; with no active network the
        // result is false.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}
