/*
 * Opens a Flurry session with the key "example-key" when the application is created, after the
 * superclass's onCreate has run.
 */
package com.example.sdkhost;

import android.app.Application;

import com.flurry.android.FlurryAgent;

/**
 * The example host app. Its build weaves the library's aspects in, and they start the library
 * before this onCreate body runs.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.onStartSession(this, "example-key");
    }
}
