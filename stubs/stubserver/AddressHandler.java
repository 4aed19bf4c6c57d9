// Stand-in for the address server: forward (aaddress) and reverse (alat/alongt) lookup over the places.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forward: code 1 for a place whose address equals the text, 2 for one that holds it. Reverse:
 * code 1 for the nearest place within 3 km. Else code 0.
 */
class AddressHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		JSONObject best = null;
		String code = "0";
		try {
			if (p.get("aaddress") != null) {
				String text = p.get("aaddress").trim();
				for (JSONObject place : Places.all()) {
					if (place.getString("ad").equalsIgnoreCase(text)) {
						best = place;
						code = "1";
						break;
					}
					if (best == null && text.length() > 0 && Places.matches(place, text)) {
						best = place;
						code = "2";
					}
				}
			} else if (p.get("alat") != null && p.get("alongt") != null) {
				double lat = Double.parseDouble(p.get("alat")), lng = Double.parseDouble(p.get("alongt")), min = 3000;
				for (JSONObject place : Places.all()) {
					double d = Places.distance(lat, lng, place.getDouble("la"), place.getDouble("lo"));
					if (d <= min) {
						min = d;
						best = place;
						code = "1";
					}
				}
			}
			JSONObject set = new JSONObject().put("code", code);
			if (best != null)
				set.put("address", best.getString("ad")).put("road", best.getString("road")).put("town", best.getString("town"))
						.put("lat", String.valueOf(best.getDouble("la"))).put("longt", String.valueOf(best.getDouble("lo")));
			StubServer.reply(ex, 200, new JSONObject().put("ResultSet", set).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
