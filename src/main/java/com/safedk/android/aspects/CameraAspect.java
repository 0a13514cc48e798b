/*
 * Intercepts calls from code inside seven listed package prefixes that launch image or video
 * capture activities or open a camera through the legacy Camera API or CameraManager, and lets
 * each call run only when the camera toggle for the calling SDK allows it. Every advice method
 * funnels into isCameraEnabled, which maps the caller's package to a prefix, caches that mapping,
 * and reads the toggle from the SafeDKConfig singleton. When the singleton is absent or the caller
 * matches no prefix, calls proceed unchanged. Blocked calls are skipped silently, return null, or
 * throw, depending on the advice.
 */
package com.safedk.android.aspects;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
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

@Aspect
public class CameraAspect {
	
	private static String TAG = CameraAspect.class.getSimpleName();
	/**
	 * Holds caller package to matched prefix pairs; it is a concurrent map so advice running on
	 * several threads can read and write it together. Only matches are stored, so an unmatched
	 * caller repeats the prefix scan on every call.
	 */
	private static ConcurrentHashMap<String, String> callPackageToSdkPackage = new ConcurrentHashMap<String, String>();
	/**
	 * Display names per prefix, used in log tags and the debug toast; the static block fills it
	 * once and later code only reads it.
	 */
	private static HashMap<String, String> sdkPackageToName = new HashMap<String, String>();
	
	/**
	 * These prefixes must mirror the within() clauses of the pointcuts below, or a woven call
	 * would find no prefix here and be let through. None of the current entries is a prefix of
	 * another, so the unordered scan cannot pick between two matches.
	 */
	private static HashSet<String> sdksPackages = new HashSet<String>(Arrays.asList(
			"com.amazon.inapp.purchasing",
			"org.fmod",
			"com.sec.android.iap",
			"com.flurry",
			"com.chartboost",
			"com.facebook",
			"com.appsflyer"));
	
	static {
		sdkPackageToName.put("com.amazon.inapp.purchasing", "AmazonInAppPurchase");
		sdkPackageToName.put("org.fmod", "Fmod");
		sdkPackageToName.put("com.sec.android.iap", "SamsungInAppPurchase");
		sdkPackageToName.put("com.flurry", "Flurry");
		sdkPackageToName.put("com.chartboost", "Chartboost");
		sdkPackageToName.put("com.facebook", "Facebook");
		sdkPackageToName.put("com.appsflyer", "AppsFlyer");
	}
	
