// Stand-in for the Flurry analytics agent: each call is only written down in calls.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    public static final List<String> calls = new ArrayList<String>();

    public static void onStartSession(Context context, String apiKey) {
        calls.add("onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        calls.add("onEndSession");
    }

    public static void onPageView() {
        calls.add("onPageView");
    }

    public static void setUserId(String userId) {
        calls.add("setUserId " + userId);
    }

    public static void setAge(int age) {
        calls.add("setAge " + age);
    }

    public static void setGender(byte gender) {
        calls.add("setGender " + gender);
    }

    public static void setLogLevel(int level) {
        calls.add("setLogLevel " + level);
    }

    public static void setLogEnabled(boolean enabled) {
        calls.add("setLogEnabled " + enabled);
    }

    public static void setVersionName(String versionName) {
        calls.add("setVersionName " + versionName);
    }

    public static void setUseHttps(boolean useHttps) {
        calls.add("setUseHttps " + useHttps);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        calls.add("setCaptureUncaughtExceptions " + capture);
    }

    public static void setContinueSessionMillis(long millis) {
        calls.add("setContinueSessionMillis " + millis);
    }

    /**
     * The timed flag is ignored here; Flurry keeps a timed event open until endTimedEvent.
     */
    public static void logEvent(String event, boolean timed) {
        calls.add("logEvent " + event);
    }

    public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
        calls.add("logEvent " + event + " " + parameters);
    }

    public static void endTimedEvent(String event) {
        calls.add("endTimedEvent " + event);
    }

    public static void endTimedEvent(String event, Map<String, String> parameters) {
        calls.add("endTimedEvent " + event + " " + parameters);
    }

    /**
     * Only the error id is recorded; Flurry also reports the message and the error class.
     */
    public static void onError(String errorId, String message, String errorClass) {
        calls.add("onError " + errorId);
    }
}
