// Stand-in for the sign-in and posting endpoints of Facebook, Plurk, Twitter and Yahoo (Wretch Digu).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth 1.0 in three steps (request token, authorize page redirecting to the callback with a
 * verifier, access token), the profile reads and the posts. Tokens are issued here and checked on
 * each call; signatures are not checked. Posts are kept per service (posts()). Users come from
 * data/social.json.
 */
public class SocialHandler implements HttpHandler {

	/** One issued token: its service, secret, and for request tokens the callback and verifier. */
	static class Token {
		String service, secret, callback, verifier, handle;
		boolean access;
	}

	private static final Map<String, Token> TOKENS = new HashMap<String, Token>();
	private static final Map<String, List<String>> POSTS = new HashMap<String, List<String>>();
	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern DIGU_CONTENT = Pattern.compile("<content>(.*)</content>", Pattern.DOTALL);
	private static final Random RANDOM = new Random();
	private final String service;

	SocialHandler(String service) {
		this.service = service;
	}

	static void register(Map<String, HttpHandler> routes) {
		HttpHandler pk = new SocialHandler("plurk"), tt = new SocialHandler("twitter"), fb = new SocialHandler("facebook"),
				yd = new SocialHandler("yahoo");
		for (String path : new String[] {"/OAuth/request_token", "/m/authorize", "/OAuth/access_token",
				"/APP/Profile/getOwnProfile", "/APP/Timeline/plurkAdd"})
			routes.put(path, pk);
		for (String path : new String[] {"/oauth/request_token", "/oauth/authorize", "/oauth/access_token",
				"/1/account/verify_credentials.json", "/1/statuses/update.json"})
			routes.put(path, tt);
		for (String path : new String[] {"/dialog/oauth", "/me", "/dialog/stream.publish", "/restserver.php"})
			routes.put(path, fb);
		String guid = user("yahoo").optString("guid");
		for (String path : new String[] {"/oauth/v2/get_request_token", "/oauth/v2/request_auth", "/oauth/v2/get_token",
				"/v1/profileService/" + guid + "/idTransformation", "/v1/diguService/" + guid,
				"/v1/diguService/" + guid + "/messages"})
			routes.put(path, yd);
	}

