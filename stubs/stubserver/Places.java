// Stand-in server data: the places of data/places.json, with distance and bearing from a point.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Places {

	static List<JSONObject> all() throws IOException {
		try {
			JSONArray a = new JSONObject(StubServer.data("places.json")).getJSONArray("places");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < a.length(); i++)
				list.add(a.getJSONObject(i));
			return list;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Initial bearing in degrees from north, clockwise. */
	static double bearing(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dl) * Math.cos(p2), x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	static boolean matches(JSONObject p, String text) {
		String t = text.toLowerCase();
		return p.optString("u1").toLowerCase().contains(t) || p.optString("ad").toLowerCase().contains(t)
				|| p.optString("tags").toLowerCase().contains(t);
	}
}
