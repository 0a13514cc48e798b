/*
 * Callback with success, error and failure methods that do nothing unless a subclass overrides
 * them.
 */
package com.safedk.android;

import java.util.HashMap;

import org.json.JSONObject;

public class ResponseHandler {

	public void success(HashMap<String, SafeDKToggles> toggles,
			boolean isAlive, boolean isUserActive, boolean showDebugMsgs,
			JSONObject settings) {
	}

	public void error(String message) {
	}

	public void failure(String message) {
	}
}
