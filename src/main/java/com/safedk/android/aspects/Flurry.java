/*
 * Intercepts calls that app code makes into the FlurryAgent static API and decides, call by call,
 * whether each one may run. Every around advice logs the matched signature and asks isSDKEnabled
 * for the toggle stored under SDK_PACKAGE_NAME. On a false answer the advice returns without
 * invoking the real method, so a blocked void call simply does nothing. On a true answer it notes
 * a start time, asks StartTimeStats whether to measure, proceeds through a small static helper and
 * reports timing under the same package key, and any throwable passes out unchanged through
 * rethrow. One shared instance is built in the static initializer, and aspectOf fails if that step
 * threw.
 */
package com.safedk.android.aspects;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;
import com.safedk.android.StartTimeStats;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;

/**
 * One instance serves every matched call site, and the advice methods keep nothing in fields
 * between calls, so the only shared state is the two static strings and the singleton fields.
 */
@Aspect
@ajcPrivileged
public class Flurry {

    /**
     * Used as the lookup key for SafeDKConfig toggles and as the package label passed to
     * StartTimeStats.stopMeasure, so changing it through the setter below changes both at once.
     */
    private static String SDK_PACKAGE_NAME = "com.flurry";
    /**
     * Log tag that is also embedded in the debug toast text; with the default value a blocked call
     * shows "SDK 'Flurry' blocked by SafeDK".
     */
    private static String TAG = "Flurry";

    /**
     * The single instance handed out by aspectOf; it stays null if construction in the static
     * block threw.
     */
    public static Flurry ajc$perSingletonInstance;
    /**
     * Keeps the throwable from a failed construction so aspectOf can attach it as the cause of
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;

    static {
        ajc$perSingletonInstance = null;
        // Catching Throwable here keeps class initialization from failing; the error is held back
        // until someone asks for the instance.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * The static accessors below expose the private fields and isSDKEnabled to code outside this
     * class without widening their own visibility.
     */
    public static String ajc$inlineAccessFieldGet$com_safedk_android_aspects_Flurry$com_safedk_android_aspects_Flurry$SDK_PACKAGE_NAME() {
        return SDK_PACKAGE_NAME;
    }

    public static String ajc$inlineAccessFieldGet$com_safedk_android_aspects_Flurry$com_safedk_android_aspects_Flurry$TAG() {
        return TAG;
    }

    /**
     * A new value takes effect on the next toggle lookup and the next timing report, because both
     * read the field when they run.
     */
    public static void ajc$inlineAccessFieldSet$com_safedk_android_aspects_Flurry$com_safedk_android_aspects_Flurry$SDK_PACKAGE_NAME(String s) {
        SDK_PACKAGE_NAME = s;
    }

    /**
     * The toast's run method reads TAG when it executes, so a tag changed after posting but before
     * the toast runs appears in that toast.
     */
    public static void ajc$inlineAccessFieldSet$com_safedk_android_aspects_Flurry$com_safedk_android_aspects_Flurry$TAG(String s) {
        TAG = s;
    }

    /**
     * Forwards to isSDKEnabled, so every call through this wrapper also logs and may queue a debug
     * toast.
     */
    public static boolean ajc$inlineAccessMethod$com_safedk_android_aspects_Flurry$com_safedk_android_aspects_Flurry$isSDKEnabled() {
        return isSDKEnabled();
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new Flurry();
    }

    /**
     * Same forwarding as the wrapper above, with the same logging and toast side effects on each
     * call.
     */
    public static boolean ajc$privMethod$com_safedk_android_aspects_Flurry$com_safedk_android_aspects_Flurry$isSDKEnabled() {
        return isSDKEnabled();
    }

