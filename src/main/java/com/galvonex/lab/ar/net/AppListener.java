package com.galvonex.lab.ar.net;

/**
 * Rewrites a request URL before it is sent, filling its placeholders (location, device, digest).
 */
public interface AppListener {

    /**
     * @param url the URL with placeholders
     * @return the URL with the placeholders replaced
     */
    String transformUrl(String url);
}
