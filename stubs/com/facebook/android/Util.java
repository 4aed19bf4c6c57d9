// Stand-in for the Facebook Android SDK's Util: parses a graph reply.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	public static JSONObject parseJson(String response) throws JSONException {
		if (response.equals("false"))
			throw new FacebookError("request failed");
		if (response.equals("true"))
			response = "{\"value\":true}";
		JSONObject json = new JSONObject(response);
		// Unlike the SDK's Util, error_code and error_reason replies don't throw here.
		if (json.has("error"))
			throw new FacebookError(json.optJSONObject("error") == null ? json.optString("error") : json.getJSONObject("error").optString("message"));
		return json;
	}
}
