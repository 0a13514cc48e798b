/*
 * Fetches the configuration URL with a single GET, reads the whole body as UTF-8 JSON, and reports
 * through exactly one handler callback: failure for a null URL or an IO or JSON exception, error
 * for any status other than 200, and success otherwise. Per-SDK toggles are chosen with the
 * deviceData of the SafeDKConfig singleton, so that instance must exist before a body with "sdks"
 * is parsed.
 */
package com.safedk.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the app's configuration and hands it to the handler. The configuration is a JSON
 * object with isAlive, isActive, showDebugMsgs, settings, and under "sdks" a list of criteria
 * objects for each SDK package; the first one the device matches gives that SDK's "toggles".
 */
public class ConfigDownload implements Runnable {

	private static final String TAG = "ConfigDownload";
	private static final String SDKS = "sdks";
	private static final String TOGGLES = "toggles";

	private final ResponseHandler handler;
	private final String configURL;

	public ConfigDownload(ResponseHandler handler, String configURL) {
		this.handler = handler;
		this.configURL = configURL;
	}

	@Override
	public void run() {
		if (configURL == null) {
			handler.failure("No configuration URL");
			return;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(configURL).openConnection();
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				handler.error("Server answered " + responseCode);
				return;
			}
			JSONObject config = new JSONObject(read(connection.getInputStream()));
			JSONObject settings = config.optJSONObject("settings");
			// Missing isAlive and isActive default to true and showDebugMsgs to false; missing
			// settings become an empty object, so success never receives null settings.
			handler.success(chooseToggles(config.optJSONObject(SDKS)), config.optBoolean("isAlive", true),
					config.optBoolean("isActive", true), config.optBoolean("showDebugMsgs", false),
					settings != null ? settings : new JSONObject());
		} catch (IOException | JSONException e) {
			Logger.e(TAG, "Configuration download failed", e);
			handler.failure(e.toString());
		}
	}

	/**
	 * For each SDK key, walks its criteria in array order and keeps only the first match, e.g.
	 * criteria [A, B] that both match give A's toggles. An SDK with no match gets no map entry,
	 * and a null sdks object yields an empty map.
	 */
	private HashMap<String, SafeDKToggles> chooseToggles(JSONObject sdks) throws JSONException {
		HashMap<String, SafeDKToggles> toggles = new HashMap<String, SafeDKToggles>();
		if (sdks == null) {
			return toggles;
		}
		DeviceData deviceData = SafeDKConfig.getInstance().deviceData;
		Iterator<String> packages = sdks.keys();
		while (packages.hasNext()) {
			String sdk = packages.next();
			// getJSONArray throws if an SDK's value is not an array, which aborts the whole
			// download as a failure.
			JSONArray criteria = sdks.getJSONArray(sdk);
			for (int i = 0; i < criteria.length(); i++) {
				JSONObject criterion = criteria.getJSONObject(i);
				if (deviceData.isMatchingCriteria(criterion)) {
					toggles.put(sdk, new SafeDKToggles(criterion.getJSONObject(TOGGLES).toString()));
					break;
				}
			}
		}
		return toggles;
	}

	/**
	 * Copies the stream in 4 KB chunks until read returns -1, then decodes all bytes at once, so a
	 * multi-byte character split across chunks is still decoded correctly.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
