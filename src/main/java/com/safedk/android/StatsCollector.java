/*
 * Buffers stats events in a concurrent set until the periodic reporter drains them. addEvent and
 * sendEvents add events only while reporting is enabled for this user. getReportEvents removes the
 * due events and returns them as JSON.
 */
package com.safedk.android;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class StatsCollector {

    private static final String TAG = "StatsCollector";
    private static final StatsCollector instance = new StatsCollector();
    private Set<StatsEvent> statsEvents;

    public enum EventType {
        Network,
        Launch,
        Thread
    }

    public static StatsCollector getInstance() {
        return instance;
    }

    private StatsCollector() {
        statsEvents = Collections.newSetFromMap(new ConcurrentHashMap<StatsEvent, Boolean>());
    }


    public void addEvent(String sdk, EventType type, HashMap<String, Object> event) {
        if(StatsReporter.isUserReportingEnabled)
            statsEvents.add(new StatsEvent(sdk, type, event));
    }

    /**
     * Only events stamped before the start of the current minute are taken; later ones wait for
     * the next run.
     */
    public JSONArray getReportEvents(){
        long reportTime = toNearestWholeMinute();
        JSONArray events = new JSONArray();
        Iterator<StatsEvent> iterator = statsEvents.iterator();
        while(iterator.hasNext()){
            StatsEvent event = iterator.next();
            // Both values are in seconds; at 1,000,125,000 ms the cutoff is 1,000,080, so an event
            // stamped 1,000,100 stays and one stamped 1,000,079 is sent.
            if(event.getTimestamp() < reportTime){
                Logger.d(TAG, "Reporting event:" + event.toJSON());
                events.put(event.toJSON());
                // The set's iterator is weakly consistent, so events added by other threads during
                // this loop do not throw.
                iterator.remove();
            }
        }
        return events;
    }

    public void sendEvents(Set<StatsEvent> eventsToSend) {
        if(StatsReporter.isUserReportingEnabled) {
            Logger.d(TAG, "Sending " + eventsToSend.size() + " events");
            statsEvents.addAll(eventsToSend);
        }
    }

    /**
     * Floors the current time to the start of its minute and expresses it in seconds, the unit
     * used by event timestamps.
     */
    private long toNearestWholeMinute(){
        long time = System.currentTimeMillis() / 60000L;
        time *= 60L; //convert to seconds
        return time;
    }
}
