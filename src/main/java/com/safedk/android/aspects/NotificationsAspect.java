/*
 * Intercepts NotificationManager notify and cancel calls made from code inside a fixed set of SDK
 * packages, and lets each call through only when the runtime configuration enables notifications
 * for the calling SDK. Both around advices share one decision method. That method maps the
 * caller's package to a known SDK package prefix, caching the match in a concurrent map, and then
 * reads that SDK's toggle from the SafeDKConfig singleton. When the caller matches no prefix, or
 * no config instance exists yet, the call goes ahead. In debug mode a blocked call also posts a
 * short toast on the main thread.
 */
package com.safedk.android.aspects;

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
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * SDKs can notify users on certain events.
 * This aspect intercepts the notify API and cancel API, and blocks the API calls if notifications are disabled for the SDK.
 */
@Aspect
public class NotificationsAspect {

    /**
     * Also used as the suffix of each per-SDK log tag, so a call from the org.fmod prefix logs
     * under the tag "Fmod" + "NotificationsAspect".
     */
    private static String TAG = NotificationsAspect.class.getSimpleName();

    // Key is the package name of the code that calls the notification. Value is the SDK package name.
    private static ConcurrentHashMap<String, String> callPackageToSdkPackage = new ConcurrentHashMap<>();

    // Key is SDK package name. Value is SDK display name.
    private static HashMap<String, String> sdkPackageToName = new HashMap<>();

    // SDKs for which to intercept the calls to create notifications
    private static HashSet<String> sdksPackages = new HashSet<>(Arrays.asList(
            "com.amazon.inapp.purchasing" // Amazon's InApp Purchase SDK
            , "org.fmod" // FMod
            , "com.sec.android.iap" //Samsung's InApp Purchase SDK
            , "com.flurry" //Flurry
            , "com.chartboost" //Chartboost
            , "com.facebook" //Facebook
            , "com.appsflyer" //AppsFlyer
    ));

    static {
        // Amazon InApp-purchase SDK
        sdkPackageToName.put("com.amazon.inapp.purchasing", "AmazonInAppPurchase");

        // FMod
        sdkPackageToName.put("org.fmod", "Fmod");

        // Samsung InApp-purchase SDK
        sdkPackageToName.put("com.sec.android.iap", "SamsungInAppPurchase");

        // Flurry
        sdkPackageToName.put("com.flurry", "Flurry");

        // Chartboost
        sdkPackageToName.put("com.chartboost", "Chartboost");

        // Facebook
        sdkPackageToName.put("com.facebook", "Facebook");

        // AppsFlyer
        sdkPackageToName.put("com.appsflyer", "AppsFlyer");

    }

    /**
     * Matches call sites of every notify overload, not their execution, and only where the calling
     * code lies in one of these packages or their subpackages. Any package added here also needs
     * an entry in sdksPackages and sdkPackageToName; otherwise the prefix scan finds no match and
     * the call is always allowed.
     */
    @Pointcut("(call(void android.app.NotificationManager.notify(..)) " +
            "&& (within(com.amazon.inapp.purchasing..*) " +
            "|| (within(org.fmod..*) " +
            "|| (within(com.sec.android.iap..*) " +
            "|| (within(com.flurry..*) " +
            "|| (within(com.chartboost..*) " +
            "|| (within(com.facebook..*) " +
            "|| within(com.appsflyer..*))))))))")
    void notifyNotification() {}

    @Around(value = "notifyNotification()")
    public void notifyAround(final ProceedingJoinPoint joinPoint, final JoinPoint.StaticPart thisJoinPointStaticPart) throws Throwable {
        // The advice returns void and only proceeds when the call is enabled, so a blocked notify
        // does nothing and the SDK gets no exception or other sign that it was blocked.
        if (areNotificationsEnabled(thisJoinPointStaticPart, "notify")) {
            joinPoint.proceed();
        }
    }


    /**
     * Covers the same packages as the notify pointcut, so one toggle governs both posting and
     * cancelling.
     */
    @Pointcut("(call(void android.app.NotificationManager.cancel(..)) " +
            "&& (within(com.amazon.inapp.purchasing..*) " +
            "|| (within(org.fmod..*) " +
            "|| (within(com.sec.android.iap..*) " +
            "|| (within(com.flurry..*) " +
            "|| (within(com.chartboost..*) " +
            "|| (within(com.facebook..*) " +
            "|| within(com.appsflyer..*))))))))")
    void cancelNotification() {}

    @Around("cancelNotification()")
    public void cancelAround(final ProceedingJoinPoint joinPoint, JoinPoint.StaticPart thisJoinPointStaticPart) throws Throwable {
        // A blocked cancel is dropped silently, leaving any notification that is already showing
        // in place.
        if (areNotificationsEnabled(thisJoinPointStaticPart, "cancel")) {
            joinPoint.proceed();
        }
    }

    /**
     * Returns true to let the call proceed and false to suppress it. The caller's package comes
     * from the static join point, which describes the woven call site rather than the runtime
     * stack.
     */
    private static boolean areNotificationsEnabled(JoinPoint.StaticPart staticPart, String method) {
        String callPackage = staticPart.getSourceLocation().getWithinType().getPackage().getName();
        // The cache saves a prefix scan on repeat calls from the same package. Two threads may
        // race on a miss, but both compute and store the same value.
        String sdkPackage = callPackageToSdkPackage.get(callPackage);
        if (sdkPackage == null) {
            for (String knownSdk : sdksPackages) {
                // No listed prefix is a prefix of another, so at most one entry can match and the
                // unordered HashSet iteration cannot change the result. A caller in package
                // P.internal, where P is a listed prefix, resolves to P.
                if (callPackage.startsWith(knownSdk)) {
                    sdkPackage = knownSdk;
                    break;
                }
            }

            // Callers that match no prefix are not cached, so each later call from them repeats
            // the scan.
            if(sdkPackage == null){
                Logger.d(TAG, "sdkPackage is null");
                return true;
            }

            callPackageToSdkPackage.put(callPackage, sdkPackage);
        }

        // Defaults to enabled, so calls made before SafeDKConfig is created, for example before
        // the Application onCreate advice in SafeDkApp runs, are never blocked.
        boolean result = true;
        if (SafeDKConfig.getInstance() != null) {
            // Toggles are looked up by the SDK package prefix, not by the caller's full package.
            result = SafeDKConfig.getInstance().getToggles(sdkPackage).areNotificationsEnabled();

            String sdkName = sdkPackageToName.get(sdkPackage);
            Logger.d(sdkName + TAG, method + " caller:" + staticPart.getSourceLocation().toString());
            Logger.d(sdkName + TAG, method + " callee:" + staticPart.getSignature().toString());
            Logger.d(sdkName + TAG, "Notifications enabled = " + result);

            // The toast appears only in debug builds of the config, and only when a call is
            // actually suppressed.
            if (SafeDKConfig.getInstance().isDebug() && !result) {
                final String toastMessage = "SDK=" + sdkName + " Toggle=notifications blocked by SafeDK";
                Logger.i(sdkName + TAG, toastMessage);
                // The advice can run on whatever thread called notify or cancel, so the toast is
                // posted to the main looper, where UI work must happen.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The config instance is fetched again when the runnable runs on the main
                        // thread, not captured when the message is posted.
                        Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }

        return result;
    }
}
