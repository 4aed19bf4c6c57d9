package com.galvonex.lab.ar.net;

/**
 * Receives what a background load fetched, on the UI thread.
 */
public interface ImageLoadListener {

    /**
     * @param progress the number of URLs fetched so far
     */
    void onProgress(Long progress);

    /**
     * @param data the fetched bytes (null when the fetch failed), then the URL's index as one byte
     */
    void onComplete(byte[]... data);
}
