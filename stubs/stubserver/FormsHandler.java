// Stand-in for the form servers: the transaction post (kept per kind) and the picker-node option lists.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /form/post keeps each posted parameter set (posts()) and answers {"code","message"}: code 0 with
 * the counts of filled fields and of pictures, -1 when nothing but lang was filled. A
 * multipart/form-data post is split into its parts; a file part is kept under its field name as
 * "<size> bytes <type>" and counts as a picture. /form/picker answers the option
 * tree of the set param from data/pickers.json (404 for an unknown set).
 */
public class FormsHandler implements HttpHandler {
	/** A part's name, and for a file part its file name and content type. */
	private static final Pattern PART_HEAD = Pattern.compile("name=\"([^\"]*)\"(; filename=[^\r]*\r\nContent-Type: (.*))?");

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
			int filled = 0, pictures = 0;
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				String body = new String(StubServer.body(ex), "ISO-8859-1");
				for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
					int end = part.indexOf("\r\n\r\n");
					if (end < 0)
						continue;
					String head = part.substring(0, end), data = part.substring(end + 4, part.length() - 2);
					Matcher m = PART_HEAD.matcher(head);
					m.find();
					if (m.group(2) != null)
						pictures++;
					p.put(m.group(1), m.group(2) != null ? data.length() + " bytes " + m.group(3) : new String(data.getBytes("ISO-8859-1"), "UTF-8"));
				}
			}
			for (Map.Entry<String, String> e : p.entrySet())
				if (!e.getKey().equals("lang") && e.getValue().trim().length() > 0)
					filled++;
			filled -= pictures;
			int n;
			synchronized (FormsHandler.class) {
				POSTS.add(p);
				n = POSTS.size();
			}
			JSONObject set = filled + pictures == 0 ? new JSONObject().put("code", -1).put("message", "Nothing was filled in.")
					: new JSONObject().put("code", 0).put("message", "Received #" + n + " with " + filled + " fields and " + pictures + " pictures.");
			StubServer.reply(ex, 200, new JSONObject().put("ResultSet", set).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
