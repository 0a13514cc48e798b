/*
 * Holds one stats record as a map of fields, stamped at creation with the event type name, SDK and
 * a timestamp in seconds, and turns it into a flat JSON object.
 */
package com.safedk.android;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class StatsEvent {

    private static final String TAG = "Event";
    private HashMap<String, Object> eventData;

    private static final String TIMESTAMP = "timestamp";
    private static final String EVENT_TYPE = "eventType";
    private static final String SDK = "sdk";

    /**
     * The caller's map is used as is and gains the three keys, so it must be mutable and not
     * shared with other events.
     */
    public StatsEvent(String sdk, StatsCollector.EventType eventType, HashMap<String, Object> data) {
        eventData = data;
        eventData.put(EVENT_TYPE, eventType.name());
        eventData.put(SDK, sdk);
        eventData.put(TIMESTAMP, System.currentTimeMillis() / 1000L);
        // Only Thread events are logged when created.
        if(eventType == StatsCollector.EventType.Thread)
        Logger.d(TAG, "New event: " + toJSON().toString());
    }

    public long getTimestamp() {
        // The timestamp was stored as a boxed long, so this cast holds for any event built by the
        // constructor.
        return (Long) eventData.get(TIMESTAMP);
    }

   public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        if (eventData != null) {
            for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                try {
                    jsonObj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    Logger.e(TAG, "Failed to create JSON for event", e);
                }
            }
            return jsonObj;
        }
         return jsonObj;
    }
}