	/** What was posted to a service, oldest first. */
	public static synchronized List<String> posts(String service) {
		List<String> list = POSTS.get(service);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	static JSONObject user(String service) {
		try {
			return new JSONObject(StubServer.data("social.json")).getJSONObject(service);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>(StubServer.params(ex));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			for (Matcher m = HEADER_PARAM.matcher(auth); m.find();)
				p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		String path = ex.getRequestURI().getPath();
		try {
			synchronized (SocialHandler.class) {
				if (path.endsWith("request_token"))
					requestToken(ex, p);
				else if (path.endsWith("authorize") || path.endsWith("request_auth"))
					authorize(ex, p);
				else if (path.endsWith("access_token") || path.endsWith("get_token"))
					accessToken(ex, p);
				else if (path.equals("/dialog/oauth"))
					facebookLogin(ex, p);
				else if (path.equals("/restserver.php"))
					facebookLogout(ex, p);
				else if (access(p.get(service.equals("facebook") ? "access_token" : "oauth_token")) == null)
					StubServer.reply(ex, 401, service.equals("facebook")
							? "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid OAuth access token.\"}}"
							: "invalid or missing access token");
				else if (ex.getRequestMethod().equals("GET"))
					profile(ex, path);
				else
					post(ex, p);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private Token access(String key) {
		Token t = key == null ? null : TOKENS.get(key);
		return t != null && t.access && t.service.equals(service) ? t : null;
	}

	private static String newKey(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(RANDOM.nextInt(62)));
		return sb.toString();
	}

	private Token issue(String key, boolean access) {
		Token t = new Token();
		t.service = service;
		t.secret = newKey(24);
		t.access = access;
		TOKENS.put(key, t);
		return t;
	}

	private void requestToken(HttpExchange ex, Map<String, String> p) throws IOException {
		if (p.get("oauth_consumer_key") == null || p.get("oauth_callback") == null) {
			StubServer.reply(ex, 401, "consumer key and callback required");
			return;
		}
		String key = newKey(16);
		Token t = issue(key, false);
		t.callback = p.get("oauth_callback");
		String reply = "oauth_token=" + key + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true";
		if (service.equals("yahoo"))
			reply += "&oauth_expires_in=3600&xoauth_request_auth_url="
					+ URLEncoder.encode("https://api.login.yahoo.com/oauth/v2/request_auth?oauth_token=" + key, "UTF-8");
		StubServer.reply(ex, 200, reply);
	}

	/** The authorize page as signed in: it redirects to the callback with the token and a verifier. */
	private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
		Token t = TOKENS.get(p.get("oauth_token"));
		if (t == null || t.access || !t.service.equals(service)) {
			StubServer.reply(ex, 404, "unknown request token");
			return;
		}
		t.verifier = newKey(8);
		ex.getResponseHeaders().set("Location", t.callback + (t.callback.contains("?") ? "&" : "?") + "oauth_token="
				+ p.get("oauth_token") + "&oauth_verifier=" + t.verifier);
		StubServer.reply(ex, 302, "");
	}

	private void accessToken(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
		String old = p.get("oauth_token");
		Token t = old == null ? null : TOKENS.get(old);
		boolean renew = t != null && t.access && p.get("oauth_session_handle") != null
				&& p.get("oauth_session_handle").equals(t.handle);
		if (!renew && (t == null || t.access || t.verifier == null || !t.verifier.equals(p.get("oauth_verifier"))
				|| !t.service.equals(service))) {
			StubServer.reply(ex, 401, "token or verifier refused");
			return;
		}
		TOKENS.remove(old);
		String key = newKey(20);
		Token a = issue(key, true);
		a.handle = renew ? t.handle : newKey(12);
		String reply = "oauth_token=" + key + "&oauth_token_secret=" + a.secret;
		if (service.equals("yahoo"))
			reply += "&oauth_expires_in=3600&oauth_session_handle=" + a.handle + "&xoauth_yahoo_guid="
					+ user("yahoo").getString("guid");
		StubServer.reply(ex, 200, reply);
	}

	private void facebookLogin(HttpExchange ex, Map<String, String> p) throws IOException {
		if (p.get("client_id") == null) {
			StubServer.reply(ex, 401, "client_id required");
			return;
		}
		String key = newKey(24);
		issue(key, true);
		StubServer.reply(ex, 200, "access_token=" + key + "&expires_in=3600");
	}

	private void facebookLogout(HttpExchange ex, Map<String, String> p) throws IOException {
		boolean known = access(p.get("access_token")) != null;
		if (known)
			TOKENS.remove(p.get("access_token"));
		StubServer.reply(ex, 200, String.valueOf(known));
	}

	private void profile(HttpExchange ex, String path) throws IOException, JSONException {
		JSONObject user = user(service);
		if (service.equals("plurk"))
			user = new JSONObject().put("user_info", user);
		else if (path.endsWith("/idTransformation"))
			user = new JSONObject().put("profile", new JSONObject().put("wid", user.getString("wid")));
		else if (service.equals("yahoo"))
			user = new JSONObject().put("digu", new JSONObject().put("wid", user.getString("wid")).put("active", true));
		StubServer.reply(ex, 200, user.toString());
	}

	private void post(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
		String text;
		if (service.equals("plurk"))
			text = p.get("content");
		else if (service.equals("twitter"))
			text = p.get("status");
		else if (service.equals("facebook"))
			// A post is its message and the attachment (the place) the dialog shows.
			text = ((p.containsKey("message") ? p.get("message") : "") + " "
					+ (p.containsKey("attachment") ? p.get("attachment") : "")).trim();
		else {
			Matcher m = DIGU_CONTENT.matcher(new String(StubServer.body(ex), "UTF-8"));
			text = m.find() ? m.group(1) : null;
		}
		List<String> kept = POSTS.get(service);
		if (kept == null)
			POSTS.put(service, kept = new ArrayList<String>());
		if (text == null || text.trim().length() == 0) {
			// Facebook's dialog closes without post_id when nothing was written.
			if (service.equals("facebook"))
				StubServer.reply(ex, 200, "");
			else
				StubServer.reply(ex, 400, service.equals("plurk") ? "{\"error_text\":\"Content is empty\"}" : "empty message");
		} else if (kept.contains(text)) {
			StubServer.reply(ex, 403, service.equals("plurk") ? "{\"error_text\":\"anti-flood-same-content\"}"
					: "{\"error\":\"Status is a duplicate.\"}");
		} else {
			kept.add(text);
			if (service.equals("facebook"))
				StubServer.reply(ex, 200, "post_id=" + user("facebook").getString("id") + "_" + kept.size());
			else
				StubServer.reply(ex, 200, new JSONObject().put("id", kept.size()).put("text", text).toString());
		}
	}
}
