/*
 * Wraps Chartboost SDK entry points in AspectJ around advice so that each one can be switched off
 * by a per-SDK toggle read from SafeDKConfig. Plain SDK calls log their signature and, when the
 * toggle is off, return at once with null or false. Otherwise they run the real method inside a
 * StartTimeStats measurement that is stopped only if startMeasure accepted it. Advice on the SDK's
 * activities, when the toggle is off, replaces their onCreate and onDestroy with static dispatch
 * helpers and finishes the activity after onCreate. The aspect is one instance built in the static
 * initializer, and aspectOf fails if building it threw.
 */
package com.safedk.android.aspects;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.unity.CBUnityPlayerActivity;
import com.chartboost.sdk.unity.CBUnityPlayerNativeActivity;
import com.chartboost.sdk.unity.CBUnityPlayerProxyActivity;
import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;
import com.safedk.android.StartTimeStats;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * This class is an aspect for all Chartboost related flows
 */
@ajcPrivileged
@Aspect
public class Chartboost {

    /**
     * Log tag for every Logger.d call in this class, including the toggle result that isSDKEnabled
     * prints on each advised call.
     */
    private static final String TAG = "Chartboost";

    /**
     * Used twice: as the key for the toggle lookup in isSDKEnabled and as the SDK name passed to
     * stopMeasure. Changing it moves both the switch and the timing bucket together.
     */
    private static final String SDK_PACKAGE_NAME = "com.chartboost";

    /**
     * A call pointcut matches the call site, and the !within clause drops sites inside any
     * com.chartboost package. Only app code calling into the plugin is advised; the SDK's own
     * calls to this method pass straight through. The empty body is how annotation-style AspectJ
     * declares a named pointcut.
     */
    @Pointcut("(call(void com.chartboost.sdk.unity.CBPlugin.onCreate(android.app.Activity)) && !within(com.chartboost..*))")
    public void CBPluginOnCreateb60972430211531dd879da06cb8f499a() {
    }

