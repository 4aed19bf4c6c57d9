// Stand-in for the place detail server (the place of the uid param) and for the places' web pages (/page?uid=).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail: the place's record in the keys the detail page reads: seq (the uid, which feedback and
 * the review and picture forms send back), origarea, area (its town), the pic_* and comment_*
 * lists, the edit form's node path and the values it starts with (edit_data), loc and detail_url.
 * Page: a small HTML page of the place's name, address, phone, tags and reviews; 404 for an unknown uid.
 */
class DetailHandler implements HttpHandler {
	private static final String PICS = "http://pics.stand-in.test/pics?size=";

	public void handle(HttpExchange ex) throws IOException {
		boolean page = ex.getRequestURI().getPath().equals("/page");
		String uid = StubServer.params(ex).get("uid");
		JSONArray result = new JSONArray();
		try {
			for (JSONObject place : Places.all()) {
				if (!place.getString("u").equals(uid))
					continue;
				if (page) {
					StubServer.reply(ex, 200, "text/html; charset=UTF-8", html(place).getBytes("UTF-8"));
					return;
				}
				JSONArray ids = place.getJSONArray("pics"), pics = new JSONArray();
				for (int i = 0; i < ids.length(); i++)
					pics.put(new JSONObject().put("id", ids.getString(i)));
				result.put(new JSONObject().put("s", place.getString("s")).put("u", uid).put("u1", place.getString("u1"))
						.put("seq", uid).put("origarea", place.getInt("origarea")).put("area", place.getString("town"))
						.put("la", String.valueOf(place.getDouble("la"))).put("lo", String.valueOf(place.getDouble("lo")))
						.put("address", place.getString("ad")).put("tel", place.getString("tel"))
						.put("url", place.getString("url")).put("detail_url", place.getString("url"))
						.put("description", place.getString("tags"))
						.put("pic_num", pics.length()).put("pic_info", pics).put("pics_url", PICS + "thumb&id=").put("pic_url", PICS + "full&id=")
						.put("comment_num", place.getJSONArray("comments").length()).put("comment_info", place.getJSONArray("comments"))
						.put("edit_form", place.getString("edit_form")).put("loc", place.getJSONArray("loc"))
						.put("edit_data", new JSONObject().put("name", place.getString("u1")).put("desc", place.getString("tags"))
								.put("addr", place.getString("ad"))));
			}
			if (page) {
				StubServer.reply(ex, 404, "no such place: " + uid);
				return;
			}
			JSONObject set = new JSONObject().put("tR", result.length()).put("tN", result.length()).put("Result", result);
			StubServer.reply(ex, 200, new JSONObject().put("ResultSet", set).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String html(JSONObject place) throws JSONException {
		StringBuilder s = new StringBuilder("<html><head><title>").append(place.getString("u1")).append("</title></head><body><h1>")
				.append(place.getString("u1")).append("</h1><p>").append(place.getString("ad")).append("<br><a href=\"tel:")
				.append(place.getString("tel")).append("\">").append(place.getString("tel")).append("</a></p><p>")
				.append(place.getString("tags")).append("</p><ul>");
		JSONArray comments = place.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++)
			s.append("<li>").append(comments.getJSONObject(i).getString("nn")).append(": ").append(comments.getJSONObject(i).getString("rv")).append("</li>");
		return s.append("</ul></body></html>").toString();
	}
}
