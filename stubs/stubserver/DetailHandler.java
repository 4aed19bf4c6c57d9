// Stand-in for the place detail server: the place of the uid param.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DetailHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String uid = StubServer.params(ex).get("uid");
		JSONArray result = new JSONArray();
		try {
			for (JSONObject place : Places.all()) {
				if (place.getString("u").equals(uid))
					result.put(new JSONObject().put("s", place.getString("s")).put("u", uid).put("u1", place.getString("u1"))
							.put("la", String.valueOf(place.getDouble("la"))).put("lo", String.valueOf(place.getDouble("lo")))
							.put("address", place.getString("ad")).put("tel", place.getString("tel"))
							.put("url", place.optString("url")).put("detail_url", place.optString("url"))
							.put("description", place.getString("tags")));
			}
			JSONObject set = new JSONObject().put("tR", result.length()).put("tN", result.length()).put("Result", result);
			StubServer.reply(ex, 200, new JSONObject().put("ResultSet", set).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
