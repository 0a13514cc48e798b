/*
 * Tests launch statistics. The test creates UnityPlayerNativeActivity, calls a Flurry method,
 * optionally starts a thread from inside com.flurry, then starts the activity. The collected
 * events must then hold a Launch event for the application and for each Flurry method called, plus
 * a Thread event counting thread starts. The collector is drained before each test so only that
 * launch's events are seen.
 */
package com.safedk.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.flurry.sdk.DeviceCalls;
import com.tabtale.ttupna.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchStatsTest extends ServerTest {

    @Before
    public void emptyTheCollector() throws Exception {
        Library.takeCollectedEvents();
    }

    /**
     * Events are taken after start and before destroy; timestamp and duration differ on every run,
     * so they are removed and the rest compared as exact JSON text, e.g.
     * {"method":"","eventType":"Launch","sdk":"application"}.
     */
    private static List<String> launch(boolean startThread) throws Exception {
        ActivityController<UnityPlayerNativeActivity> launcher = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create();
        // Called between create and start, so this Flurry call falls inside the launch being
        // measured.
        FlurryAgent.setAge(30);
        if (startThread) {
            DeviceCalls.startThread();
        }
        launcher.start();
        List<String> events = new ArrayList<String>();
        for (JSONObject event : Library.takeCollectedEvents()) {
            event.remove("timestamp");
            event.remove("duration");
            events.add(event.toString());
        }
        launcher.destroy();
        return events;
    }

    @Test
    public void launchDurationsAndSdkThreadCountsReachTheStatsAfterTheLaunchersStart() throws Exception {
        List<String> events = launch(true);
        assertTrue(events.toString(), events.contains("{\"method\":\"\",\"eventType\":\"Launch\",\"sdk\":\"application\"}"));
        assertTrue(events.toString(), events.contains(
                "{\"method\":\"void com.flurry.android.FlurryAgent.onStartSession(Context, String)\",\"eventType\":\"Launch\",\"sdk\":\"com.flurry\"}"));
        assertTrue(events.toString(), events.contains(
                "{\"method\":\"void com.flurry.android.FlurryAgent.setAge(int)\",\"eventType\":\"Launch\",\"sdk\":\"com.flurry\"}"));
        assertTrue(events.toString(), events.contains("{\"threadCount\":1,\"eventType\":\"Thread\",\"sdk\":\"com.flurry\"}"));
    }

    @Test
    public void aLaunchReportsOnlyItsOwnThreadStarts() throws Exception {
        // The first launch starts a thread and the second does not; no Thread event in the second
        // list shows that counts are not carried from one launch into the next.
        launch(true);
        for (String event : launch(false)) {
            assertFalse(event, event.contains("Thread"));
        }
    }
}
