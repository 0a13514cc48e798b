package com.safedk.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the library the way a new app process does, with what an earlier download stored.
 */
public class Library {

    /**
     * @param stored pairs of preference key and value, e.g. "com.flurry", "{\"sdk\":false}"
     */
    public static SafeDKConfig start(Object... stored) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = app.getSharedPreferences("SafeDKToggles", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < stored.length; i += 2) {
            if (stored[i + 1] instanceof Boolean) {
                editor.putBoolean((String) stored[i], (Boolean) stored[i + 1]);
            } else {
                editor.putString((String) stored[i], (String) stored[i + 1]);
            }
        }
        editor.commit();
        Field instance = SafeDKConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SafeDKConfig config = SafeDKConfig.createInstance(app);
        config.init();
        return config;
    }
}
