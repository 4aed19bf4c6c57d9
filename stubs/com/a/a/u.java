// Stand-in for the obfuscated Facebook SDK (Util): parses a graph reply.
package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class u {
	public static JSONObject c(String response) throws JSONException {
		if (response.equals("false"))
			throw new k("request failed");
		if (response.equals("true"))
			response = "{\"value\":true}";
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
			throw new k(json.optJSONObject("error") == null ? json.optString("error") : json.getJSONObject("error").optString("message"));
		return json;
	}
}
