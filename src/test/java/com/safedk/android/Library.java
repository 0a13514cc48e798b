/*
 * Seeds stored preferences, then clears the static SafeDKConfig instance and replaces the
 * StatsReporter executor by reflection before creating and initialising a new config. It also
 * drains StatsCollector's private event set, so tests see only what was collected since the last
 * drain.
 */
package com.safedk.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONObject;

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
        // Arguments are read as key/value pairs: a Boolean value uses putBoolean and any other
        // value is cast to String, so an odd count or another value type throws.
        for (int i = 0; i < stored.length; i += 2) {
            if (stored[i + 1] instanceof Boolean) {
                editor.putBoolean((String) stored[i], (Boolean) stored[i + 1]);
            } else {
                editor.putString((String) stored[i], (String) stored[i + 1]);
            }
        }
        // commit writes synchronously, so init below reads the seeded values.
        editor.commit();
        reset();
        SafeDKConfig config = SafeDKConfig.createInstance(app);
        config.init();
        return config;
    }

    /**
     * Forgets the library instance, as a new process would, so the next app start creates it.
     */
    public static void reset() throws Exception {
        // shutdownNow stops pending and running report tasks; a fresh executor is needed because a
        // shut-down one rejects new work.
        StatsReporter.service.shutdownNow();
        StatsReporter.service = Executors.newSingleThreadScheduledExecutor();
        Field instance = SafeDKConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null static instance makes the next createInstance build a new config, as on a fresh
        // app start.
        instance.set(null, null);
    }

    /**
     * Takes all the events that StatsCollector holds for the coming reports.
     */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> takeCollectedEvents() throws Exception {
        Field field = StatsCollector.class.getDeclaredField("statsEvents");
        field.setAccessible(true);
        Set<StatsEvent> collected = (Set<StatsEvent>) field.get(StatsCollector.getInstance());
        List<JSONObject> events = new ArrayList<JSONObject>();
        // Each event is turned into JSON before it is removed, so the returned list keeps its
        // content.
        for (StatsEvent event : collected) {
            events.add(event.toJSON());
            collected.remove(event);
        }
        return events;
    }
}
