/*
 * Decides whether this device should be counted as active for the first time today, this month, or
 * on this app version, then POSTs a JSON report to the host. The stored report time and version
 * are updated only when the server answers with status 200. run reads the two values it stored in
 * SharedPreferences last time and derives three flags from them. report builds the body through
 * buildData and sends it. A failed report leaves SharedPreferences unchanged, so the next run
 * computes the same flags and tries again.
 */
package com.safedk.android;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCounter implements Runnable {

	private static final String TAG = "SafeDKDevices";
	
	public static final String LAST_VERSION = "last_reported_version"; 
	public static final String LAST_REPORT = "last_reported_device_at";
	private static final String REPORT_SUFFIX = "/api/v1/reports/devices";
	
	private static final String APP_OBJ = "app";
	private static final String APP_UUID = "uuid";
	private static final String APP_VERSION = "version";
	private static final String APP_EVER = "report_ever";
	private static final String APP_MONTH = "report_month";
	private static final String APP_REPORT_DAY = "report_day";
	private static final String APP_DEBUG = "debug";
	private static final String APP_DAY = "day";
	
	private String host;
	private String uuid;
	private int version;
	private boolean debuggable;
	private SharedPreferences prefs;

	public DeviceCounter(String host, String uuid, int version, boolean debuggable, SharedPreferences prefs) {
		this.host = host;
		this.uuid = uuid;
		this.version = version;
		this.debuggable = debuggable;
		this.prefs = prefs;
	}
	
	@Override
	public void run() {
		// Missing keys default to 0, so a first run has lastReport 0, which makes reportEver true
		// whatever the version is.
		long lastReport = prefs.getLong(LAST_REPORT, 0L);
		int lastVersion = prefs.getInt(LAST_VERSION, 0);
		
		// isToday compares with the current local date: a report made yesterday evening gives true
		// this morning.
		boolean reportDay = !DateUtils.isToday(lastReport);
		boolean reportMonth = !alreadyReportedThisMonth(lastReport);
		// For example, stored version 3 and current version 4 gives true even if a report was
		// already sent today.
		boolean reportEver = lastReport == 0 || version > lastVersion;

		// When all three flags are false, no request is made and the stored values stay as they
		// are.
		if (!reportDay && !reportMonth && !reportEver) {
			Logger.d(TAG, "Device already reported activity for this month and today: do nothing");
			return;
		} else {
			if (reportDay) Logger.d(TAG, "Device active for the 1st time today. Reporting.");
			if (reportMonth) Logger.d(TAG, "Device active for the 1st time this month. Reporting.");
			if (reportEver) Logger.d(TAG, "First time ever device is active for this version. Reporting.");
		}
		
		// The same timestamp fills the payload's day and is stored as LAST_REPORT, so the two
		// always agree.
		long date = System.currentTimeMillis();
		boolean successfulReport = report(date, reportDay, reportMonth, reportEver);
		
		if (successfulReport) {
			Logger.d(TAG, "Successfully reported, updating SharedPreferences");
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(LAST_REPORT, date);
			editor.putInt(LAST_VERSION, version);
			editor.commit();
		} else {
			Logger.d(TAG, "Failed to report activity to server. Try again next time.");
		}
	}

	/**
	 * Month and year are compared in the default calendar, because March of one year must not
	 * match March of the next.
	 */
	private boolean alreadyReportedThisMonth(long date) {
		Calendar reportCal = Calendar.getInstance();
		reportCal.setTime(new Date(date));
		 
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(new Date(System.currentTimeMillis()));
		
		return reportCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH) && reportCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR);
	}

	/**
	 * Returns true only for response code 200; any other code, or a URL or IO exception, gives
	 * false.
	 */
	private boolean report(long date, boolean reportDay, boolean reportMonth, boolean reportEver) {
		String data = buildData(date, reportDay, reportMonth, reportEver).toString();

		Logger.d(TAG, "Sending data: " + data);
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(host + REPORT_SUFFIX);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.addRequestProperty("Content-Type", "application/json;charset=utf-8");
			urlConnection.setRequestProperty("Content-Length", "" + data.length());
			urlConnection.setDoOutput(true);
						
			OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
			osw.write(data);
			osw.flush();
			osw.close();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			}
		} catch (MalformedURLException | ProtocolException e) {
			// never really...
		} catch (IOException e) {
			// cannot connect to the server: no worries
		} finally {
			// Runs on every path, including the early return of true, so the connection is always
			// released.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return false;
	}

	/**
	 * The debug, report_month and report_ever keys are added only when true, so a missing key
	 * means false, while report_day is always sent. day is the local date formatted as yyyy-MM-dd.
	 */
	private JSONObject buildData(long date, boolean reportDay, boolean reportMonth, boolean reportEver) {
		JSONObject jsonObj = new JSONObject();
        try {
        	JSONObject appObj = new JSONObject();
        	if (debuggable) appObj.put(APP_DEBUG, debuggable);
        	appObj.put(APP_UUID, uuid);
        	appObj.put(APP_VERSION, version);
        	appObj.put(APP_DAY,  new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(date)));
        	appObj.put(APP_REPORT_DAY, reportDay);
        	if (reportMonth) appObj.put(APP_MONTH, reportMonth);
        	if (reportEver) appObj.put(APP_EVER, reportEver);
        	
			jsonObj.put(APP_OBJ, appObj);
		} catch (JSONException e) {
			// never really
		}
        return jsonObj;
	}

}