    /**
     * Returns the shared instance; when the static block failed to create it, throws
     * NoAspectBoundException carrying initFailureCause.
     */
    public static Flurry aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_safedk_android_aspects_Flurry", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without risking the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Defaults to true when SafeDKConfig has no instance yet, so calls are allowed through before
     * configuration is available.
     */
    private static boolean isSDKEnabled() {
        boolean shouldCallSDK = true;
        if (null != SafeDKConfig.getInstance()){
        	shouldCallSDK = SafeDKConfig.getInstance().getToggles(SDK_PACKAGE_NAME).isSDKEnabled();
        }

        Logger.d(TAG, "Master enabled = "+shouldCallSDK);

        // The no-config case never reaches isDebug here: without a config shouldCallSDK stays true
        // and the left operand short-circuits. For example, a disabled toggle with debug on
        // returns false, logs "Master enabled = false" and queues a toast.
        if (!shouldCallSDK && SafeDKConfig.getInstance().isDebug())
        {
            // Toasts need a Looper thread and advice may run on any thread, so the toast is posted
            // to the main looper instead of being shown directly; it appears after this method has
            // already returned.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(),
                            "SDK '"+TAG+"' blocked by SafeDK", Toast.LENGTH_SHORT).show();
                }
            });

        }

        return shouldCallSDK;
    }

    /**
     * Matches call sites of the no-argument onPageView. The !within clause excludes callers inside
     * com.flurry and its subpackages, so calls the SDK makes to itself are never gated.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.onPageView()) && !within(com.flurry..*))")
    public void FlurryAgentOnPageView9f4b62438fde899cd037352053fbc0ab() {}

    /**
     * The same steps repeat in every advice below: log, gate, time, proceed, report. A blocked
     * call returns before startMeasure, so no measurement is ever started for it.
     */
    @Around(argNames = "closure", value = "FlurryAgentOnPageView9f4b62438fde899cd037352053fbc0ab()")
    public void aroundFlurryAgentOnPageView(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						// The clock is read before startMeasure, so any time spent inside
						// startMeasure counts toward the measured span.
						long startTime = System.currentTimeMillis();
						// Only a true result leads to stopMeasure below, which keeps start and
						// stop calls paired.
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            // If the real call throws, control jumps to the catch and stopMeasure is skipped, so a
            // failed call is never reported.
            proceedFlurryAgentOnPageView(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            // Because rethrow's declared return type is RuntimeException, this throw statement
            // tells the compiler the method cannot fall through, while the real throwable, checked
            // or not, propagates unchanged.
            throw rethrow(thr);
        }
    }

    /**
     * Proceeds with an empty argument array and discards the result through Conversions.voidValue,
     * since the matched method returns void.
     */
    static void proceedFlurryAgentOnPageView(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches setUserId(String) call sites outside com.flurry; when the toggle is off, the user id
     * never reaches the SDK.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setUserId(java.lang.String)) && !within(com.flurry..*))")
    public void FlurryAgentSetUserId1544899b18b3e69c44f8515708228421() {}

    @Around(argNames = "closure", value = "FlurryAgentSetUserId1544899b18b3e69c44f8515708228421()")
    public void aroundFlurryAgentSetUserId(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            // A blocked call leaves only the signature log line and the "Master enabled" line,
            // plus a toast in debug mode.
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentSetUserId(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    /**
     * Same shape as the other proceed helpers: an empty argument array and a void result that is
     * thrown away.
     */
    static void proceedFlurryAgentSetUserId(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Only the int form of setAge is matched; a setAge overload with any other parameter type
     * would not pass through this advice.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setAge(int)) && !within(com.flurry..*))")
    public void FlurryAgentSetAge8f3b1235b34812146c39137bb5b7c331() {}

    @Around(argNames = "closure", value = "FlurryAgentSetAge8f3b1235b34812146c39137bb5b7c331()")
    public void aroundFlurryAgentSetAge(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            // Allowed setAge calls are timed exactly like session calls; every gated method is
            // measured the same way whatever its cost.
            proceedFlurryAgentSetAge(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentSetAge(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * setLogLevel is gated by the same package toggle as the analytics calls, so turning the SDK
     * off also keeps log settings from reaching it.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setLogLevel(int)) && !within(com.flurry..*))")
    public void FlurryAgentSetLogLevela1434b3d7a6b02d8b6905c62148eb551() {}

    @Around(argNames = "closure", value = "FlurryAgentSetLogLevela1434b3d7a6b02d8b6905c62148eb551()")
    public void aroundFlurryAgentSetLogLevel(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            // The toggle is read again on each call, so flipping it at runtime affects the very
            // next intercepted call.
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentSetLogLevel(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentSetLogLevel(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches setVersionName(String); a blocked call leaves whatever version name the SDK already
     * had.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setVersionName(java.lang.String)) && !within(com.flurry..*))")
    public void FlurryAgentSetVersionName2cca8a995d6519c40b537a6d553d481b() {}

    @Around(argNames = "closure", value = "FlurryAgentSetVersionName2cca8a995d6519c40b537a6d553d481b()")
    public void aroundFlurryAgentSetVersionName(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            // Proceeds only after the gate and startMeasure; if the order were reversed, blocked
            // calls would run and unblocked timing would miss the call.
            proceedFlurryAgentSetVersionName(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentSetVersionName(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches setUseHttps(boolean); when blocked, the SDK keeps its existing transport setting.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setUseHttps(boolean)) && !within(com.flurry..*))")
    public void FlurryAgentSetUseHttps5886b16afa7a4faec6bfcfe5d0b36382() {}

    @Around(argNames = "closure", value = "FlurryAgentSetUseHttps5886b16afa7a4faec6bfcfe5d0b36382()")
    public void aroundFlurryAgentSetUseHttps(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentSetUseHttps(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentSetUseHttps(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches setCaptureUncaughtExceptions(boolean); when blocked, the SDK's own capture setting
     * is left unchanged.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setCaptureUncaughtExceptions(boolean)) && !within(com.flurry..*))")
    public void FlurryAgentSetCaptureUncaughtExceptionsa3ff979d0d87d970e1c7b61b1c609dfb() {}

    @Around(argNames = "closure", value = "FlurryAgentSetCaptureUncaughtExceptionsa3ff979d0d87d970e1c7b61b1c609dfb()")
    public void aroundFlurryAgentSetCaptureUncaughtExceptions(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentSetCaptureUncaughtExceptions(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            // An exception from the SDK while configuring capture reaches the caller exactly as
            // the unintercepted call would have thrown it.
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentSetCaptureUncaughtExceptions(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches setLogEnabled(boolean), separate from setLogLevel above; each has its own pointcut
     * and is checked on its own.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setLogEnabled(boolean)) && !within(com.flurry..*))")
    public void FlurryAgentSetLogEnabled3abc864808845ed0a5ca01b9355a5b13() {}

    @Around(argNames = "closure", value = "FlurryAgentSetLogEnabled3abc864808845ed0a5ca01b9355a5b13()")
    public void aroundFlurryAgentSetLogEnabled(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentSetLogEnabled(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentSetLogEnabled(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Both parameter types must match exactly. onEndSession has its own pointcut further down, so
     * session start and end are each checked at their own call time, and a toggle flipped in
     * between can allow one and block the other.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.onStartSession(android.content.Context, java.lang.String)) && !within(com.flurry..*))")
    public void FlurryAgentOnStartSession74d422f80a3d550ebe4e8fd2cb63d05d() {}

    @Around(argNames = "closure", value = "FlurryAgentOnStartSession74d422f80a3d550ebe4e8fd2cb63d05d()")
    public void aroundFlurryAgentOnStartSession(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            // With the toggle on, the session start is timed under the package key like every
            // other gated call.
            proceedFlurryAgentOnStartSession(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentOnStartSession(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches setGender(byte); other parameter types for setGender are not matched here.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setGender(byte)) && !within(com.flurry..*))")
    public void FlurryAgentSetGender63c94205f14595d0c2e7c1fe000f5129() {}

    @Around(argNames = "closure", value = "FlurryAgentSetGender63c94205f14595d0c2e7c1fe000f5129()")
    public void aroundFlurryAgentSetGender(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentSetGender(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentSetGender(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches setContinueSessionMillis(long); when blocked, the SDK keeps its current session
     * continuation interval.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.setContinueSessionMillis(long)) && !within(com.flurry..*))")
    public void FlurryAgentSetContinueSessionMillis34665f2faca79fac27e4ded231ec007d() {}

    @Around(argNames = "closure", value = "FlurryAgentSetContinueSessionMillis34665f2faca79fac27e4ded231ec007d()")
    public void aroundFlurryAgentSetContinueSessionMillis(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentSetContinueSessionMillis(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentSetContinueSessionMillis(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches onEndSession(Context) only, independent of the onStartSession gate above.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.onEndSession(android.content.Context)) && !within(com.flurry..*))")
    public void FlurryAgentOnEndSession156822a282e84e99e962e39ec08348c6() {}

    @Around(argNames = "closure", value = "FlurryAgentOnEndSession156822a282e84e99e962e39ec08348c6()")
    public void aroundFlurryAgentOnEndSession(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            // The end call is measured separately, so a start and an end each produce their own
            // report when measuring is on.
            proceedFlurryAgentOnEndSession(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentOnEndSession(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches only the (String, Map, boolean) logEvent form. The (String, boolean) form has its
     * own pointcut below, and any other logEvent overload is not matched by this class.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.logEvent(java.lang.String, java.util.Map, boolean)) && !within(com.flurry..*))")
    public void FlurryAgentLogEventf4cc8baf312414291d1d72c530f2652e() {}

    /**
     * The 3 in this advice's name pairs it with proceedFlurryAgentLogEvent3, matching the
     * three-argument pointcut it serves.
     */
    @Around(argNames = "closure", value = "FlurryAgentLogEventf4cc8baf312414291d1d72c530f2652e()")
    public void aroundFlurryAgentLogEvent3(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentLogEvent3(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentLogEvent3(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches logEvent(String, boolean); a blocked call means the event is never recorded by the
     * SDK.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.logEvent(java.lang.String, boolean)) && !within(com.flurry..*))")
    public void FlurryAgentLogEventbbc3fe9cb5363bf6af603492a5a6d33e() {}

    /**
     * The 2 in the name pairs this advice with proceedFlurryAgentLogEvent2 and the two-argument
     * pointcut.
     */
    @Around(argNames = "closure", value = "FlurryAgentLogEventbbc3fe9cb5363bf6af603492a5a6d33e()")
    public void aroundFlurryAgentLogEvent2(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentLogEvent2(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentLogEvent2(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches the one-argument endTimedEvent(String); the form that also takes a Map is matched by
     * the next pointcut.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.endTimedEvent(java.lang.String)) && !within(com.flurry..*))")
    public void FlurryAgentEndTimedEventfdb110b9ee9540213073483c68e2ba5c() {}

    @Around(argNames = "closure", value = "FlurryAgentEndTimedEventfdb110b9ee9540213073483c68e2ba5c()")
    public void aroundFlurryAgentEndTimedEvent1(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            // Blocking only the end of a timed event is possible if the toggle changes between the
            // start and end calls, since each call checks on its own.
            proceedFlurryAgentEndTimedEvent1(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentEndTimedEvent1(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches endTimedEvent(String, Map); its advice and helper carry the suffix 2 to tell them
     * apart from the one-argument form.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.endTimedEvent(java.lang.String, java.util.Map)) && !within(com.flurry..*))")
    public void FlurryAgentEndTimedEvent24f0acf6d34cc17538479c6bef5a917b() {}

    @Around(argNames = "closure", value = "FlurryAgentEndTimedEvent24f0acf6d34cc17538479c6bef5a917b()")
    public void aroundFlurryAgentEndTimedEvent2(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            proceedFlurryAgentEndTimedEvent2(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    static void proceedFlurryAgentEndTimedEvent2(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    /**
     * Matches onError with three String parameters; a blocked call means the error report never
     * reaches the SDK.
     */
    @Pointcut(argNames = "", value = "(call(void com.flurry.android.FlurryAgent.onError(java.lang.String, java.lang.String, java.lang.String)) && !within(com.flurry..*))")
    public void FlurryAgentOnError8c10506308788b1ce9bcf83c6109d246() {}

    @Around(argNames = "closure", value = "FlurryAgentOnError8c10506308788b1ce9bcf83c6109d246()")
    public void aroundFlurryAgentOnError(ProceedingJoinPoint closure, JoinPoint.StaticPart thisJoinPointStaticPart) {

        try {
            Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
            if (!isSDKEnabled()) {
                return;
            }
						long startTime = System.currentTimeMillis();
						boolean shouldMeasureTime = StartTimeStats.getInstance().startMeasure();

            // Errors reported through onError are timed like any other allowed call when
            // StartTimeStats asks for measurement.
            proceedFlurryAgentOnError(closure);

						if (shouldMeasureTime)
							StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPointStaticPart.getSignature().toString());
            return;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    /**
     * Last proceed helper; like the others it runs the intercepted call and drops its void result.
     */
    static void proceedFlurryAgentOnError(ProceedingJoinPoint closure) throws java.lang.Throwable {
        Conversions.voidValue(closure.proceed(new Object[0]));
    }

    // Rethrows any throwable unchanged without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked at runtime and never fails, so the
        // original object is thrown exactly as received.
        throw (T) thrown;
    }
}