	/**
	 * Returns the camera toggle for the SDK that made the call. For a caller in package
	 * P.internal, the cache misses, the scan finds prefix P because startsWith matches, the pair
	 * is cached, and later calls from P.internal skip the scan.
	 */
	private static boolean isCameraEnabled(JoinPoint.StaticPart thisJoinPoint, String methodName) {
		// Package of the type containing the call site, not of the camera API being called.
		String callerPackage = thisJoinPoint.getSourceLocation().getWithinType().getPackage().getName();

		String sdkPackage = callPackageToSdkPackage.get(callerPackage); //check if already found and cached
		if (sdkPackage == null) {
			for (String pkg : sdksPackages) {
				if (callerPackage.startsWith(pkg)) {
					sdkPackage = pkg;
					break;
				}
			}
			if (sdkPackage == null) {
				Logger.d(TAG,"sdkPackage is null");
				// Callers outside every prefix are never blocked and never cached.
				return true; 
			}
			
			callPackageToSdkPackage.put(callerPackage, sdkPackage);
		}
		final String sdkName = sdkPackageToName.get(sdkPackage);

		// Allows by default when no configuration singleton exists.
		boolean enabled = true;
		if (SafeDKConfig.getInstance() != null) {
			enabled = SafeDKConfig.getInstance().getToggles(sdkPackage).isCameraEnabled();
			Logger.d(sdkName + TAG, methodName + " caller:" + thisJoinPoint.getSourceLocation().toString());
			Logger.d(sdkName + TAG, methodName + " callee:" + thisJoinPoint.getSignature().toString());
			Logger.d(sdkName + TAG, "Camera enabled = " + enabled);	
			if (SafeDKConfig.getInstance().isDebug() && !enabled) {
				final String blockedMessage = "SDK=" + sdkName + " Toggle=camera blocked by SafeDK";
				Logger.i(sdkName + TAG, blockedMessage);
				// A Toast has to be shown on the main thread, so it is posted to the main looper
				// because the advice may be running on any thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					  @Override
					  public void run() {
						  Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), 
						  blockedMessage, Toast.LENGTH_SHORT).show();
					 }
					});
			}
		}
		
		return enabled;
		
	}
	
	/**
	 * True only for the four MediaStore actions that start image or video capture; a null action
	 * yields false.
	 */
	private static boolean intentCameraAction(String intentAction) {
		return (intentAction != null &&
				(intentAction.equals(MediaStore.ACTION_IMAGE_CAPTURE)
				|| intentAction.equals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE)
				|| intentAction.equals(MediaStore.INTENT_ACTION_VIDEO_CAMERA)
				|| intentAction.equals(MediaStore.ACTION_VIDEO_CAPTURE)));		
	}
	
	/**
	 * Matches any Activity method whose name starts with startActivity and whose first argument is
	 * an Intent, binding that Intent to intent, when the call site lies within one of the listed
	 * prefixes.
	 */
	@SuppressWarnings("deprecation")
	@Pointcut ("(call(void android.app.Activity.startActivity*" +
				"(android.content.Intent, ..)) && " +
				"(args(intent, ..) && " +
				"(within(com.amazon.inapp.purchasing..*) || " +
				"within(org.fmod..*) || " +
				"within(com.sec.android.iap..*) || " +
				"within(com.flurry..*) || " +
				"within(com.chartboost..*) || " +
				"within(com.facebook..*) || " +
				"within(com.appsflyer..*))))")
	void startActivityPointcut(Intent intent){}
	@Around(value = "startActivityPointcut(intent)")
	public void startActivityAround(Intent intent, ProceedingJoinPoint thisJoinPoint) throws Throwable {
		boolean enabled = true;
		// Only capture actions consult the toggle; every other intent goes through.
		if (intentCameraAction(intent.getAction())) {
			enabled = isCameraEnabled(thisJoinPoint.getStaticPart(), "startActivity*");
		}
		if (enabled) {
			// A blocked launch is skipped with no exception, so the calling SDK gets no signal
			// that it was refused.
			thisJoinPoint.proceed(new Object[] {intent});
		} 		
	}

	@SuppressWarnings("deprecation")
	@Pointcut ("(call(android.hardware.Camera android.hardware.Camera.open(int)) && " +
			  "(within(com.amazon.inapp.purchasing..*) || " + 
			  "within(org.fmod..*) || " +
			  "within(com.sec.android.iap..*) || " +
			  "within(com.flurry..*) || " +
			  "within(com.chartboost..*) || " +
			  "within(com.facebook..*) || " +
			  "within(com.appsflyer..*)))")
	void openSpecificCameraPointcut(){}
	 
	@Around(value = "openSpecificCameraPointcut()")
	public Camera openSpecificCameraAround(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		Camera cam = null;
		if (isCameraEnabled(thisJoinPoint.getStaticPart(), "open")) {
			cam = (Camera) thisJoinPoint.proceed(new Object[] {});
		} else {
			// Unlike the no-argument open, a refusal here reaches the SDK as a RuntimeException.
			throw new RuntimeException("SDK's access to the camera has been deactivated.");
		}
		return cam;
	}
	
	@SuppressWarnings("deprecation")
	@Pointcut ("(call(android.hardware.Camera android.hardware.Camera.open()) && " +
			  "(within(com.amazon.inapp.purchasing..*) || " + 
			  "within(org.fmod..*) || " +
			  "within(com.sec.android.iap..*) || " +
			  "within(com.flurry..*) || " +
			  "within(com.chartboost..*) || " +
			  "within(com.facebook..*) || " +
			  "within(com.appsflyer..*)))")
	void openDefaultCameraPointcut(){}
	
	@Around(value = "openDefaultCameraPointcut()")
	public Camera openDefaultCameraAround(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		Camera cam = null;
		if (isCameraEnabled(thisJoinPoint.getStaticPart(), "open")) {
			cam = (Camera) thisJoinPoint.proceed(new Object[] {});
		}
		
		// A blocked open returns null, the same result Camera.open() gives on a device with no
		// back-facing camera.
		return cam;
	}
	
	/**
	 * Restricts to openCamera calls whose arguments are exactly a String, a StateCallback and a
	 * Handler.
	 */
	@Pointcut ("(call(void android.hardware.camera2.CameraManager.openCamera(..)) && " +
			"(args(java.lang.String, android.hardware.camera2.CameraDevice.StateCallback, android.os.Handler) && " +
				"(within(com.amazon.inapp.purchasing..*) || " + 
				  "within(org.fmod..*) || " +
				  "within(com.sec.android.iap..*) || " +
				  "within(com.flurry..*) || " +
				  "within(com.chartboost..*) || " +
				  "within(com.facebook..*) || " +
				  "within(com.appsflyer..*))))")
	void openCameraPointcut(){} // camera id, callback ref, handler ref
	
	@Around(value = "openCameraPointcut()")
	public void openCameraAround(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		// When blocked the open is skipped, so the supplied callback is never invoked.
		if (isCameraEnabled(thisJoinPoint.getStaticPart(), "openCamera")) {
			thisJoinPoint.proceed(new Object[] {});
		}		
	}
}