    /**
     * When the toggle is off, proceed is never reached, so the plugin's onCreate body does not run
     * at all for that call.
     */
    @Around("CBPluginOnCreateb60972430211531dd879da06cb8f499a()")
    public void aroundCbPluginOnCreate(final ProceedingJoinPoint joinPoint) throws Throwable {

        // Logged before the toggle check, so blocked calls still leave a trace with their full
        // signature.
        Logger.d(TAG, joinPoint.getSignature().toString());

        // An early return here skips both the real call and the timing, so nothing is recorded for
        // blocked calls.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        // The start time is taken just before startMeasure, and startMeasure's boolean says
        // whether this call opened a measurement. Only a true result leads to the matching
        // stopMeasure below, so a call that did not open one never closes one.
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            // If proceed throws, the exception reaches the caller and this stopMeasure is skipped.
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Same call-site rule as above, but for the static accessor that returns the SDK instance.
     */
    @Pointcut("(call(com.chartboost.sdk.Chartboost com.chartboost.sdk.Chartboost.sharedChartboost()) && !within(com.chartboost..*))")
    public void ChartboostSharedChartboost95a1f9e9e78f5a4b3ee991c3c93942aa() {
    }

    @Around("ChartboostSharedChartboost95a1f9e9e78f5a4b3ee991c3c93942aa()")
    public com.chartboost.sdk.Chartboost aroundSharedChartboost(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Starting at null makes the blocked path return null to the caller. Code that calls
        // sharedChartboost must therefore handle a null instance whenever the toggle is off.
        com.chartboost.sdk.Chartboost chartboost = null;

        // Returning here hands back the null from above rather than the real instance.
        if (!isSDKEnabled()) {
            return chartboost;
        }

        //timer log
        long time = System.currentTimeMillis();
        // Same pairing as the other advice: elapsed time is counted from the time value taken on
        // the previous line.
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        chartboost = (com.chartboost.sdk.Chartboost) joinPoint.proceed();

        //timer log
        if (started) {
            // The signature string passed here is the one already logged on entry, so log lines
            // and timing entries can be matched up.
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

        return chartboost;
    }

    /**
     * onDestroy(Activity) called from outside the SDK packages; when blocked, the SDK gets no
     * destroy notice for that activity.
     */
    @Pointcut("(call(void com.chartboost.sdk.Chartboost.onDestroy(android.app.Activity)) && !within(com.chartboost..*))")
    public void ChartboostOnDestroy23cb3821e4931b6a7431220c325d3952() {
    }

    @Around("ChartboostOnDestroy23cb3821e4931b6a7431220c325d3952()")
    public void aroundChartboostOnDestroy(final ProceedingJoinPoint joinPoint) throws Throwable {

        // Each lifecycle advice repeats the same sequence: log, check the toggle, measure,
        // proceed, stop the measurement.
        Logger.d(TAG, joinPoint.getSignature().toString());

        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        // Timing is per call, so each onDestroy is measured on its own.
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Matches app-side calls to onStart(Activity), excluding calls made from inside the SDK.
     */
    @Pointcut("(call(void com.chartboost.sdk.Chartboost.onStart(android.app.Activity)) && !within(com.chartboost..*))")
    public void ChartboostOnStart1bb2bf140361c4e7dbaff4e90843bdce() {
    }

    @Around("ChartboostOnStart1bb2bf140361c4e7dbaff4e90843bdce()")
    public void aroundChartboostOnStart(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Blocked onStart calls do nothing, so the SDK never sees the activity start.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            // Closes the measurement opened above only when startMeasure returned true.
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Matches calls to the no-argument startSession from outside the SDK packages.
     */
    @Pointcut("(call(void com.chartboost.sdk.Chartboost.startSession()) && !within(com.chartboost..*))")
    public void ChartboostStartSession6e8e3997447b50f3ef9866833818ef78() {
    }

    @Around("ChartboostStartSession6e8e3997447b50f3ef9866833818ef78()")
    public void aroundChartboostStartSession(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // With the toggle off, no session is started and no timing is recorded.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        // Same start-and-stop pairing as the other advice, keyed by SDK_PACKAGE_NAME.
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Matches app-side calls to onStop(Activity).
     */
    @Pointcut("(call(void com.chartboost.sdk.Chartboost.onStop(android.app.Activity)) && !within(com.chartboost..*))")
    public void ChartboostOnStop13aabd33cd9504b360dddb9e1cdee380() {
    }

    @Around("ChartboostOnStop13aabd33cd9504b360dddb9e1cdee380()")
    public void aroundChartboostOnStop(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // A blocked onStop returns without calling the SDK.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            // Recorded only when this call owns the measurement.
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Unlike the call pointcuts above, this execution pointcut matches the method body itself.
     * Every run of CBPlugin.init is advised, whoever calls it, and there is no exclusion of
     * com.chartboost code.
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.init())")
    public void CBPluginInit73b8e925d184dcedead7bd4d2703dd75() {

    }

    @Around("CBPluginInit73b8e925d184dcedead7bd4d2703dd75()")
    public void aroundCbPluginInit(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // With the toggle off, init does nothing, so later plugin calls see an SDK that was never
        // set up.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        // Measures the whole body of init, because the join point is the method's own execution.
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Advises the body of the boolean query, so the result passes back through this advice.
     */
    @Pointcut("execution(boolean com.chartboost.sdk.unity.CBPlugin.getImpressionsUseActivities())")
    public void CBPluginGetImpressionsUseActivitiese2c8b6c20b6934d00b81c59867612dcc() {
    }

    @Around("CBPluginGetImpressionsUseActivitiese2c8b6c20b6934d00b81c59867612dcc()")
    public boolean aroundCbPluginGetImpressionsUseActivities(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Blocked calls answer false instead of asking the SDK. Every boolean advice here follows
        // this rule.
        if (!isSDKEnabled()) {
            return false;
        }

        //timer log
        long time = System.currentTimeMillis();
        // proceed returns Object; the cast two lines down unboxes it to boolean, so a null result
        // would throw NullPointerException there.
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        boolean ret = (boolean) joinPoint.proceed();

        //timer log
        if (started) {
            // The value from proceed is kept in ret and returned after timing, so timing never
            // changes the answer.
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

        return ret;
    }

    /**
     * Advises the body of onBackPressed; its boolean goes back to whoever called it.
     */
    @Pointcut("execution(boolean com.chartboost.sdk.unity.CBPlugin.onBackPressed())")
    public void CBPluginOnBackPressed9da42069caa6bdb9a1ec1bd3427ad632() {

    }

    @Around("CBPluginOnBackPressed9da42069caa6bdb9a1ec1bd3427ad632()")
    public boolean aroundCbPluginOnBackPressed(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // When blocked, false is returned and the SDK never sees the back press.
        if (!isSDKEnabled()) {
            return false;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        boolean ret = (boolean) joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

        return ret;
    }

    /**
     * Advises the body of cacheInterstitial(String); the String argument passes through proceed
     * unchanged.
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.cacheInterstitial(java.lang.String))")
    public void CBPluginCacheInterstitial5b5bc464f29be79a3f6e6a5f0e097e27() {

    }

    @Around("CBPluginCacheInterstitial5b5bc464f29be79a3f6e6a5f0e097e27()")
    public void aroundCbPluginCacheInterstitial(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // A blocked cache request returns without caching anything.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Boolean query taking a String argument, advised at execution.
     */
    @Pointcut("execution(boolean com.chartboost.sdk.unity.CBPlugin.hasCachedInterstitial(java.lang.String))")
    public void CBPluginHasCachedInterstitialfd03e5ebbdbbdb8cb5212b47bd48a61b() {

    }

    @Around("CBPluginHasCachedInterstitialfd03e5ebbdbbdb8cb5212b47bd48a61b()")
    public boolean aroundCbPluginHasCachedInterstitial(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // When blocked, this always reports false, which agrees with cacheInterstitial caching
        // nothing while the toggle is off.
        if (!isSDKEnabled()) {
            return false;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        boolean ret = (boolean) joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

        return ret;
    }

    /**
     * Advises the body of showInterstitial(String).
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.showInterstitial(java.lang.String))")
    public void CBPluginShowInterstitial8669308aedf3cc2b52c2d6f8a7ec4b04() {

    }

    @Around("CBPluginShowInterstitial8669308aedf3cc2b52c2d6f8a7ec4b04()")
    public void aroundCbPluginShowInterstitial(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // A blocked show request returns without calling the SDK.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log
    }

    /**
     * Advises the body of the no-argument cacheMoreApps.
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.cacheMoreApps())")
    public void CBPluginCacheMoreApps89c1a88dfd7a4b2ab537cfff350be1af() {

    }

    @Around("CBPluginCacheMoreApps89c1a88dfd7a4b2ab537cfff350be1af()")
    public void aroundCbPluginCacheMoreApps(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Blocked calls skip both the body and the timing.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Boolean query with no arguments, advised at execution.
     */
    @Pointcut("execution(boolean com.chartboost.sdk.unity.CBPlugin.hasCachedMoreApps())")
    public void CBPluginHasCachedMoreAppsd16e4d0c8121c225780d4c048b6fd95d() {

    }

    @Around("CBPluginHasCachedMoreAppsd16e4d0c8121c225780d4c048b6fd95d()")
    public boolean aroundCbPluginHasCachedMoreApps(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Reports false when blocked, in line with cacheMoreApps doing nothing while the toggle is
        // off.
        if (!isSDKEnabled()) {
            return false;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        boolean ret = (boolean) joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

        return ret;
    }

    /**
     * Advises the body of showMoreApps.
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.showMoreApps())")
    public void CBPluginShowMoreApps20286269d2b08ba1c3c4bdb69caf32b5() {

    }

    @Around("CBPluginShowMoreApps20286269d2b08ba1c3c4bdb69caf32b5()")
    public void aroundCbPluginShowMoreApps(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // A blocked call returns at once.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Advises the body of forceOrientation(String).
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.forceOrientation(java.lang.String))")
    public void CBPluginForceOrientationb5a1dccc06d1d0a4e462ddcd34270180() {

    }

    @Around("CBPluginForceOrientationb5a1dccc06d1d0a4e462ddcd34270180()")
    public void aroundCbPluginForceOrientation(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // When blocked, the orientation string is never passed to the SDK.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Advises the body of trackEvent(String).
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.trackEvent(java.lang.String))")
    public void CBPluginTrackEvent7f2464a434ed056b62bfa55fcd46755a() {

    }

    @Around("CBPluginTrackEvent7f2464a434ed056b62bfa55fcd46755a()")
    public void aroundCbPluginTrackEvent(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Blocked events are dropped rather than queued, so they are not sent later if the toggle
        // is turned on.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Advises the two-String form of the event call.
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.trackEventWithMetadata(java.lang.String, java.lang.String))")
    public void CBPluginTrackEventWithMetadata1604912bbb20fd94c895bcdc31ecbc87() {

    }

    @Around("CBPluginTrackEventWithMetadata1604912bbb20fd94c895bcdc31ecbc87()")
    public void aroundCbPluginTrackEventWithMetadata(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Same drop-on-disabled rule as trackEvent.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Advises the (String, float) form; the float argument is passed through unchanged by proceed.
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.trackEventWithValue(java.lang.String, float))")
    public void CBPluginTrackEventWithValue5b954ae17fe5b8d2a9d209f287e85dc8() {

    }

    @Around("CBPluginTrackEventWithValue5b954ae17fe5b8d2a9d209f287e85dc8()")
    public void aroundCbPluginTrackEventWithValue(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Same drop-on-disabled rule as trackEvent.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * Advises the three-argument form, matched on the exact parameter list (String, float,
     * String).
     */
    @Pointcut("execution(void com.chartboost.sdk.unity.CBPlugin.trackEventWithValueAndMetadata(java.lang.String, float, java.lang.String))")
    public void CBPluginTrackEventWithValueAndMetadata51dcce7fc4a0d94884f50d32458b257a() {

    }

    @Around("CBPluginTrackEventWithValueAndMetadata51dcce7fc4a0d94884f50d32458b257a()")
    public void aroundCbPluginTrackEventWithValueAndMetadata(final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // Same drop-on-disabled rule as trackEvent.
        if (!isSDKEnabled()) {
            return;
        }

        //timer log
        long time = System.currentTimeMillis();
        // As in every event advice, timing covers only the proceed call.
        boolean started = StartTimeStats.getInstance().startMeasure();
        //end timer log

        joinPoint.proceed();

        //timer log
        if (started) {
            StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, time, joinPoint.getSignature().toString());
        }
        //end timer log

    }

    /**
     * args(bundle) binds the Bundle given to onCreate to the pointcut parameter, and the execution
     * clause limits the match to the activity's own onCreate body.
     */
    @Pointcut("(target(com.chartboost.sdk.CBImpressionActivity) && (args(bundle) && execution(void com.chartboost.sdk.CBImpressionActivity.onCreate(android.os.Bundle))))")
    public void CBImpressionActivityOnCreate68f48a23989015abebb3862f0a730573(Bundle bundle) {

    }

    /**
     * In annotation-style AspectJ, binding is by name: "s" and "bundle" in this string must
     * match the advice parameter names, or weaving fails. The activity and its Bundle are bound so
     * the disabled path can call the activity directly.
     */
    @Around("(target(s) && CBImpressionActivityOnCreate68f48a23989015abebb3862f0a730573(bundle))")
    public void aroundImpressionActivityOnCreate(Bundle bundle,
                                                 CBImpressionActivity s,
                                                 final ProceedingJoinPoint joinPoint) throws Throwable {

        // This advice has no timing; it only logs and chooses between the SDK's onCreate and the
        // bypass below.
        Logger.d(TAG, joinPoint.getSignature().toString());

        // When enabled, proceed runs the activity's own onCreate with the bound Bundle.
        if (isSDKEnabled()) {
            joinPoint.proceed();
        } else {
            //turn off the activity we're not using
            ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_CBImpressionActivity$_onCreate(s, bundle);
            // finish is called only after the onCreate dispatch returns, so the activity is closed
            // right after it is created while the toggle is off.
            s.finish();
        }

    }

    // runs the base Activity.onCreate, bypassing the SDK's override
    public static void ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_CBImpressionActivity$_onCreate(CBImpressionActivity activity,
                                                                                                                               Bundle bundle) {
        // Static, with the activity as an explicit first argument, so it can be called without an
        // instance of this aspect.
        activity.ajc$superDispatch$com_chartboost_sdk_CBImpressionActivity$onCreate(bundle);
    }

    /**
     * Matches the activity's own onDestroy body; there is no args clause because onDestroy takes
     * no parameters.
     */
    @Pointcut("(target(com.chartboost.sdk.CBImpressionActivity) && execution(void com.chartboost.sdk.CBImpressionActivity.onDestroy()))")
    public void CBImpressionActivityOnDestroy77af1ff323d11de47ccc1c958c637f88() {

    }

    @Around("(target(s) && CBImpressionActivityOnDestroy77af1ff323d11de47ccc1c958c637f88())")
    public void aroundImpressionActivityOnDestroy(CBImpressionActivity s, final ProceedingJoinPoint joinPoint) throws Throwable {

        // Like the onCreate advice, this only logs and chooses a path.
        Logger.d(TAG, joinPoint.getSignature().toString());

        // When enabled, the SDK's onDestroy runs as usual; otherwise the static dispatch below is
        // used in its place.
        if (isSDKEnabled()) {
            joinPoint.proceed();
        } else {
            //only run the base activity teardown
            ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_CBImpressionActivity$_onDestroy(s);
        }

    }

    // runs the base Activity.onDestroy, bypassing the SDK's override
    public static void ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_CBImpressionActivity$_onDestroy(CBImpressionActivity activity) {
        // Takes no Bundle, matching onDestroy's empty parameter list.
        activity.ajc$superDispatch$com_chartboost_sdk_CBImpressionActivity$onDestroy();
    }

    /**
     * Same shape as the impression activity pointcut, applied to
     * CBUnityPlayerProxyActivity.onCreate.
     */
    @Pointcut("(target(com.chartboost.sdk.unity.CBUnityPlayerProxyActivity) && (args(bundle) && execution(void com.chartboost.sdk.unity.CBUnityPlayerProxyActivity.onCreate(android.os.Bundle))))")
    public void CBUnityPlayerProxyActivityOnCreate8912cc5787a693dcec77f83b713955e0(Bundle bundle) {

    }

    @Around("(target(s) && CBUnityPlayerProxyActivityOnCreate8912cc5787a693dcec77f83b713955e0(bundle))")
    public void aroundProxyActivityOnCreate(Bundle bundle,
                                            CBUnityPlayerProxyActivity s,
                                            final ProceedingJoinPoint joinPoint) throws Throwable {

        // Logs and branches only; no timing is done for activity lifecycles.
        Logger.d(TAG, joinPoint.getSignature().toString());

        // When enabled, the activity's own onCreate runs through proceed.
        if (isSDKEnabled()) {
            joinPoint.proceed();
        } else {
            //turn off the activity we're not using
            ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerProxyActivity$_onCreate(s, bundle);
            // Closes the activity once the onCreate dispatch returns, as for the impression
            // activity.
            s.finish();
        }

    }

    // runs the base Activity.onCreate, bypassing the SDK's override
    public static void ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerProxyActivity$_onCreate(CBUnityPlayerProxyActivity activity,
                                                                                                                                           Bundle bundle) {
        // Static helper that takes the proxy activity and its Bundle explicitly.
        activity.ajc$superDispatch$com_chartboost_sdk_unity_CBUnityPlayerProxyActivity$onCreate(bundle);
    }

    /**
     * Same pattern again for CBUnityPlayerActivity.onCreate.
     */
    @Pointcut("(target(com.chartboost.sdk.unity.CBUnityPlayerActivity) && (args(bundle) && execution(void com.chartboost.sdk.unity.CBUnityPlayerActivity.onCreate(android.os.Bundle))))")
    public void CBUnityPlayerActivityOnCreate24bc8168f45df44f9fe2be05b049ddfc(Bundle bundle) {

    }

    @Around("(target(s) && CBUnityPlayerActivityOnCreate24bc8168f45df44f9fe2be05b049ddfc(bundle))")
    public void aroundUnityPlayerActivityOnCreate(Bundle bundle,
                                                  CBUnityPlayerActivity s,
                                                  final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // When enabled, the activity's own onCreate runs through proceed.
        if (isSDKEnabled()) {
            joinPoint.proceed();
        } else {
            //turn off the activity we're not using
            ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onCreate(s, bundle);
            // Closes the activity once the onCreate dispatch returns.
            s.finish();
        }

    }

    // runs the base Activity.onCreate, bypassing the SDK's override
    public static void ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onCreate(CBUnityPlayerActivity activity,
                                                                                                                                      Bundle bundle) {
        // Static helper that takes this activity type and its Bundle explicitly.
        activity.ajc$superDispatch$com_chartboost_sdk_unity_CBUnityPlayerActivity$onCreate(bundle);
    }

    /**
     * onDestroy pointcut for CBUnityPlayerActivity; no arguments are bound.
     */
    @Pointcut("(target(com.chartboost.sdk.unity.CBUnityPlayerActivity) && execution(void com.chartboost.sdk.unity.CBUnityPlayerActivity.onDestroy()))")
    public void CBUnityPlayerActivityOnDestroy1cd1bfa8adab0085a3fe49a1b3caceed() {

    }

    @Around("(target(s) && CBUnityPlayerActivityOnDestroy1cd1bfa8adab0085a3fe49a1b3caceed())")
    public void aroundUnityPlayerActivityOnDestroy(CBUnityPlayerActivity s, final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // When enabled, the activity's own onDestroy runs; otherwise the static dispatch runs in
        // its place.
        if (isSDKEnabled()) {
            joinPoint.proceed();
        } else {
            //only run the base activity teardown
            ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onDestroy(s);
        }

    }

    // runs the base Activity.onDestroy, bypassing the SDK's override
    public static void ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onDestroy(CBUnityPlayerActivity activity) {
        // Static helper for onDestroy that takes the activity explicitly.
        activity.ajc$superDispatch$com_chartboost_sdk_unity_CBUnityPlayerActivity$onDestroy();
    }

    /**
     * Same onCreate pattern for CBUnityPlayerNativeActivity.
     */
    @Pointcut("(target(com.chartboost.sdk.unity.CBUnityPlayerNativeActivity) && (args(bundle) && execution(void com.chartboost.sdk.unity.CBUnityPlayerNativeActivity.onCreate(android.os.Bundle))))")
    public void CBUnityPlayerNativeActivityOnCreate09db40dc0334e3ebe698b56a90051c14(Bundle bundle) {

    }

    @Around("(target(s) && CBUnityPlayerNativeActivityOnCreate09db40dc0334e3ebe698b56a90051c14(bundle))")
    public void aroundNativeActivityOnCreate(Bundle bundle,
                                             CBUnityPlayerNativeActivity s,
                                             final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // When enabled, the activity's own onCreate runs through proceed.
        if (isSDKEnabled()) {
            joinPoint.proceed();
        } else {
            //turn off the activity we're not using
            ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerNativeActivity$_onCreate(s, bundle);
            // Closes the activity once the onCreate dispatch returns.
            s.finish();
        }

    }

    // runs the base Activity.onCreate, bypassing the SDK's override
    public static void ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerNativeActivity$_onCreate(CBUnityPlayerNativeActivity activity,
                                                                                                                                            Bundle bundle) {
        // Static helper that takes this activity type and its Bundle explicitly.
        activity.ajc$superDispatch$com_chartboost_sdk_unity_CBUnityPlayerNativeActivity$onCreate(bundle);
    }

    /**
     * onDestroy pointcut for CBUnityPlayerNativeActivity.
     */
    @Pointcut("(target(com.chartboost.sdk.unity.CBUnityPlayerNativeActivity) && execution(void com.chartboost.sdk.unity.CBUnityPlayerNativeActivity.onDestroy()))")
    public void CBUnityPlayerNativeActivityOnDestroy4d0d1b732d0d6b3126bc41ec351b74d8() {

    }

    @Around("(target(s) && CBUnityPlayerNativeActivityOnDestroy4d0d1b732d0d6b3126bc41ec351b74d8())")
    public void aroundNativeActivityOnDestroy(CBUnityPlayerNativeActivity s, final ProceedingJoinPoint joinPoint) throws Throwable {

        Logger.d(TAG, joinPoint.getSignature().toString());

        // When enabled, the activity's own onDestroy runs; otherwise the static dispatch runs in
        // its place.
        if (isSDKEnabled()) {
            joinPoint.proceed();
        } else {
            //only run the base activity teardown
            ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerNativeActivity$_onDestroy(s);
        }

    }

    // runs the base Activity.onDestroy, bypassing the SDK's override
    public static void ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerNativeActivity$_onDestroy(CBUnityPlayerNativeActivity activity) {
        // Static helper for onDestroy that takes the activity explicitly.
        activity.ajc$superDispatch$com_chartboost_sdk_unity_CBUnityPlayerNativeActivity$onDestroy();
    }

    /**
     * The disabled branches of the around advice call these static entry points. Each one forwards
     * to the activity's own dispatch2 method with the same lifecycle name, passing the Bundle on
     * for onCreate.
     */
    public static void ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_CBImpressionActivity$_onCreate(CBImpressionActivity activity,
                                                                                                                                        Bundle bundle) {
        activity.ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onCreate(bundle);
    }

    /**
     * onDestroy form for the impression activity; nothing is passed but the activity.
     */
    public static void ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_CBImpressionActivity$_onDestroy(CBImpressionActivity activity) {
        activity.ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onDestroy();
    }

    /**
     * Forwards onCreate for CBUnityPlayerActivity, Bundle included.
     */
    public static void ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onCreate(CBUnityPlayerActivity activity,
                                                                                                                                               Bundle bundle) {
        activity.ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onCreate(bundle);
    }

    /**
     * Forwards onDestroy for CBUnityPlayerActivity.
     */
    public static void ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onDestroy(CBUnityPlayerActivity activity) {
        activity.ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onDestroy();
    }

    /**
     * Forwards onCreate for CBUnityPlayerNativeActivity.
     */
    public static void ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerNativeActivity$_onCreate(CBUnityPlayerNativeActivity activity,
                                                                                                                                                     Bundle bundle) {
        activity.ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onCreate(bundle);
    }

    /**
     * Forwards onDestroy for CBUnityPlayerNativeActivity.
     */
    public static void ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerNativeActivity$_onDestroy(CBUnityPlayerNativeActivity activity) {
        activity.ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onDestroy();
    }

    /**
     * Forwards onCreate for the proxy activity, the only dispatch1 form defined here for that
     * type.
     */
    public static void ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerProxyActivity$_onCreate(CBUnityPlayerProxyActivity activity,
                                                                                                                                                    Bundle bundle) {
        activity.ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onCreate(bundle);
    }

    //region Safe
    private static boolean isSDKEnabled() {

        // Defaults to enabled, so with no config instance every advised call goes through to the
        // SDK.
        boolean isEnabled = true;

        //use the SDK toggle from the SafeDK config when it is available
        if (SafeDKConfig.getInstance() != null) {

            // The toggle is looked up by SDK_PACKAGE_NAME on every call and never cached, so a
            // toggle change is seen on the next advised call.
            isEnabled = SafeDKConfig.getInstance().getToggles(SDK_PACKAGE_NAME).isSDKEnabled();
        }

        // Runs on every advised call, so a log line with the toggle value appears each time.
        Logger.d(TAG, "Master enabled = " + isEnabled);

        // The && stops the second getInstance() call unless isEnabled is false. For example, with
        // no config, isEnabled stays true, !isEnabled is false, and isDebug is never reached. It
        // only runs after the lookup at 843 returned false.
        if (!isEnabled && SafeDKConfig.getInstance().isDebug()) {
            // Toasts have to be shown from a thread that has a Looper, and advice may run on any
            // thread, so the toast is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Shown on each blocked call while in debug mode, so repeated blocked calls
                    // post repeated toasts.
                    Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), "SDK 'Chartboost' blocked by SafeDK", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Callers treat false as "skip the SDK": void advice returns, boolean advice returns
        // false, and the accessor returns null.
        return isEnabled;
    }

    /**
     * Public static wrapper that lets code outside this class reach the private isSDKEnabled,
     * including its logging and debug toast.
     */
    public static boolean ajc$privMethod$com_safedk_android_aspects_Chartboost$com_safedk_android_aspects_Chartboost$isSDKEnabled() {
        return isSDKEnabled();
    }

    //endregion

    public static final Chartboost aspectOf() {
        // Null here means the static initializer's ajc$postClinit threw, and that Throwable is
        // passed as the exception's cause.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_safedk_android_aspects_Chartboost", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers check for the instance without the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Set once by ajc$postClinit during class initialization and read by aspectOf and hasAspect.
     */
    public static Chartboost ajc$perSingletonInstance = null;

    /**
     * Holds whatever ajc$postClinit threw, so aspectOf can report it later instead of failing with
     * no cause.
     */
    private static Throwable ajc$initFailureCause;

    static {
        // Catching Throwable keeps a failed constructor from failing class initialization; the
        // failure shows up later through aspectOf.
        try {
            ajc$postClinit();
        } catch (Throwable t) {
            ajc$initFailureCause = t;
        }
    }

    /**
     * Builds the single aspect instance that every advice call shares.
     */
    private static void ajc$postClinit() {
        Chartboost.ajc$perSingletonInstance = new Chartboost();
    }
}
