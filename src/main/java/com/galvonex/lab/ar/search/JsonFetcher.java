package com.galvonex.lab.ar.search;

import org.json.JSONObject;

/**
 * A JSON fetcher.
 */
public abstract interface JsonFetcher {

    /**
     * Fetches the JSON data through the specified URL.
     * 
     * @param urlString The URL string for fetching JSON data.
     * @return The fetched JSON object.
     */
    public JSONObject fetch(String urlString);

}
