/*
 * Checks that device and network calls made through com.flurry.sdk.DeviceCalls are allowed or
 * refused by the toggles Library.start sets for "com.flurry": network, camera, accelerometer,
 * notifications and pim. A local HttpServer writes each request's URI into received, so a test can
 * tell whether a request really left the process. Each test sets the toggles before the calls it
 * checks, because the toggles in force at call time decide the outcome. Refusals show up in three
 * ways: a thrown exception carrying "Network access denied.", a null or false result, or a call
 * that is silently dropped. Network calls that go through also leave "Network" events, which the
 * tests read with Library.takeCollectedEvents.
 */
package com.safedk.android.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.flurry.sdk.DeviceCalls;
import com.safedk.android.Library;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

/**
 * Calls made from code in com.flurry, under Flurry's toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSwitchTest {

    /**
     * The Robolectric application, used both for system services and for building the
     * notification.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Request URIs in arrival order, so its size is the number of requests that reached the
     * server. The handler thread writes to it and the test thread reads it.
     */
    private final List<String> received = new ArrayList<String>();
    private HttpServer server;
    /**
     * Set in startServer from the port the OS picked, so it changes for every test.
     */
    private String url;

    /**
     * A local server that answers each request after 50 ms, well over the 1 ms below which
     * requests are not reported.
     */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The request is recorded before the delay, so it counts as received as soon as it
                // arrives.
                received.add(exchange.getRequestURI().toString());
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The length 2 matches the two bytes of "ok" written on the next line.
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("ok".getBytes());
                exchange.close();
            }
        });
        server.start();
        // Each request through this URL adds "/ads" to received. The whole string is later
        // compared with the url field of the reported event.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads";
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server without waiting for open exchanges. A new server is started
        // before every test.
        server.stop(0);
    }

    @Test
    public void networkCallsAreRefusedWhenTheSdksNetworkIsOff() throws Exception {
        // Opening the connection sends nothing. The request only goes out when the response code
        // or body is read, so the connection can be built before the toggles are set.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Library.start("com.flurry", "{\"network\":false}");
        try {
            // Nothing listens on 18089, and building a URL contacts no host. The refusal therefore
            // has to come from the toggle, surfacing as a MalformedURLException.
            DeviceCalls.url("http://127.0.0.1:18089/");
            fail("the URL was made");
        } catch (MalformedURLException expected) {
            assertEquals("Network access denied.", expected.getMessage());
        }
        try {
            // Reading the response code is refused with an IOException that carries the same
            // message.
            DeviceCalls.responseCode(connection);
            fail("the request was made");
        } catch (IOException expected) {
            assertEquals("Network access denied.", expected.getMessage());
        }
        // An empty list shows the refused call never reached the server.
        assertTrue(received.isEmpty());

        Library.start("com.flurry", "{\"network\":true}");
        // With network back on, the same call returns a URL built from the string; its port 18089
        // proves it was not replaced.
        assertEquals(18089, DeviceCalls.url("http://127.0.0.1:18089/").getPort());
    }

    @Test
    public void aRequestIsReportedOnceByTheCallThatMadeIt() throws Exception {
        Library.start("com.flurry", "{\"network\":true}");
        // Drains events collected so far, so only events from the two reads below are counted.
        Library.takeCollectedEvents();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        DeviceCalls.inputStream(connection);
        // The second read reuses the response HttpURLConnection already holds, so no second
        // request is sent. The test expects one request and exactly one Network event.
        DeviceCalls.inputStream(connection);

        List<JSONObject> network = new ArrayList<JSONObject>();
        for (JSONObject event : Library.takeCollectedEvents()) {
            // Other event types may be collected too, so only Network events are kept.
            if ("Network".equals(event.getString("eventType"))) {
                network.add(event);
            }
        }
        // Passing the list's text as the message shows the collected events if the count is wrong.
        assertEquals(network.toString(), 1, network.size());
        assertEquals("com.flurry", network.get(0).getString("sdk"));
        assertEquals(url, network.get(0).getString("url"));
        assertEquals(1, received.size());
    }

    @Test
    public void requestsGoThroughBeforeTheLibraryIsCreated() throws Exception {
        // After reset no toggles exist at all, and the request is expected to go through and reach
        // the server.
        Library.reset();
        DeviceCalls.inputStream((HttpURLConnection) new URL(url).openConnection());
        assertEquals(1, received.size());
    }

    @Test
    public void cameraAccelerometerNotificationsAndUserDataFollowTheirToggles() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds with the channel-id constructor; the notification is only counted, never shown.
        Notification notification = new Notification.Builder(app, "channel").build();

        // The four features are switched off, while sdk is not mentioned.
        Library.start("com.flurry", "{\"camera\":false,\"accelerometer\":false,\"notifications\":false,\"pim\":false}");
        assertNull(DeviceCalls.openCamera());
        assertFalse(DeviceCalls.listenToAccelerometer(sensors, accelerometer));
        DeviceCalls.notify(notifications, notification);
        // The shadow NotificationManager counts posted notifications, so 0 means notify was
        // dropped.
        assertEquals(0, shadowOf(notifications).size());
        assertNull(DeviceCalls.addContact(app));

        // This config has only sdk:true. The four features are expected to work again, so a
        // feature missing from the config does not block.
        Library.start("com.flurry", "{\"sdk\":true}");
        assertNotNull(DeviceCalls.openCamera());
        assertTrue(DeviceCalls.listenToAccelerometer(sensors, accelerometer));
        DeviceCalls.notify(notifications, notification);
        assertEquals(1, shadowOf(notifications).size());
        assertNotNull(DeviceCalls.addContact(app));
    }

    @Test
    public void camera2OpensFollowTheCameraToggle() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" with the shadow CameraManager so an open call has a device to open.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        final List<CameraDevice> opened = new ArrayList<CameraDevice>();
        CameraDevice.StateCallback callback = new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice camera) {
                opened.add(camera);
            }

            public void onDisconnected(CameraDevice camera) {
            }

            public void onError(CameraDevice camera, int error) {
            }
        };

        Library.start("com.flurry", "{\"camera\":false}");
        DeviceCalls.openCamera(cameras, callback);
        // The open result arrives through a callback posted to the main looper. Without idling it,
        // opened would stay empty whether or not the toggle blocked, and the check below would
        // pass for the wrong reason.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.isEmpty());

        Library.start("com.flurry", "{\"camera\":true}");
        DeviceCalls.openCamera(cameras, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // One device opened once camera is true.
        assertEquals(1, opened.size());
    }
}
