// Stand-in for the place extras: directions (KML route between saddr and daddr), error feedback and place pictures.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Directions: a KML document with a start and an end placemark at saddr and daddr and a route
 * placemark whose line runs from one to the other, a point every step_m metres. Feedback: r 1 for
 * a known state and source about a place of places.json (seq is its uid, origarea its origarea), r 0 otherwise; accepted
 * reports are kept. Pictures: a PNG of the asked size whose colour follows the picture id.
 */
public class PlaceHandler implements HttpHandler {
	private static final List<String> REPORTS = new ArrayList<String>();
	private final String kind;

	private PlaceHandler(String kind) {
		this.kind = kind;
	}

	static void register(Map<String, HttpHandler> routes) {
		routes.put("/maps", new PlaceHandler("route"));
		routes.put("/ap?q=error", new PlaceHandler("feedback"));
		routes.put("/pics", new PlaceHandler("picture"));
	}

	/** The accepted reports, "origarea/seq/state/source". */
	public static synchronized List<String> reports() {
		return new ArrayList<String>(REPORTS);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		try {
			JSONObject data = new JSONObject(StubServer.data("place.json"));
			if (kind.equals("picture"))
				StubServer.reply(ex, 200, "image/png", picture(p.get("id"), data.getJSONObject("pictures").getInt(p.get("size"))));
			else if (kind.equals("feedback"))
				StubServer.reply(ex, 200, new JSONObject().put("ResultSet", new JSONObject().put("r", report(p, data.getJSONObject("feedback")))).toString());
			else if (p.get("saddr") == null || p.get("daddr") == null)
				StubServer.reply(ex, 400, "saddr and daddr are required");
			else
				StubServer.reply(ex, 200, "application/vnd.google-earth.kml+xml; charset=UTF-8",
						kml(p.get("saddr").split(","), p.get("daddr").split(","), data.getJSONObject("directions")).getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static int report(Map<String, String> p, JSONObject rules) throws IOException, JSONException {
		String state = p.get("state"), source = p.get("source"), seq = p.get("seq");
		if (!rules.getJSONArray("states").toString().contains("\"" + state + "\"")
				|| !rules.getJSONArray("sources").toString().contains("\"" + source + "\""))
			return 0;
		for (JSONObject place : Places.all()) {
			if (place.getString("u").equals(seq) && String.valueOf(place.getInt("origarea")).equals(p.get("origarea"))) {
				synchronized (PlaceHandler.class) {
					REPORTS.add(p.get("origarea") + "/" + seq + "/" + state + "/" + source);
				}
				return 1;
			}
		}
		return 0;
	}

	private static String kml(String[] from, String[] to, JSONObject d) throws JSONException {
		double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
		double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
		double metres = Places.distance(lat1, lng1, lat2, lng2);
		int steps = Math.max(1, (int) Math.ceil(metres / d.getDouble("step_m")));
		StringBuilder line = new StringBuilder();
		for (int i = 0; i <= steps; i++)
			line.append(lng1 + (lng2 - lng1) * i / steps).append(',').append(lat1 + (lat2 - lat1) * i / steps).append(",0 ");
		String about = String.format("%.0f m, about %d min", metres, Math.round(metres / d.getDouble("speed_mps") / 60));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://earth.google.com/kml/2.0\"><Document>"
				+ "<name>" + d.getString("route") + "</name><description>" + about + "</description>"
				+ placemark(d.getString("start"), lat1, lng1) + placemark(d.getString("end"), lat2, lng2)
				+ "<Placemark><name>" + d.getString("route") + "</name><description>" + about + "</description>"
				+ "<GeometryCollection><LineString><coordinates>" + line.toString().trim() + "</coordinates></LineString>"
				+ "</GeometryCollection></Placemark></Document></kml>";
	}

	private static byte[] picture(String id, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = id.hashCode() & 0xffffff;
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				image.setRGB(x, y, y < size / 4 ? 0xffffff : rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String placemark(String name, double lat, double lng) {
		return "<Placemark><name>" + name + "</name><address>" + lat + "," + lng + "</address><Point><coordinates>" + lng + "," + lat
				+ ",0</coordinates></Point></Placemark>";
	}
}
