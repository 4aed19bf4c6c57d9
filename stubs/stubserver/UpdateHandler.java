// Stand-in for the settings update server: the timestamp check against the settings it holds, answered with a zip.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /timeStamp?timeStamp=T: when the held settings (data/update_settings.xml) are newer than T
 * (their UpdateTime, yyyyMMddHHmmss), the zip holds them as QuerySetting.xml; otherwise it holds
 * only an empty NoQuerySetting.xml. Without timeStamp: 400.
 */
class UpdateHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String since = StubServer.params(ex).get("timeStamp");
		if (since == null || !since.trim().matches("\\d+")) {
			StubServer.reply(ex, 400, "timeStamp missing: " + since);
			return;
		}
		String settings = StubServer.data("update_settings.xml");
		Matcher held = Pattern.compile("<UpdateTime>\\s*(\\d+)\\s*</UpdateTime>").matcher(settings);
		boolean newer = held.find() && Long.parseLong(held.group(1)) > Long.parseLong(since.trim());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(buf);
		zip.putNextEntry(new ZipEntry(newer ? "QuerySetting.xml" : "NoQuerySetting.xml"));
		if (newer)
			zip.write(settings.getBytes("UTF-8"));
		zip.close();
		StubServer.reply(ex, 200, "application/zip", buf.toByteArray());
	}
}
