// Stand-in for the obfuscated Facebook SDK (AsyncFacebookRunner): graph reads and sign-out on a worker thread.
package com.a.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvonex.lab.ar.net.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class a_2 {
	final h fb;

	public a_2(h fb) {
		this.fb = fb;
	}

	/** GET of a graph path with the session's token; the JSON text goes to the listener. */
	public void a(String graphPath, Bundle params, final f listener) {
		final StringBuilder url = new StringBuilder(h.GRAPH).append(graphPath).append("?access_token=").append(fb.token);
		for (String key : params.keySet())
			url.append('&').append(key).append('=').append(params.getString(key));
		h.run(new Runnable() {
			public void run() {
				HttpClient client = new HttpClient();
				byte[] body = h.fetch(client, "GET", url.toString(), null);
				if (body == null)
					listener.a(new IOException("no reply"), null);
				else
					listener.a(new String(body), null);
			}
		});
	}

	/** Sign-out: the server drops the token, then the session forgets it. */
	public void a(Context context, final f listener) {
		final Map form = new HashMap();
		form.put("method", "auth.expireSession");
		form.put("access_token", fb.token);
		h.run(new Runnable() {
			public void run() {
				HttpClient client = new HttpClient();
				final byte[] body = h.fetch(client, "POST", "https://api.facebook.com/restserver.php", form);
				// On the main looper, so after the caller's own session restore has run.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						fb.token = null;
						fb.expires = 0;
						listener.a(body == null ? "false" : new String(body), null);
					}
				});
			}
		});
	}
}
