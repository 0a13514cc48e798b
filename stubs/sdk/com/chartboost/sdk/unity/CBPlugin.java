// Stand-in for Chartboost's Unity plug-in: it keeps the cached locations and writes each call down in Chartboost.calls.
package com.chartboost.sdk.unity;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

import java.util.HashSet;
import java.util.Set;

public class CBPlugin {

    private static final Set<String> cachedInterstitials = new HashSet<String>();
    private static boolean cachedMoreApps;

    public static void onCreate(Activity activity) {
        Chartboost.calls.add("CBPlugin.onCreate");
    }

    public static void init() {
        Chartboost.calls.add("CBPlugin.init");
    }

    public static boolean getImpressionsUseActivities() {
        return true;
    }

    /**
     * Always true here; Chartboost returns true only when the back press dismissed an impression
     * it was showing.
     */
    public static boolean onBackPressed() {
        return true;
    }

    public static void cacheInterstitial(String location) {
        cachedInterstitials.add(location);
    }

    public static boolean hasCachedInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        Chartboost.calls.add("CBPlugin.showInterstitial " + location);
    }

    public static void cacheMoreApps() {
        cachedMoreApps = true;
    }

    public static boolean hasCachedMoreApps() {
        return cachedMoreApps;
    }

    public static void showMoreApps() {
        Chartboost.calls.add("CBPlugin.showMoreApps");
    }

    public static void forceOrientation(String orientation) {
        Chartboost.calls.add("CBPlugin.forceOrientation " + orientation);
    }

    public static void trackEvent(String event) {
        Chartboost.calls.add("CBPlugin.trackEvent " + event);
    }

    /**
     * Metadata and value are ignored and recorded like trackEvent, whereas Chartboost sends them
     * with the event.
     */
    public static void trackEventWithMetadata(String event, String metadata) {
        Chartboost.calls.add("CBPlugin.trackEvent " + event);
    }

    public static void trackEventWithValue(String event, float value) {
        Chartboost.calls.add("CBPlugin.trackEvent " + event);
    }

    public static void trackEventWithValueAndMetadata(String event, float value, String metadata) {
        Chartboost.calls.add("CBPlugin.trackEvent " + event);
    }
}
