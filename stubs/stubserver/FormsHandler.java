// Stand-in for the form servers: the transaction post (kept per kind) and the picker-node option lists.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /form/post keeps each posted parameter set (posts()) and answers {"code","message"}: code 0 with
 * the count of filled fields, -1 when nothing but lang was filled. /form/picker answers the option
 * tree of the set param from data/pickers.json (404 for an unknown set).
 */
public class FormsHandler implements HttpHandler {

	private static final List<Map<String, String>> POSTS = new ArrayList<Map<String, String>>();

	static void register(Map<String, HttpHandler> routes) {
		HttpHandler h = new FormsHandler();
		routes.put("/form/post", h);
		routes.put("/form/picker", h);
	}

	/** The parameter sets posted so far, oldest first. */
	public static synchronized List<Map<String, String>> posts() {
		return new ArrayList<Map<String, String>>(POSTS);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new TreeMap<String, String>(StubServer.params(ex));
		try {
			if (ex.getRequestURI().getPath().equals("/form/picker")) {
				JSONObject set = new JSONObject(StubServer.data("pickers.json")).optJSONObject(String.valueOf(p.get("set")));
				if (set == null)
					StubServer.reply(ex, 404, "no such set: " + p.get("set"));
				else
					StubServer.reply(ex, 200, new JSONObject().put("ResultSet", set).toString());
				return;
			}
			int filled = 0;
			for (Map.Entry<String, String> e : p.entrySet())
				if (!e.getKey().equals("lang") && e.getValue().trim().length() > 0)
					filled++;
			int n;
			synchronized (FormsHandler.class) {
				POSTS.add(p);
				n = POSTS.size();
			}
			JSONObject set = filled == 0 ? new JSONObject().put("code", -1).put("message", "Nothing was filled in.")
					: new JSONObject().put("code", 0).put("message", "Received #" + n + " with " + filled + " fields.");
			StubServer.reply(ex, 200, new JSONObject().put("ResultSet", set).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
