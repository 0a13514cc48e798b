/*
 * Tests the device report. A started app posts its device to /api/v1/reports/devices and stores
 * the report time and version in the "SafeDKToggles" preferences. A DeviceCounter skips a same-day
 * report for an unchanged version but sends one for a new version. A report that cannot reach a
 * server stores nothing, so a later run sends it. The last two tests use their own "counter"
 * preferences.
 */
package com.safedk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import configserver.ConfigServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest extends ServerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setDeviceClock() {
        // the device's clock, which the day check reads, set to now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        prefs = app.getSharedPreferences("counter", Context.MODE_PRIVATE);
    }

    @Test
    public void appStartReportsTheDeviceAndKeepsTheReportTime() throws Exception {
        String request = awaitRequest("POST /api/v1/reports/devices ", "\"example-app\"");
        // The recorded text starts with the request line, so JSON parsing begins at the first '{'.
        JSONObject report = new JSONObject(request.substring(request.indexOf('{'))).getJSONObject("app");
        assertEquals(3, report.getInt("version"));
        assertTrue(report.getBoolean("report_ever"));

        SharedPreferences stored = app.getSharedPreferences("SafeDKToggles", Context.MODE_PRIVATE);
        // Storing may finish after the request is seen, so this polls up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && !stored.contains(DeviceCounter.LAST_REPORT); i++) {
            Thread.sleep(100);
        }
        assertEquals(3, stored.getInt(DeviceCounter.LAST_VERSION, 0));
    }

    @Test
    public void aDeviceIsReportedOnceADayAndAgainForANewVersion() throws Exception {
        // Stamped now with version 3, so a same-day run for version 3 must send nothing; commit
        // makes both values visible before run reads them.
        prefs.edit().putLong(DeviceCounter.LAST_REPORT, System.currentTimeMillis()).putInt(DeviceCounter.LAST_VERSION, 3).commit();
        // Clearing the record means the check below sees only requests from this run.
        ConfigServer.received.clear();
        new DeviceCounter(SERVER, "day-app", 3, false, prefs).run();
        assertFalse(ConfigServer.received.toString().contains("day-app"));

        new DeviceCounter(SERVER, "day-app", 4, false, prefs).run();
        String request = awaitRequest("POST /api/v1/reports/devices ", "day-app");
        JSONObject report = new JSONObject(request.substring(request.indexOf('{'))).getJSONObject("app");
        // report_day is false but report_ever is true: the device was already reported today, and
        // only the version changed from 3 to 4.
        assertFalse(report.getBoolean("report_day"));
        assertTrue(report.getBoolean("report_ever"));
        assertEquals(4, prefs.getInt(DeviceCounter.LAST_VERSION, 0));
    }

    @Test
    public void aFailedReportIsNotKeptAndIsSentAtTheNextStart() throws Exception {
        // Nothing listens on loopback port 1, so the post fails and LAST_REPORT must stay unset.
        new DeviceCounter("http://127.0.0.1:1", "retry-app", 3, false, prefs).run();
        assertFalse(prefs.contains(DeviceCounter.LAST_REPORT));

        new DeviceCounter(SERVER, "retry-app", 3, false, prefs).run();
        awaitRequest("POST /api/v1/reports/devices ", "retry-app");
        assertTrue(prefs.contains(DeviceCounter.LAST_REPORT));
    }
}
