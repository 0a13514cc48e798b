/*
 * Supplies static helpers for a Unity Android plugin, and each one works through
 * UnityPlayer.currentActivity, so that activity must be set before any call. The version and
 * manifest meta-data lookups return a fallback value on failure instead of throwing. The
 * permission, activity and receiver checks return a boolean and, when the item is missing, build
 * the same style of message, log it and optionally toast it. The shared toastEnabled flag gates
 * every toast, including the ones from logMessage.
 */
package com.evvivan.u3d.plugins.flurry;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class FlurryPluginUtils {
	
	private static final String logTag = "EvviVan-Flurry-Analytics";
	/**
	 * Package-visible switch that showToast reads on each call; setting it to false silences every
	 * toast but leaves the log output in place.
	 */
	static boolean toastEnabled = true;
	
	static String getVersionName() {
		// Returns an empty string, not null, when the package lookup fails.
		String versionName = "";
		try {
			versionName = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return versionName;
	}
	
	static String getMetaDataString(String metaName) {
		// Stays null when the meta-data bundle is absent, the key is missing, or any exception is
		// thrown, so callers must handle null.
		String value = null;
	    PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
	    try {
	    	ApplicationInfo appInfo = packageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
	    	if (appInfo != null && appInfo.metaData != null) {
	    		value = appInfo.metaData.getString(metaName);	
	    	}	    	
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
			e.printStackTrace();
		}	    
	    return value;
	}
	
	private static void showToast(final String message, final int duration) {
		if (toastEnabled) {
			// Toasts must be shown on the UI thread, so the work is posted there, with the message
			// and duration captured as final values.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
				public void run() {
					Toast.makeText(UnityPlayer.currentActivity, message, duration).show();
				}
			});
		}
	}
	
	static boolean checkPermission(String permission, boolean showToast, String suffix) {
		boolean result = false;
		if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			result = true;
		}
		else {
			// The text says "Error" when showToast is true and "Warning" otherwise; for example,
			// permission "android.permission.INTERNET" with suffix "analytics disabled" yields
			// "...Warning: Permission \"android.permission.INTERNET\" is not declared in
			// AndroidManifest.xml, analytics disabled." followed by the menu hint.
			String msg = "EvviVan-Flurry-Analytics " + (showToast ? "Error" : "Warning") + ": Permission \"" + permission + "\" is not declared in AndroidManifest.xml";
			if (suffix != null) msg += ", " + suffix + ".";
			else msg += ".";
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(logTag, msg);
			if (showToast) {
				showToast(msg, Toast.LENGTH_LONG);
			}
			result = false;
		}
		return result;
	}
	
	static boolean classExists(String className) {
		boolean result = false;
		try {
			// Only Exceptions are caught, so a missing class reports false, but linkage Errors
			// raised while loading or initializing the class still propagate.
			Class.forName(className);
			result = true;
		} catch (java.lang.Exception e) {
			result = false;
		}	
		return result;
	}
	
	static boolean checkActivity(String className, boolean showToast, String suffix) {
		boolean result = false;
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		try {
			// Only whether the lookup throws matters, and the returned ActivityInfo is discarded;
			// the component is resolved in the current activity's package.
			packageManager.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, className), PackageManager.GET_META_DATA);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			String msg = "EvviVan-Flurry-Analytics " + (showToast ? "Error" : "Warning") + ": Activity \"" + className + "\" is not declared in AndroidManifest.xml";
			if (suffix != null) msg += ", " + suffix + ".";
			else msg += ".";
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(logTag, msg);
			if (showToast) {
				showToast(msg, Toast.LENGTH_LONG);
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * Logs at info level and also toasts the same text whenever toastEnabled allows it, unlike the
	 * check methods, which toast only when asked.
	 */
	static void logMessage(String msg) {
		Log.i(logTag, msg);
		showToast(msg, Toast.LENGTH_LONG);
	}
		
	static boolean checkReceiver(String className, boolean showToast, String suffix) {
		boolean result = false;
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		try {
			// Follows the checkActivity pattern but queries the declared broadcast receivers
			// instead.
			packageManager.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity, className), PackageManager.GET_META_DATA);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			String msg = "EvviVan-Flurry-Analytics " + (showToast ? "Error" : "Warning") + ": Receiver \"" + className + "\" is not declared in AndroidManifest.xml";
			if (suffix != null) msg += ", " + suffix + ".";
			else msg += ".";
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(logTag, msg);
			if (showToast) {
				showToast(msg, Toast.LENGTH_LONG);
			}
			result = false;
		}
		return result;
	}
	
}
