// Stand-in for the keyword hint server: place names and tags that start with the typed text.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** keylist holds the matches, then one closing entry with their total (not a keyword). */
class HintHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String typed = String.valueOf(StubServer.params(ex).get("keyword")).toLowerCase();
		Set<String> hints = new TreeSet<String>();
		try {
			for (JSONObject place : Places.all()) {
				if (place.getString("u1").toLowerCase().startsWith(typed))
					hints.add(place.getString("u1"));
				for (String tag : place.getString("tags").split(" "))
					if (tag.startsWith(typed))
						hints.add(tag);
			}
			JSONArray list = new JSONArray();
			for (String h : hints)
				list.put(new JSONObject().put("keyname", h));
			list.put(new JSONObject().put("total", hints.size()));
			StubServer.reply(ex, 200, new JSONObject().put("keylist", list).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
