/*
 * Wraps one SDK's JSON switch object, and every getter reads its key with optBoolean defaulting to
 * true. The no-argument constructor therefore enables everything. The String constructor throws
 * JSONException on malformed text. getToggles serialises the same object, so stored text
 * round-trips through the String constructor.
 */
package com.safedk.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SDK's switches, kept as the JSON object they came in, e.g. {"sdk":true,"network":false}.
 * A switch that the object lacks is on.
 */
public class SafeDKToggles {

	private static final String SDK = "sdk";
	private static final String NETWORK = "network";
	private static final String CAMERA = "camera";
	private static final String ACCELEROMETER = "accelerometer";
	private static final String NOTIFICATIONS = "notifications";
	private static final String PIM = "pim";

	/**
	 * Set once in a constructor and only read afterwards by this class.
	 */
	private final JSONObject toggles;

	public SafeDKToggles() {
		toggles = new JSONObject();
	}

	public SafeDKToggles(String json) throws JSONException {
		toggles = new JSONObject(json);
	}

	/**
	 * The JSON text that the String constructor reads back.
	 */
	public String getToggles() {
		return toggles.toString();
	}

	public boolean isSDKEnabled() {
		return toggles.optBoolean(SDK, true);
	}

	public boolean isNetworkEnabled() {
		return toggles.optBoolean(NETWORK, true);
	}

	public boolean isCameraEnabled() {
		return toggles.optBoolean(CAMERA, true);
	}

	public boolean isAccelerometerEnabled() {
		return toggles.optBoolean(ACCELEROMETER, true);
	}

	public boolean areNotificationsEnabled() {
		return toggles.optBoolean(NOTIFICATIONS, true);
	}

	public boolean isPIMEnabled() {
		return toggles.optBoolean(PIM, true);
	}
}
