/*
 * Pairs a JSON object with an API level and converts the pair to and from a Bundle, which is the
 * form a Messenger carries.
 */
package com.obsatro.navui.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request or reply of the NavApp API: its JSON object and the API level of the client. Between
 * the client and the navigation app it travels as a Bundle holding the JSON text.
 */
public class ApiMessage {
	private static final String KEY_JSON = "json";
	private static final String KEY_API_LEVEL = "api_level";

	private final JSONObject mObject;
	private final int mApiLevel;

	public ApiMessage(JSONObject object, int apiLevel) {
		mObject = object;
		mApiLevel = apiLevel;
	}

	public JSONObject getObject() {
		return mObject;
	}

	public int getApiLevel() {
		return mApiLevel;
	}

	/**
	 * The JSON goes as text under "json" and the level as an int under "api_level"; a level-3
	 * message {"method":"planTrip"} becomes those two entries, and fromBundle rebuilds an equal
	 * object from them.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_JSON, mObject.toString());
		bundle.putInt(KEY_API_LEVEL, mApiLevel);
		return bundle;
	}

	public static ApiMessage fromBundle(Bundle bundle) {
		try {
			// A Bundle without "api_level" gives level 0, the default of Bundle.getInt; text that
			// does not parse becomes NavAppInternalException.
			return new ApiMessage(new JSONObject(bundle.getString(KEY_JSON)), bundle.getInt(KEY_API_LEVEL));
		} catch (JSONException e) {
			throw new NavAppInternalException("ApiMessage is not JSON", e);
		}
	}
}
