/*
 * Holds an HTTP status code, a SafeDKToggles value and a message as public fields, each also
 * returned by a matching getter.
 */
package com.safedk.android;

public class HttpResponse {

	public int responseCode;
	public SafeDKToggles toggles;
	public String message;

	public HttpResponse(int responseCode, SafeDKToggles toggles, String message) {
		this.responseCode = responseCode;
		this.toggles = toggles;
		this.message = message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public SafeDKToggles getToggles() {
		return toggles;
	}

	public String getMessage() {
		return message;
	}
}
