package com.galvonex.lab.ar.loader;

import android.content.Context;

import com.galvonex.lab.ar.net.HttpRequestTask;
import com.galvonex.lab.augmentedreality.FileUtils;

import java.io.IOException;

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
				data = FileUtils.readBytes(context.getAssets().open(urls[i].substring(ASSET_PREFIX.length())));
			} catch (IOException e) {
			}
			publishProgress(data, new byte[] { (byte) i });
		}
		return null;
	}
}
