package com.galvonex.lab.ar.net;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Fetches each given URL in the background through HttpClient and hands every answer to the
 * callback on the UI thread. A failed fetch or an error status hands over null; a cancelled task
 * hands over nothing more.
 */
public class HttpRequestTask extends AsyncTask<String, Object, Void> {

    private final int connectTimeout;
    private final int readTimeout;
    private ImageLoadListener callback;

    public HttpRequestTask(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void setCallback(ImageLoadListener callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... urls) {
        for (int i = 0; i < urls.length && !isCancelled(); i++) {
            byte[] data = null;
            try {
                HttpClient client = new HttpClient();
                data = client.get(urls[i], connectTimeout, readTimeout);
                if (client.getResponseCode() >= 400)
                    data = null;
            } catch (IOException e) {
            }
            publishProgress(data, new byte[] { (byte) i });
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (callback != null) {
            callback.onProgress(Long.valueOf((((byte[]) values[1])[0] & 0xff) + 1));
            callback.onComplete((byte[]) values[0], (byte[]) values[1]);
        }
    }
}
