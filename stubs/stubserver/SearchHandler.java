// Stand-in for the nearby / keyword search server: places sorted by distance from lat/longt.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the places whose name, address or tags hold the keyword (and the tag of a "tag" param),
 * adds d (metres) and aa (bearing), sorts by d and caps at count (default 30).
 */
class SearchHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		if (p.get("lat") == null || p.get("longt") == null) {
			StubServer.reply(ex, 200, "{\"ResultSet\":{\"tR\":-1,\"tN\":0,\"Result\":[]}}");
			return;
		}
		final double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("longt"));
		String keyword = p.get("keyword"), tag = p.get("tag");
		int count = p.get("count") == null ? 30 : Integer.parseInt(p.get("count"));
		try {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject place : Places.all()) {
				if ((keyword == null || Places.matches(place, keyword))
						&& (tag == null || (" " + place.optString("tags") + " ").contains(" " + tag + " "))) {
					double la = place.getDouble("la"), lo = place.getDouble("lo");
					found.add(new JSONObject().put("u", place.getString("u")).put("u1", place.getString("u1"))
							.put("ad", place.getString("ad")).put("la", String.valueOf(la)).put("lo", String.valueOf(lo))
							.put("d", Math.round(Places.distance(lat, lng, la, lo)))
							.put("aa", Math.round(Places.bearing(lat, lng, la, lo))).put("c", 0).put("vbid", "B" + place.getString("u")));
				}
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(a.optLong("d"), b.optLong("d"));
				}
			});
			JSONArray result = new JSONArray();
			for (int i = 0; i < found.size() && i < count; i++)
				result.put(found.get(i));
			JSONObject set = new JSONObject().put("tR", result.length()).put("tN", result.length()).put("t", "0")
					.put("vba", "V" + p.get("index")).put("Result", result);
			StubServer.reply(ex, 200, new JSONObject().put("ResultSet", set).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
