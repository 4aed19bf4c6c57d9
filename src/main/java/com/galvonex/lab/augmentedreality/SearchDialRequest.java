/*
 * One shared search request whose URL is set from outside by SearchDialView, not built from a
 * location. Its overrides return fixed values: no root key, one item, status 1 and no item
 * objects. The result code is 10003 for any HTTP response other than 200, else -100.
 * parseResponseJson returns the shared instance.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.search.SearchRequest;

import org.json.JSONObject;

public class SearchDialRequest extends SearchRequest {

	public static SearchDialRequest parseResponseJson() {
		return instance;
	}
	
	private static final String TAG = SearchDialRequest.class.getSimpleName();
	
	/**
	 * SearchDialView writes searchUrl on this instance before attaching it, so every dialog shares
	 * the last URL set.
	 */
	static SearchDialRequest instance = new SearchDialRequest();
	
	String searchUrl;

	protected SearchDialRequest() {
		setUseCache(true);
		setCacheEnabled(false);
		setLocationRequired(false);
		setKeepResponseText(false);
	}
	
	@Override
	public JSONObject getItem(int index) {
		return null;
	}

	@Override
	protected void prepareRequest(GeoCoordinate coord) {
	}

	@Override
	protected String getRootKey() {
		return null;
	}

	@Override
	protected String getBaseUrl() {
		return searchUrl;
	}

	@Override
	protected int getStatusCode() {
		return 1;
	}

	@Override
	protected int getResultCode() {
		return getClient().getResponseCode() != 200 ? 10003 : -100;
	}

	@Override
	protected int getRequestMessageId() {
		return AppUtils.getResourceId(getContext(), "string", "search_dial_download_request");
	}

	@Override
	protected int getItemCount() {
		return 1;
	}
}
