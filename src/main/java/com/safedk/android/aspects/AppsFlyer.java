/*
 * Wraps calls into the AppsFlyer library with AspectJ around-advice and lets each one run only
 * while the SDK toggle for its package is on. Every advice logs the join point signature, then
 * asks isSDKEnabled, which reads the shared SafeDKConfig singleton and, in debug mode, shows a
 * toast on the main thread when the SDK is blocked. Allowed tracking and setter calls are timed
 * through the StartTimeStats singleton, while blocked ones return without running the method body.
 * The override activity's onCreate and the install receiver's onReceive are gated but not timed.
 */
package com.safedk.android.aspects;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.appsflyer.AppsFlyerOverrideActivity;
import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;
import com.safedk.android.StartTimeStats;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class AppsFlyer {
	private static final String TAG = "AppsFlyer";
	/**
	 * Serves both as the key for the toggle lookup and as the label that measured time is recorded
	 * under.
	 */
	private static final String SDK_PACKAGE_NAME = "com.appsflyer";

	private static boolean isSDKEnabled() {
		// A missing config counts as enabled, so intercepted calls run normally before
		// SafeDKConfig has an instance.
		boolean sdkEnabled = SafeDKConfig.getInstance() == null || SafeDKConfig.getInstance().getToggles(SDK_PACKAGE_NAME).isSDKEnabled();
		Logger.d(TAG, "Master enabled = " + sdkEnabled);
        // The short-circuit keeps getInstance() from being dereferenced when it is null, because
        // sdkEnabled is always true in that case.
        if (!sdkEnabled && SafeDKConfig.getInstance().isDebug()) {
            // Posting to the main looper lets the toast be shown even when isSDKEnabled runs on a
            // background thread without a Looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override public void run() {
                    Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), "SDK '" + TAG + "' blocked by SafeDK", Toast.LENGTH_SHORT).show();
                }
            });
        }
		return sdkEnabled;
	}

	/**
	 * The numeric suffix on these pointcut names matches the parameter count of the matched
	 * overload, so sendTracking(Context) is 1 and sendTracking(Context, String) is 2.
	 */
	@Pointcut("execution(void com.appsflyer.AppsFlyerLib.sendTracking(android.content.Context))" )
	public void pointcutSendTracking1() {
	}

	/**
	 * When blocked, the original method never runs, and because it returns void the caller sees no
	 * difference in return value.
	 */
	@Around("pointcutSendTracking1()")
	public void aroundSendTracking1(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			// Taken before proceed so the duration passed to stopMeasure covers the whole original
			// call.
			long startTime = System.currentTimeMillis();
            // Only a true result from startMeasure leads to stopMeasure, which keeps the two calls
            // paired.
            boolean isMeasure = StartTimeStats.getInstance().startMeasure();
			// An exception from the original method propagates to the caller and skips
			// stopMeasure.
			joinPoint.proceed();
            if (isMeasure) {
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            }

		}
	}

	/**
	 * Execution pointcuts list exact parameter types, so the three-parameter and four-parameter
	 * overloads each need their own pointcut and advice.
	 */
	@Pointcut("execution(void com.appsflyer.AppsFlyerLib.sendTrackingWithEvent(android.content.Context, java.lang.String, java.lang.String))" )
	public void pointcutSendTrackingWithEvent3() {
	}

	@Around("pointcutSendTrackingWithEvent3()")
	public void aroundSendTrackingWithEvent3(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
            boolean isMeasure = StartTimeStats.getInstance().startMeasure();
			joinPoint.proceed();
            if (isMeasure) {
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            }

		}
	}

	@Pointcut("execution(void com.appsflyer.AppsFlyerLib.sendTrackingWithEvent(android.content.Context, java.lang.String, java.lang.String, java.lang.String))" )
	public void pointcutSendTrackingWithEvent4() {
	}

	@Around("pointcutSendTrackingWithEvent4()")
	public void aroundSendTrackingWithEvent4(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
            boolean isMeasure = StartTimeStats.getInstance().startMeasure();
			joinPoint.proceed();
            if (isMeasure) {
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            }

		}
	}

	/**
	 * Setters are gated the same way, so a blocked call leaves whatever the setter would have
	 * changed untouched.
	 */
	@Pointcut("execution(void com.appsflyer.AppsFlyerLib.setCurrencyCode(java.lang.String))" )
	public void pointcutSetCurrencyCode() {
	}

	@Around("pointcutSetCurrencyCode()")
	public void aroundSetCurrencyCode(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
            boolean isMeasure = StartTimeStats.getInstance().startMeasure();
			joinPoint.proceed();
            if (isMeasure) {
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            }

		}
	}

	@Pointcut("execution(void com.appsflyer.AppsFlyerLib.setAppUserId(java.lang.String))" )
	public void pointcutSetAppUserId() {
	}

	@Around("pointcutSetAppUserId()")
	public void aroundSetAppUserId(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
            boolean isMeasure = StartTimeStats.getInstance().startMeasure();
			joinPoint.proceed();
            if (isMeasure) {
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            }

		}
	}

	@Pointcut("execution(void com.appsflyer.AppsFlyerLib.setAppsFlyerKey(java.lang.String))" )
	public void pointcutSetAppsFlyerKey() {
	}

	@Around("pointcutSetAppsFlyerKey()")
	public void aroundSetAppsFlyerKey(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
            boolean isMeasure = StartTimeStats.getInstance().startMeasure();
			joinPoint.proceed();
            if (isMeasure) {
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            }

		}
	}

	@Pointcut("execution(void com.appsflyer.AppsFlyerLib.sendTracking(android.content.Context, java.lang.String))" )
	public void pointcutSendTracking2() {
	}

	@Around("pointcutSendTracking2()")
	public void aroundSendTracking2(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
            boolean isMeasure = StartTimeStats.getInstance().startMeasure();
			joinPoint.proceed();
            if (isMeasure) {
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            }

		}
	}

	/**
	 * This targets the Unity helper class rather than AppsFlyerLib, yet its time is still recorded
	 * under SDK_PACKAGE_NAME.
	 */
	@Pointcut("execution(void com.appsflyer.AppsFlyerUnityHelper.createConversionDataListener(android.content.Context, java.lang.String, java.lang.String))" )
	public void pointcutCreateConversionDataListener() {
	}

	@Around("pointcutCreateConversionDataListener()")
	public void aroundCreateConversionDataListener(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
            boolean isMeasure = StartTimeStats.getInstance().startMeasure();
			joinPoint.proceed();
            if (isMeasure) {
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            }

		}
	}

	/**
	 * args(bundle) binds the onCreate argument so the blocked path can pass the same bundle to the
	 * superclass step.
	 */
	@Pointcut("(target(com.appsflyer.AppsFlyerOverrideActivity) && (args(bundle) && execution(void com.appsflyer.AppsFlyerOverrideActivity.onCreate(android.os.Bundle))))" )
	public void pointcutOverrideActivityOnCreate(Bundle bundle) {
	}

	/**
	 * target(s) binds the running activity so the advice can dispatch to its superclass and finish
	 * it. Unlike the library-method advice, this path is not timed.
	 */
	@Around("(target(s) && pointcutOverrideActivityOnCreate(bundle))")
	public void aroundOverrideActivityOnCreate(ProceedingJoinPoint joinPoint, final Bundle bundle, AppsFlyerOverrideActivity s) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		if (isSDKEnabled()) {
			joinPoint.proceed();
		} else {
			// Run only the superclass onCreate, skipping the SDK's own logic, then close the activity
			s.ajc$superDispatch$com_appsflyer_AppsFlyerOverrideActivity$onCreate(bundle);
			// The superclass onCreate must run because Android requires it of every activity.
			// Finishing right after closes an activity whose own logic was skipped.
			s.finish();
		}
	}

	/**
	 * Install broadcasts reach this receiver's onReceive, which is gated without timing.
	 */
	@Pointcut("execution(void com.appsflyer.MultipleInstallBroadcastReceiver.onReceive(android.content.Context, android.content.Intent))" )
	public void pointcutMultipleInstallBroadcastReceiverOnReceive() {
	}

	@Around("pointcutMultipleInstallBroadcastReceiverOnReceive()")
	public void aroundMultipleInstallBroadcastReceiverOnReceive(ProceedingJoinPoint joinPoint) throws Throwable {
		Logger.d(TAG, joinPoint.getSignature().toString());
		// When blocked, the broadcast is dropped without the receiver's body running.
		if (isSDKEnabled()) {
			joinPoint.proceed();
		}
	}

}
