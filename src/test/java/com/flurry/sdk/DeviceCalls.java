/*
 * Makes one minimal call for each capability the switches cover: a thread start, URL creation and
 * connection reads, both camera APIs, an accelerometer listener, a notification and a contacts
 * insert. Each method does only its single call and returns the result unchanged, so tests can
 * attribute the call to com.flurry. For example, LaunchStatsTest expects threadCount 1 for
 * com.flurry after one startThread call.
 */
package com.flurry.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Device calls made from inside an SDK's package, where the library's switches apply.
 */
public class DeviceCalls {

    public static void startThread() {
        // The runnable is empty, so the thread ends at once; only the start itself matters.
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
    }

    public static URL url(String spec) throws MalformedURLException {
        return new URL(spec);
    }

    public static int responseCode(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode();
    }

    public static InputStream inputStream(HttpURLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    @SuppressWarnings("deprecation")
    public static Camera openCamera() {
        return Camera.open();
    }

    public static void openCamera(CameraManager manager, CameraDevice.StateCallback callback) throws CameraAccessException {
        // Opens camera id "0", with callbacks delivered on the main looper.
        manager.openCamera("0", callback, new Handler(Looper.getMainLooper()));
    }

    public static boolean listenToAccelerometer(SensorManager manager, Sensor accelerometer) {
        // The listener ignores every event; the method returns registerListener's own result.
        return manager.registerListener(new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static void notify(NotificationManager manager, Notification notification) {
        // A fixed id of 1 means a repeated call replaces the earlier notification instead of
        // adding one.
        manager.notify(1, notification);
    }

    public static Uri addContact(Context context) {
        // Inserts an empty row into contacts and returns the resulting Uri from the resolver.
        return context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, new ContentValues());
    }
}
