// Stand-in for the Facebook Android SDK's Facebook: session state, sign-in and dialogs against the local stand-in server.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvonex.lab.ar.net.HttpClient;
import com.galvonex.lab.ar.social.PlurkOAuthBase;

import java.util.HashMap;
import java.util.Map;

public class Facebook {
	static final String GRAPH = "https://graph.facebook.com/";
	final String appId;
	String token;
	long expires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	public String getAccessToken() {
		return token;
	}

	public long getAccessExpires() {
		return expires;
	}

	/** Sign-in: the server hands back a token for this app, as the login dialog would. */
	public void authorize(Activity activity, String[] perms, int activityCode, final DialogListener listener) {
		final String url = "https://m.facebook.com/dialog/oauth?client_id=" + appId + "&scope="
				+ android.text.TextUtils.join(",", perms);
		run(new Runnable() {
			public void run() {
				HttpClient client = new HttpClient();
				byte[] body = fetch(client, "GET", url, null);
				Bundle values = PlurkOAuthBase.parseParams(body == null ? null : new String(body), "=", "&", true);
				if (client.getResponseCode() != 200 || !values.containsKey("access_token")) {
					post(listener, new FacebookError("login refused: " + client.getResponseCode()));
					return;
				}
				token = values.getString("access_token");
				long in = Long.parseLong(values.getString("expires_in", "0"));
				expires = in == 0 ? 0 : System.currentTimeMillis() + in * 1000;
				post(listener, values);
			}
		});
	}

	/** Dialog action, e.g. "stream.publish": sent with this session's token; the reply carries post_id. */
	public void dialog(Context context, String action, final Bundle params, final DialogListener listener) {
		final String url = "https://www.facebook.com/dialog/" + action;
		run(new Runnable() {
			public void run() {
				Map form = new HashMap();
				for (String key : params.keySet())
					form.put(key, params.getString(key));
				form.put("access_token", token);
				HttpClient client = new HttpClient();
				byte[] body = fetch(client, "POST", url, form);
				if (client.getResponseCode() == 200)
					post(listener, PlurkOAuthBase.parseParams(new String(body), "=", "&", true));
				else
					post(listener, new FacebookError(body == null ? "no reply" : new String(body)));
			}
		});
	}

	static byte[] fetch(HttpClient client, String method, String url, Map form) {
		try {
			url = PlurkOAuthBase.serviceUrl(url);
			return "GET".equals(method) ? client.get(url, null, 30000, 30000)
					: client.post(url, null, 30000, 30000, form, true, null);
		} catch (Exception e) {
			return null;
		}
	}

	static void run(Runnable r) {
		new Thread(r).start();
	}

	private static void post(final DialogListener listener, final Object result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (result instanceof FacebookError)
					listener.onFacebookError((FacebookError) result);
				else
					listener.onComplete((Bundle) result);
			}
		});
	}

	/**
	 * In this stub only onComplete and onFacebookError are called, including for a refused sign-in
	 * and a dialog reply that is not 200. The SDK's dialogs also call onCancel when the user backs
	 * out and onError with a DialogError.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();

		void onError(DialogError e);

		void onFacebookError(FacebookError e);
	}
}
