package com.example.sdkhost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.tabtale.ttupna.UnityPlayerNativeActivity;

import configserver.ConfigServer;

import java.io.File;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example app in Robolectric against the server stand-in, until the server has the
 * config request, the device report and a stats report with the launch events.
 * Run: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // the device's clock set to now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = ConfigServer.start(18089, new File("stubs/server/config"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void launchAndReport() throws Exception {
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        // received() is checked before each step, so the loop ends as soon as everything has
        // arrived; at most 180 one-second steps give the three minutes named in the assertion.
        for (int second = 0; second < 180 && !received(); second++) {
            // The app's clock moves along with the real one.
            Thread.sleep(1000);
            // Robolectric's main looper runs posted work only when idled; moving its clock by the
            // same second just slept lets delayed tasks come due in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue("the server did not receive all three requests in 3 minutes", received());
    }

    /**
     * Every recorded request is scanned, and each flag is OR-accumulated, so order and repeats
     * don't matter and all three must be seen at least once.
     */
    private static boolean received() {
        boolean config = false, device = false, stats = false;
        for (String request : ConfigServer.received) {
            // This is an exact match, so a request with a query string or another app id would not
            // count.
            config |= request.equals("GET /apps/cfg/example-app");
            // The trailing space ends the path, so "POST /api/v1/reports/ " cannot match a devices
            // report, whose path continues after the slash.
            device |= request.startsWith("POST /api/v1/reports/devices ");
            stats |= request.startsWith("POST /api/v1/reports/ ") && request.contains("\"eventType\":\"Launch\"");
        }
        return config && device && stats;
    }
}
