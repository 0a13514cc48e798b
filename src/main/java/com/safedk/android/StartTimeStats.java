/*
 * Measures how long app startup takes and what each SDK does during it, then hands the results to
 * the shared stats collector. setLaunching, called directly or through setLaunchingDelayed, moves
 * the singleton between Application, LauncherActivity and NotLaunching. Only while the status is
 * not NotLaunching do startMeasure/stopMeasure record timed method calls and addThreadEvent count
 * threads per SDK. Calls recorded in the Application phase go to pendingEvents, which is emptied
 * whenever a new Application phase starts; all others go to events. Ending the LauncherActivity
 * phase runs onLaunchCompleted, which adds the total-duration and thread-count events, sends both
 * sets and clears all launch state.
 */
package com.safedk.android;

import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StartTimeStats {

    private static final String TAG = "StartTimeStats";
    private static final StartTimeStats instance = new StartTimeStats();

    public static StartTimeStats getInstance() {
        return instance;
    }

    /**
     * Thread counts per SDK name; the concurrent map and atomic counters let addThreadEvent run on
     * any thread without taking the object lock.
     */
    private ConcurrentMap<String, AtomicInteger> threads;
    private Set<StatsEvent> events;
    private Set<StatsEvent> pendingEvents;
    private LaunchStatus launchStatus;
    private long appLaunchStartTime;
    private long appLaunchDuration;
    private long launcherStartTime;
    private long launcherDuration;
    /**
     * Lets only one call be timed at a time; while it is set, startMeasure returns false, so
     * nested calls are not timed on their own.
     */
    private boolean measureInProgress;

    private StartTimeStats() {
        threads = new ConcurrentHashMap<String, AtomicInteger>();
        events = Collections.newSetFromMap(new ConcurrentHashMap<StatsEvent, Boolean>());
        pendingEvents = Collections.newSetFromMap(new ConcurrentHashMap<StatsEvent, Boolean>());
        launchStatus = LaunchStatus.NotLaunching;
        appLaunchStartTime = 0;
        appLaunchDuration = 0;
        launcherStartTime = 0;
        launcherDuration = 0;
        measureInProgress = false;
    }

    /**
     * Returns true only when a launch phase is active and the flag was free; synchronized so two
     * threads cannot both claim the flag.
     */
    public synchronized boolean startMeasure(){
        boolean started = false;
        if(isDuringLaunch() && !measureInProgress){
            measureInProgress = true;
            started = true;
        }
        return  started;
    }

    /**
     * start is a System.currentTimeMillis value taken by the caller; the flag is cleared
     * unconditionally, then the event is built from the elapsed time.
     */
    public synchronized void stopMeasure(String sdk, long start, String methodSignature){
        measureInProgress = false;
        addLaunchEvent(sdk, start, methodSignature);
    }

    private void addLaunchEvent(String sdk, long start, String methodSignature) {
        // The event is dropped if the launch ended while the call was running.
        if(isDuringLaunch()) {
            // Example: start 1000 and now 1250 give a duration of 250 ms.
            long duration = System.currentTimeMillis() - start;
            HashMap<String, Object> eventData = new HashMap<String, Object>();
            Logger.d(TAG, "Call to " + methodSignature + " took " + duration + " ms");
            eventData.put("duration", duration);
            eventData.put("method", methodSignature);
            // Application-phase events are kept apart so that a restarted Application phase can
            // discard them.
            if (launchStatus == LaunchStatus.Application) {
                pendingEvents.add(new StatsEvent(sdk, StatsCollector.EventType.Launch, eventData));
            } else {
                events.add(new StatsEvent(sdk, StatsCollector.EventType.Launch, eventData));
            }
        }
    }

    /**
     * putIfAbsent before get lets concurrent callers share one counter. Counts are cleared when the
     * launch completes.
     */
    public void addThreadEvent(String sdk) {
        if(isDuringLaunch()){
            Logger.d(TAG, "SDK " + sdk + " started a new thread");
            threads.putIfAbsent(sdk, new AtomicInteger(0));
            threads.get(sdk).incrementAndGet();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, and setLaunching later runs on that same thread.
     */
    public void setLaunchingDelayed(final boolean launching, final LaunchStatus status, int delayMillis){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLaunching(launching, status);
            }
        }, delayMillis);

    }

    /**
     * Ending the Application phase only records its duration and returns to NotLaunching without
     * sending anything; sending happens only when the LauncherActivity phase ends.
     */
    public void setLaunching(boolean launching, LaunchStatus status) {

        Logger.d(TAG, status.name() + " during launch = " + launching);

        switch (status) {
            case Application:
                if (launching) {
                    appLaunchStartTime = System.currentTimeMillis();
                    launchStatus = LaunchStatus.Application;
                    pendingEvents.clear();
                } else {
                    appLaunchDuration = System.currentTimeMillis() - appLaunchStartTime;
                    launchStatus = LaunchStatus.NotLaunching;
                    Logger.d(TAG, "Application launch duration = " + appLaunchDuration);
                }
                break;
            case LauncherActivity:
                if (launching) {
                    launcherStartTime = System.currentTimeMillis();
                    launchStatus = LaunchStatus.LauncherActivity;
                } else {
                    // An end call is ignored unless the launcher phase is the current one, so a
                    // repeated end call cannot complete the launch twice.
                    if(launchStatus == LaunchStatus.LauncherActivity){
                        launcherDuration = System.currentTimeMillis() - launcherStartTime;
                        launchStatus = LaunchStatus.NotLaunching;
                        Logger.d(TAG, "Launcher loading duration = " + launcherDuration);
                        onLaunchCompleted();
                    }
                }
                break;
        }
    }

    private boolean isDuringLaunch(){
        return launchStatus != LaunchStatus.NotLaunching;
    }

    /**
     * The duration event and thread events are added to events first so they go out in the same
     * send; both sets are cleared afterwards so the next launch starts empty.
     */
    private void onLaunchCompleted(){
        reportLaunchDuration();
        for(String sdk : threads.keySet()){
            HashMap<String, Object> eventData = new HashMap<String, Object>();
            // The count is read at send time, so it includes every thread counted up to the end of
            // the launch.
            int nThreads = threads.get(sdk).intValue();
            Logger.d(TAG, "SDK " + sdk + " started " + nThreads + " during launch");
            eventData.put("threadCount", nThreads);
            events.add(new StatsEvent(sdk, StatsCollector.EventType.Thread, eventData));
        }
        Logger.d(TAG, "Sending " + (pendingEvents.size() + events.size()) + " launch/thread events");
        StatsCollector.getInstance().sendEvents(pendingEvents);
        pendingEvents.clear();
        StatsCollector.getInstance().sendEvents(events);
        events.clear();
        threads.clear();
    }


    private void reportLaunchDuration() {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        // Example: an Application phase of 400 ms and a launcher phase of 900 ms give 1300 ms,
        // reported under the sdk name "application" with an empty method.
        long duration = appLaunchDuration + launcherDuration;

        Logger.d(TAG, "Total launch duration = " + duration);
        eventData.put("duration", duration);
        eventData.put("method", "");
        events.add(new StatsEvent("application", StatsCollector.EventType.Launch, eventData));
    }

    public enum LaunchStatus {
        Application,
        LauncherActivity,
        NotLaunching,
    }

}
