/*
 * One request definition serves each Twitter call made through TwitterRequestQueue. The queue sets
 * its method, URL, Authorization header and optional POST payload before attaching it, and
 * fetchBytes sends it. getResultCode turns the HTTP reply into a code, and getDefaultErrorStringId
 * maps that code to a message resource.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.net.HttpClient;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.search.SearchRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single shared instance. TwitterRequestQueue overwrites url, authorization, form and body on
 * each call, so a new call replaces the previous call's values.
 */
public class TwitterRequest extends SearchRequest {
	private static final String TAG = TwitterRequest.class.getSimpleName();
	
	static TwitterRequest instance = new TwitterRequest();
	String url;
	String authorization;
	Map form;
	byte[] body;
	
	private TwitterRequest() {
		setUseCache(true);
		setCacheEnabled(false);
		setLocationRequired(false);
	}
	
	@Override
	protected void prepareRequest(GeoCoordinate geolocation) {}
	
	@Override
	protected String getRootKey() {
		return null;
	}
	
	@Override
	protected int getItemCount() {
		return 1;
	}
	
	@Override
	protected String getBaseUrl() {
		return url;
	}
	
	@Override
	protected int getStatusCode() {
		return 1;
	}
	
	@Override
	protected int getDefaultErrorStringId(int n) {
		Context ctx = getContext();
		int identifier;
		
		// Codes 0 and 1 come from getResultCode; every other code uses the generic failed-response
		// string.
		switch(n) {
		case 0:
			identifier = AppUtils.getResourceId(ctx, "string", "social_status_duplicate");
			break;
		case 1:
			identifier = AppUtils.getResourceId(ctx, "string", "social_incorrect_signature");
			break;
		default:
			identifier = AppUtils.getResourceId(ctx, "string", "search_dial_response_failed");
			break;
		}
		return identifier;
	}
	
	@Override
	protected int getResultCode() {
		// Example: HTTP 200 gives -100. A failed reply whose JSON error is "Status is a
		// duplicate." gives 0, and "Incorrect signature" gives 1. Any other failure keeps 10003,
		// which selects the generic string.
		int result = 10003;
		HttpClient client = getClient();
		if (client.getResponseCode() == 200) {
			result = -100;
		} else {
			JSONObject root = getParsedJson();
			if (root != null) {
				// A reply with no error key matches neither string and keeps 10003.
				String error = root.optString("error");
				if (error != null) {
					if (error.equals("Status is a duplicate.")) {
						result = 0;
					} else if (error.equals("Incorrect signature")) {
						result = 1;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	protected int getRequestMessageId() {
		return AppUtils.getResourceId(getContext(),"string", "social_dial_loading");
	}
	
	@Override
	public JSONObject getItem(int index) {
		return null;
	}
	
	@Override
	protected byte[] fetchBytes(String url) {
		HttpClient client = getClient();
		// The URL passes through serviceUrl before use; the Authorization header comes from the
		// queue's last call.
		url = PlurkOAuthBase.serviceUrl(url);
		
		Map headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("Authorization", authorization);
		setHeaders(headers);
		
		if (getHttpMethod().equals("POST")) {
			// form and body are used only for POST.
			return client.post(url, headers, connectTimeout, readTimeout,
					form, false, body);
		} else {
			return client.get(url, headers, connectTimeout, readTimeout);
		}
	}
}
