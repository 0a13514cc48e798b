// Stand-in for the AppsFlyer tracking SDK: each call is only written down in calls.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The four-argument sendTrackingWithEvent leaves its key out of the entry, so it logs the same
 * text as the three-argument form, whereas the library sends the event under that key.
 */
public class AppsFlyerLib {

    public static final List<String> calls = new ArrayList<String>();

    public static void setAppsFlyerKey(String key) {
        calls.add("setAppsFlyerKey " + key);
    }

    public static void setAppUserId(String id) {
        calls.add("setAppUserId " + id);
    }

    public static void setCurrencyCode(String currencyCode) {
        calls.add("setCurrencyCode " + currencyCode);
    }

    public static void sendTracking(Context context) {
        calls.add("sendTracking");
    }

    public static void sendTracking(Context context, String appsFlyerKey) {
        calls.add("sendTracking " + appsFlyerKey);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        calls.add("sendTrackingWithEvent " + eventName + " " + eventValue);
    }

    public static void sendTrackingWithEvent(Context context, String appsFlyerKey, String eventName, String eventValue) {
        calls.add("sendTrackingWithEvent " + eventName + " " + eventValue);
    }
}
