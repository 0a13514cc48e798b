/*
 * Wraps calls from code outside the org.fmod package to the FMODAudioDevice constructor and its
 * start, stop, close and isRunning methods, letting each run only while the library's master
 * toggle is on. Every advice logs the call signature, checks isSDKEnabled, and when allowed times
 * the call with StartTimeStats: startMeasure is asked first, and stopMeasure records the elapsed
 * time only if startMeasure returned true. When disabled, void calls are skipped, construction
 * yields null and isRunning yields false.
 */
package com.safedk.android.aspects;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;
import com.safedk.android.StartTimeStats;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.fmod.FMODAudioDevice;

@Aspect
public class Fmod {
	
	private static final String TAG = Fmod.class.getSimpleName();
	private static final String SDK_PACKAGE_NAME = "org.fmod";

    /**
     * Allows when no configuration singleton exists. The getInstance() call in the debug check
     * runs only when enabled is false, which requires a non-null instance, so it cannot be null
     * there.
     */
    private static boolean isSDKEnabled() {
		boolean enabled = true;
		if (SafeDKConfig.getInstance() != null) {
			enabled =  SafeDKConfig.getInstance().getToggles(SDK_PACKAGE_NAME).isSDKEnabled();
		}
		Logger.d(TAG, "Master enabled = " + enabled);
		if (!enabled && SafeDKConfig.getInstance().isDebug()) {
			// The toast is posted to the main looper because it must be shown on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
			  @Override
			  public void run() {
				  Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), 
				  "SDK 'Fmod' blocked by SafeDK", Toast.LENGTH_SHORT).show();
			 }
			});
		}
        return enabled;
    }

	/**
	 * The !within clause leaves the library's own internal calls unwrapped, so only outside
	 * callers are gated and timed.
	 */
	@Pointcut ("(call(void org.fmod.FMODAudioDevice.close())" + " && !within(org.fmod..*)" + ")")
	public void FMODAudioDeviceClosea56d7e0640211d7bca75dca672502fec(){}

	@Around("FMODAudioDeviceClosea56d7e0640211d7bca75dca672502fec()")
	public void FMODAudioDeviceCloseAround(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		Logger.d(TAG, thisJoinPoint.getSignature().toString());
        if (isSDKEnabled()) {
			// Time is read before startMeasure, so the recorded interval includes the cost of that
			// call.
			long startTime = System.currentTimeMillis();
			boolean canmeasure = StartTimeStats.getInstance().startMeasure();
			// If proceed throws, stopMeasure is skipped and the exception reaches the caller
			// unchanged.
			thisJoinPoint.proceed();
			//Track usage of library
			if (canmeasure) {
				StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPoint.getSignature().toString());
			}
		}
	}
	
	@Pointcut ("(call(org.fmod.FMODAudioDevice.new())" +
			" && !within(org.fmod..*)" + ")")
	public void FMODAudioDeviceNew9710346a2742b2fc717c4cbd45fa1ea2(){}
	
	@Around("FMODAudioDeviceNew9710346a2742b2fc717c4cbd45fa1ea2()")
	public FMODAudioDevice FMODAudioDeviceNewAround(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		// Stays null when blocked, so the caller receives a null device instead of a constructed
		// one.
		FMODAudioDevice dev = null;
		Logger.d(TAG, thisJoinPoint.getSignature().toString());
        if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
			boolean canmeasure = StartTimeStats.getInstance().startMeasure();
			dev = (FMODAudioDevice) thisJoinPoint.proceed();
			//Track usage of library
			if (canmeasure) {
				StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPoint.getSignature().toString());
			}
		}
		
		return dev;
	}
	
	@Pointcut ("(call(boolean org.fmod.FMODAudioDevice.isRunning())" +
			" && !within(org.fmod..*)" + ")")
	public void FMODAudioDeviceIsRunning4ece4e963a6b36feff6fbac33e7753f5(){}
	
	@Around("FMODAudioDeviceIsRunning4ece4e963a6b36feff6fbac33e7753f5()")
	public boolean FMODAudioDeviceIsRunningAround(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		// Blocked calls report false, so the caller sees the device as not running.
		boolean res = false;
		Logger.d(TAG, thisJoinPoint.getSignature().toString());
        if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
			boolean canmeasure = StartTimeStats.getInstance().startMeasure();
			// The Object returned by proceed is unboxed by the cast to the primitive boolean.
			res = (boolean) thisJoinPoint.proceed();
			//Track usage of library
			if (canmeasure) {
				StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPoint.getSignature().toString());
			}
		}
		
		return res;
	}
	
	@Pointcut ("(call(void org.fmod.FMODAudioDevice.start())" +
			" && !within(org.fmod..*)" + ")")
	public void FMODAudioDeviceStart3e27bd9a384f40454d2068b6f3cd7a79(){}
	
	/**
	 * Same gate-then-time sequence as close; a blocked start leaves the device unstarted with no
	 * error.
	 */
	@Around("FMODAudioDeviceStart3e27bd9a384f40454d2068b6f3cd7a79()")
	public void FMODAudioDeviceStartAround(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		Logger.d(TAG, thisJoinPoint.getSignature().toString());
        if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
			boolean canmeasure = StartTimeStats.getInstance().startMeasure();
			thisJoinPoint.proceed();
			//Track usage of library
			if (canmeasure) {
				StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPoint.getSignature().toString());
			}
		}
	}
	
	
	@Pointcut ("(call(void org.fmod.FMODAudioDevice.stop())" + " && !within(org.fmod..*)" + ")")
	public void FMODAudioDeviceStopc59a392e39d207905a5f84bd91b0a646(){}
	
	/**
	 * A blocked stop is skipped silently, so a device started earlier keeps running.
	 */
	@Around("FMODAudioDeviceStopc59a392e39d207905a5f84bd91b0a646()")
	public void FMODAudioDeviceStopAround(ProceedingJoinPoint thisJoinPoint) throws Throwable {
		Logger.d(TAG, thisJoinPoint.getSignature().toString());
        if (isSDKEnabled()) {
			long startTime = System.currentTimeMillis();
			boolean canmeasure = StartTimeStats.getInstance().startMeasure();
			thisJoinPoint.proceed();
			//Track usage of library
			if (canmeasure) {
				StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, thisJoinPoint.getSignature().toString());
			}
		}
	}
}
