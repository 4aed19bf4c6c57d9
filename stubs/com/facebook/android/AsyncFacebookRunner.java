// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: graph reads and sign-out on a worker thread.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvonex.lab.ar.net.HttpClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class AsyncFacebookRunner {
	final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/** GET of a graph path with the session's token; the JSON text goes to the listener. */
	public void request(String graphPath, Bundle params, final RequestListener listener) {
		final StringBuilder url = new StringBuilder(Facebook.GRAPH).append(graphPath).append("?access_token=").append(fb.token);
		for (String key : params.keySet())
			url.append('&').append(key).append('=').append(params.getString(key));
		Facebook.run(new Runnable() {
			public void run() {
				HttpClient client = new HttpClient();
				byte[] body = Facebook.fetch(client, "GET", url.toString(), null);
				if (body == null)
					listener.onIOException(new IOException("no reply"), null);
				else
					listener.onComplete(new String(body), null);
			}
		});
	}

	/** Sign-out: the server drops the token, then the session forgets it. */
	public void logout(Context context, final RequestListener listener) {
		final Map form = new HashMap();
		form.put("method", "auth.expireSession");
		form.put("access_token", fb.token);
		Facebook.run(new Runnable() {
			public void run() {
				HttpClient client = new HttpClient();
				final byte[] body = Facebook.fetch(client, "POST", "https://api.facebook.com/restserver.php", form);
				// On the main looper, so after the caller's own session restore has run.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						fb.token = null;
						fb.expires = 0;
						listener.onComplete(body == null ? "false" : new String(body), null);
					}
				});
			}
		});
	}

	public static abstract class RequestListener {
		public abstract void onComplete(String response, Object state);

		public void onFacebookError(FacebookError e, Object state) {
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state) {
		}

		public void onIOException(IOException e, Object state) {
		}

		public void onMalformedURLException(MalformedURLException e, Object state) {
		}
	}
}
