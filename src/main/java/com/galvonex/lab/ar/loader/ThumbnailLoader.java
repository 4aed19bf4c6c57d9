package com.galvonex.lab.ar.loader;

import android.content.Context;

import com.galvonex.lab.ar.net.HttpRequestTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads picture thumbnails in the background, each URL's bytes handed to the callback with its
 * index. URLs under file:///android_asset/ are read from the app's assets, others fetched over
 * HTTP.
 */
public class ThumbnailLoader extends HttpRequestTask {
	private static final String ASSET_PREFIX = "file:///android_asset/";
	private final Context context;

	public ThumbnailLoader(Context context) {
		super(10000, 10000);
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... urls) {
		if (urls.length == 0 || !urls[0].startsWith(ASSET_PREFIX))
			return super.doInBackground(urls);
		for (int i = 0; i < urls.length && !isCancelled(); i++) {
			byte[] data = null;
			try {
				InputStream in = context.getAssets().open(urls[i].substring(ASSET_PREFIX.length()));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				in.close();
				data = out.toByteArray();
			} catch (IOException e) {
			}
			publishProgress(data, new byte[] { (byte) i });
		}
		return null;
	}
}
