/*
 * Tests stats reporting. An event added to StatsCollector reaches the server in a report with
 * device metadata, and a report the server refuses with status 500 is sent again. After one
 * particular StatsReporter.start, newly added events are not kept. Events are backdated two
 * minutes so the next report takes them. User reporting is switched back on after each test
 * because the field is static.
 */
package com.safedk.android;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsReportTest extends ServerTest {

    @After
    public void reportForAllUsers() {
        StatsReporter.isUserReportingEnabled = true;
    }

    /**
     * Adds an event stamped two minutes ago, so the next report takes it.
     */
    private static void addOldEvent(String url) {
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("url", url);
        // Adds a Network event for com.flurry whose only detail is the url.
        StatsCollector.getInstance().addEvent("com.flurry", StatsCollector.EventType.Network, event);
        // the event keeps this map, so its timestamp can be moved back
        event.put("timestamp", System.currentTimeMillis() / 1000L - 120);
    }

    @Test
    public void theAppReportsItsEventsWithDeviceMetadata() throws Exception {
        addOldEvent("http://stats.test/1");
        // JSON escapes '/' as "\/", so the body holds http:\/\/stats.test\/1 and the Java string
        // doubles each backslash.
        String request = awaitRequest("POST /api/v1/reports/ ", "http:\\/\\/stats.test\\/1");
        JSONObject report = new JSONObject(request.substring(request.indexOf('{'))).getJSONObject("report");
        assertEquals("com.flurry", report.getJSONArray("events").getJSONObject(0).getString("sdk"));
        JSONObject metaData = report.getJSONObject("metaData");
        assertEquals(SafeDKConfig.getInstance().getUserId(), metaData.getString("userId"));
        assertEquals("example-app", metaData.getString("appUid"));
        assertEquals(35, metaData.getInt("androidVersion"));
    }

    @Test
    public void aReportTheServerRefusesIsSentAgain() throws Exception {
        final List<String> reports = new CopyOnWriteArrayList<String>();
        // Port 0 takes any free port, read back below through getAddress().getPort().
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                // Only bodies with this test's event are recorded. The first one makes the size 1
                // and gets 500; the resend makes it 2 and gets 200.
                if (body.contains("stats.test\\/3")) {
                    reports.add(body);
                }
                exchange.sendResponseHeaders(reports.size() == 1 ? 500 : 200, -1);
                exchange.close();
            }
        });
        refusing.start();
        // waits for the app's own download, which starts its reporter
        SafeDKConfig.getInstance().getToggles("com.flurry");
        addOldEvent("http://stats.test/3");
        StatsReporter.start(SafeDKConfig.getInstance().deviceData, "user", "example-app", 600, 100,
                "http://127.0.0.1:" + refusing.getAddress().getPort());
        // Waits up to 100 × 100 ms = 10 s for both the refused report and its resend.
        for (int i = 0; i < 100 && reports.size() < 2; i++) {
            Thread.sleep(100);
        }
        refusing.stop(0);
        assertEquals(2, reports.size());
    }

    @Test
    public void usersOutsideTheSampleKeepNoEvents() throws Exception {
        StatsReporter.start(SafeDKConfig.getInstance().deviceData, "user", "example-app", 1, 0, SERVER);
        addOldEvent("http://stats.test/2");
        // An empty array shows the event added right after this start was dropped rather than kept
        // for a later report.
        assertEquals(0, StatsCollector.getInstance().getReportEvents().length());
    }
}
