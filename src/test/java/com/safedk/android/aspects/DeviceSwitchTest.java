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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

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

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void networkCallsAreRefusedWhenTheSdksNetworkIsOff() throws Exception {
        Library.start("com.flurry", "{\"network\":false}");
        try {
            DeviceCalls.url("http://127.0.0.1:18089/");
            fail("the URL was made");
        } catch (MalformedURLException expected) {
            assertEquals("Network access denied.", expected.getMessage());
        }

        Library.start("com.flurry", "{\"network\":true}");
        assertEquals(18089, DeviceCalls.url("http://127.0.0.1:18089/").getPort());
    }

    @Test
    public void cameraAccelerometerNotificationsAndUserDataFollowTheirToggles() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(app, "channel").build();

        Library.start("com.flurry", "{\"camera\":false,\"accelerometer\":false,\"notifications\":false,\"pim\":false}");
        assertNull(DeviceCalls.openCamera());
        assertFalse(DeviceCalls.listenToAccelerometer(sensors, accelerometer));
        DeviceCalls.notify(notifications, notification);
        assertEquals(0, shadowOf(notifications).size());
        assertNull(DeviceCalls.addContact(app));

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
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.isEmpty());

        Library.start("com.flurry", "{\"camera\":true}");
        DeviceCalls.openCamera(cameras, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened.size());
    }
}
