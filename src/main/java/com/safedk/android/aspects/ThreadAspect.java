/*
 * Counts, without blocking, each Thread start, AsyncTask execute, ProcessBuilder start and
 * Executor execute call made from code inside a fixed set of SDK packages. Each around advice
 * first calls one shared reporting method and then proceeds with the original call, passing back
 * its result where it has one. The reporting method maps the caller's package to a known SDK
 * package prefix, caching the result in a concurrent map, and adds a thread event for that prefix
 * to StartTimeStats. Callers that match no prefix are logged and not counted.
 */
package com.safedk.android.aspects;

import com.safedk.android.Logger;
import com.safedk.android.StartTimeStats;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ThreadAspect {
    /**
     * Also used as the suffix of each per-SDK log tag in sendThreadReport.
     */
    private static String TAG = ThreadAspect.class.getSimpleName();

    // Key is the package name of the code that calls the thread creation. Value is the SDK package name.
    private static ConcurrentHashMap<String, String> callPackageToSdkPackage = new ConcurrentHashMap<>();

    // Key is SDK package name. Value is SDK display name.
    private static HashMap<String, String> sdkPackageToName = new HashMap<>();

    // SDKs for which to intercept the calls to create threads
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
     * Uses the same prefix lookup as NotificationsAspect but keeps its own cache. No listed prefix
     * is a prefix of another, so a caller in P.sub, where P is a listed prefix, always resolves to
     * P.
     */
    private static void sendThreadReport(JoinPoint.StaticPart staticPart, String method) {
        String callPackage = staticPart.getSourceLocation().getWithinType().getPackage().getName();
        String sdkPackage = callPackageToSdkPackage.get(callPackage);
        if (sdkPackage == null) {
            for (String knownSdk : sdksPackages) {
                if (callPackage.startsWith(knownSdk)) {
                    sdkPackage = knownSdk;
                    break;
                }
            }

            // An unmatched caller is returned before caching, so it is rescanned on every call and
            // adds no event.
            if (sdkPackage == null) {
                Logger.d(TAG, "sdkPackage is null");
                return;
            }

            callPackageToSdkPackage.put(callPackage, sdkPackage);
        }

        String sdkName = sdkPackageToName.get(sdkPackage);
        Logger.d(sdkName + TAG, method + " callee:" + staticPart.getSignature().toString());

        // Events are recorded under the SDK prefix, so calls from all subpackages of one SDK are
        // counted together.
        StartTimeStats.getInstance().addThreadEvent(sdkPackage);
    }

    /**
     * Matches call sites of Thread.start only where the calling code lies in one of these
     * packages. Any package added here also needs entries in sdksPackages and sdkPackageToName, or
     * its calls are never counted.
     */
    @Pointcut("(call(void java.lang.Thread.start(..)) " +
            "&& (within(com.amazon.inapp.purchasing..*) " +
            "|| (within(org.fmod..*) " +
            "|| (within(com.sec.android.iap..*) " +
            "|| (within(com.flurry..*) " +
            "|| (within(com.chartboost..*) " +
            "|| (within(com.facebook..*) " +
            "|| within(com.appsflyer..*))))))))")
    void threadStart() {
    }

    @Around("threadStart()")
    public void threadStartAround(final ProceedingJoinPoint joinPoint, final JoinPoint.StaticPart thisJoinPointStaticPart) throws Throwable {
        // The event is recorded before proceed, so it is counted even if start then throws, for
        // example IllegalThreadStateException when a thread is started twice.
        sendThreadReport(thisJoinPointStaticPart, "threadStart");
        joinPoint.proceed();
    }

    /**
     * Only execute overloads that return an AsyncTask match. The static void execute(Runnable)
     * does not.
     */
    @Pointcut("(call(android.os.AsyncTask android.os.AsyncTask.execute(..)) " +
            "&& (within(com.amazon.inapp.purchasing..*) " +
            "|| (within(org.fmod..*) " +
            "|| (within(com.sec.android.iap..*) " +
            "|| (within(com.flurry..*) " +
            "|| (within(com.chartboost..*) " +
            "|| (within(com.facebook..*) " +
            "|| within(com.appsflyer..*))))))))")
    void asyncTaskExe() {
    }

    /**
     * Returns the AsyncTask from proceed, so a caller that chains on the result, such as
     * execute(...).get(), still receives it.
     */
    @Around("asyncTaskExe()")
    public Object asyncTaskExeAround(final ProceedingJoinPoint joinPoint, final JoinPoint.StaticPart thisJoinPointStaticPart) throws Throwable {
        sendThreadReport(thisJoinPointStaticPart, "asyncTaskExe");
        return joinPoint.proceed();
    }

    /**
     * Process launches are counted in the same thread-event tally as threads.
     */
    @Pointcut("(call(java.lang.Process java.lang.ProcessBuilder.start(..)) " +
            "&& (within(com.amazon.inapp.purchasing..*) " +
            "|| (within(org.fmod..*) " +
            "|| (within(com.sec.android.iap..*) " +
            "|| (within(com.flurry..*) " +
            "|| (within(com.chartboost..*) " +
            "|| (within(com.facebook..*) " +
            "|| within(com.appsflyer..*))))))))")
    void processStart() {
    }

    @Around("processStart()")
    public Process processStartAround(final ProceedingJoinPoint joinPoint, final JoinPoint.StaticPart thisJoinPointStaticPart) throws Throwable {
        sendThreadReport(thisJoinPointStaticPart, "processStart");
        // The cast matches the Process return type named in the pointcut.
        return (Process) joinPoint.proceed();
    }

    /**
     * Only execute is named here. Other ways of handing work to an executor, such as
     * ExecutorService.submit, are not matched.
     */
    @Pointcut("(call(void java.util.concurrent.Executor.execute(..)) " +
            "&& (within(com.amazon.inapp.purchasing..*) " +
            "|| (within(org.fmod..*) " +
            "|| (within(com.sec.android.iap..*) " +
            "|| (within(com.flurry..*) " +
            "|| (within(com.chartboost..*) " +
            "|| (within(com.facebook..*) " +
            "|| within(com.appsflyer..*))))))))")
    void threadExecute() {
    }

    @Around("threadExecute()")
    public void threadExecuteAround(final ProceedingJoinPoint joinPoint, final JoinPoint.StaticPart thisJoinPointStaticPart) throws Throwable {
        // Reports first and then proceeds, so an exception from the executor, such as a rejection,
        // reaches the caller after the event has already been counted.
        sendThreadReport(thisJoinPointStaticPart, "threadExecute");
        joinPoint.proceed();
    }
}
