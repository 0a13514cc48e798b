package com.safedk.android.aspects;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;

@Aspect
public class AccelerometerAspect {
    private static String TAG = AccelerometerAspect.class.getSimpleName();

    // caller package (incl. sdk) : sdk package
    private static ConcurrentHashMap<String, String> callPackageToSdkPackage = new ConcurrentHashMap<String, String>();

    // sdkPackage: name
    private static HashMap<String, String> sdkPackageToName = new HashMap<String, String>();

    /**
     * Keep in sync with sdkPackageToName and the pointcut's within list.
     */
    private static HashSet<String> sdksPackages = new HashSet<String>(Arrays.asList(
            "com.amazon.inapp.purchasing",
            "org.fmod",
            "com.sec.android.iap",
            "com.flurry",
            "com.chartboost",
            "com.facebook",
            "com.appsflyer"
    ));

    static {
        sdkPackageToName.put("com.amazon.inapp.purchasing", "AmazonInAppPurchase");
        sdkPackageToName.put("org.fmod", "Fmod");
        sdkPackageToName.put("com.sec.android.iap", "SamsungInAppPurchase");
        sdkPackageToName.put("com.flurry", "Flurry");
        sdkPackageToName.put("com.chartboost", "Chartboost");
        sdkPackageToName.put("com.facebook", "Facebook");
        sdkPackageToName.put("com.appsflyer", "AppsFlyer");
    }

    /** Check if the calling SDK is allowed to use the Accelerometer
     *
     * @param joinPoint static part of the intercepted call
     * @param callee name of the intercepted call, used for logging
     * @return true if the accelerometer toggle allows the call
     */
    private static boolean isAccelerometerEnabled(JoinPoint.StaticPart joinPoint, String callee) {

        String packageName = joinPoint.getSourceLocation() .getWithinType().getPackage().getName();
        String sdkPackage = callPackageToSdkPackage.get(packageName);
        if (sdkPackage == null) {
            // not using the map, do it the hard way...
            for (String pkg:sdksPackages) {
                // Prefix match, and the first hit in HashSet order wins. Only hits are cached, so
                // a package outside every SDK is rescanned on each call.
                if (packageName.startsWith(pkg)) {
                    // found a sdk package
                    sdkPackage = pkg;
                    break;
                }
            }
            if (sdkPackage == null) {
                // not interested in this package
                Logger.d(TAG, "sdkPackage is null");
                // Callers outside the listed SDKs are always allowed.
                return true;
            } else {
                // found the sdk package, add to mapping
                callPackageToSdkPackage.put(packageName, sdkPackage);
            }
        }

        boolean enabled = true;
        // Without a config instance the call is allowed and nothing is logged.
        if (SafeDKConfig.getInstance() != null) {
            enabled = SafeDKConfig.getInstance().getToggles(sdkPackage).isAccelerometerEnabled();

            // Null in the logs if a package is in sdksPackages but missing from this map.
            String sdkName = sdkPackageToName.get(sdkPackage);
            Logger.d(sdkName + TAG, callee + " caller:" + joinPoint.getSourceLocation().toString());
            Logger.d(sdkName + TAG, callee + " callee:" + joinPoint.getSignature().toString());
            Logger.d(sdkName + TAG, "Accelerometer enabled = " + enabled);

            if (SafeDKConfig.getInstance().isDebug() && !enabled) {
                final String toastText = "SDK=" + sdkName + " Toggle=accelerometer blocked by SafeDK";
                Logger.i(sdkName + TAG, toastText);
                // The caller may be on any thread, so the toast is posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(),
                                toastText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        return enabled;
    }

    private static boolean isSensorAccelerometer(Sensor sensor) {
        return (sensor.getType() == Sensor.TYPE_ACCELEROMETER);
    }

    private static boolean onRegisterListenerCalled(Sensor sensor, JoinPoint.StaticPart joinPoint, String callee) {

        // Only TYPE_ACCELEROMETER is gated; every other sensor passes through.
        if (isSensorAccelerometer(sensor)) {
                // Accelerometer call
            return isAccelerometerEnabled(joinPoint, callee);
        }

        return true;
    }


    /**
     * The within list must match sdksPackages. Calls from packages left out here are never
     * intercepted.
     */
    @Pointcut(argNames = "listener,sensor",
            value = "call(boolean android.hardware.SensorManager.registerListener(android.hardware.SensorEventListener, android.hardware.Sensor, ..)) && " +
            "(args(listener, sensor, ..) && (within(com.amazon.inapp.purchasing..*) || " +
            "within(org.fmod..*) || within(com.sec.android.iap..*) || within(com.flurry..*) || " +
            "within(com.chartboost..*) || within(com.facebook..*) || within(com.appsflyer..*)))")
    void registerSensor(SensorEventListener listener, Sensor sensor) {}

    // Since the original method returns a value, we can just return false if we want to block.
    @Around("registerSensor(listener, sensor)")
    public boolean aroundRegisterSensor(SensorEventListener listener, Sensor sensor,
                                        ProceedingJoinPoint joinPoint, JoinPoint.StaticPart staticPart) {
        try {
            if (onRegisterListenerCalled(sensor, staticPart, "registerSensor")) {
                return proceedRegisterSensor(listener, sensor, joinPoint);
            }
            // When blocked, registerListener reports failure and the listener is never registered.
            return false;
        } catch (Throwable throwable) {
            // The helper always throws, so this throw exists only to satisfy the compiler. Checked
            // exceptions from the intercepted call pass through unchanged.
            throw sneakyThrow(throwable);
        }
    }

    static boolean proceedRegisterSensor(SensorEventListener listener, Sensor sensor, ProceedingJoinPoint joinPoint) throws Throwable {
        // proceed returns an Object, which is unboxed here. The array order must match the listener,
        // sensor order of argNames.
        return Conversions.booleanValue(joinPoint.proceed(new Object[] {listener, sensor} ));
    }

    // rethrows any throwable from the intercepted call without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure removes the cast at runtime, so any Throwable is rethrown as itself and checked
        // ones need no declaration.
        throw (T) thrown;
    }
}
