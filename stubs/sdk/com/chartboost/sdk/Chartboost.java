// Stand-in for the Chartboost ads SDK: each call is only written down in calls.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {

    public static final List<String> calls = new ArrayList<String>();
    private static final Chartboost instance = new Chartboost();

    public static Chartboost sharedChartboost() {
        return instance;
    }

    public void onStart(Activity activity) {
        calls.add("onStart");
    }

    public void startSession() {
        calls.add("startSession");
    }

    public void onStop(Activity activity) {
        calls.add("onStop");
    }

    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }
}
