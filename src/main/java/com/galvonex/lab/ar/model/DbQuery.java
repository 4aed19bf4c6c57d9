/*
 * Remote data-source item that holds a URL plus comma-separated column strings and stores a
 * fetched JSON object in the shared response field. fetch and fetchUrl block the calling thread on
 * an HTTP GET. load hands the URL to a SearchDialView and fills response in the dialog listener
 * before calling back. getResponse returns whatever the last of these stored.
 */
package com.galvonex.lab.ar.model;

import android.content.Context;

import com.galvonex.lab.augmentedreality.Callback;
import com.galvonex.lab.augmentedreality.SearchDialRequest;
import com.galvonex.lab.augmentedreality.SearchDialView;
import com.galvonex.lab.ar.net.HttpClient;
import com.galvonex.lab.ar.search.DialogListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DbQuery extends AppInfo {

	private static final String TAG = DbQuery.class.getSimpleName();

	JSONObject response;
	private String url;
	private String ids;
	private String labels;
	private String values;
	private String extra;
	private String hints;
	private String keys;
	private String options;
	protected final int timeoutMs = 30000;

	public int fetch() {
		return fetchUrl(getUrl());
	}

	/*
	 * Returns 1 on success, 2 when the request fails and 3 when the response
	 * is not valid JSON.
	 */
	public int fetchUrl(String url) {
		// Starts as the request-failure code, so a MalformedURLException or IOException from the
		// GET leaves it at 2.
		int status = 2;
		try {
			HttpClient http = new HttpClient();
			byte[] respBytes = http.get(url, timeoutMs, timeoutMs);
			String respStr = new String(respBytes);
			// Set to 1 once bytes arrive; a JSON error below turns it to 3 but leaves response
			// holding its previous value.
			status = 1;
			try {
				response = new JSONObject(respStr);
			} catch (JSONException ex) {
				ex.printStackTrace();
				status = 3;
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * Works asynchronously. callback.onComplete() runs after the dialog finishes, even when the body
	 * was not JSON.
	 */
	public void load(Context context, final Callback callback, String extraParams) {
		final SearchDialView searchDialView = new SearchDialView(context);
		searchDialView.setListener(new DialogListener() {

			@Override
			public boolean onDialogDone() {
				byte[] respBytes = null;
				String respStr = null;

				searchDialView.dismissDialog();
				respBytes = SearchDialRequest.parseResponseJson().getLastResponseBytes();
				respStr = new String(respBytes);
				try {
					response = new JSONObject(respStr);
				} catch (JSONException ex) {
					ex.printStackTrace();
					// Unlike fetchUrl, a body that is not JSON clears response here.
					response = null;
				}
				callback.onComplete();
				return false;
			}
		});

		String baseUrl = getUrl();
		searchDialView.setManagedByActivity(true);
		// The extra query is joined with "&" when the base URL already has "?", otherwise with
		// "?": base "/list?a=1" with "b=2" gives "/list?a=1&b=2", base "/list" gives "/list?b=2",
		// and null extraParams leaves the base unchanged.
		searchDialView.setSearchText(baseUrl + ((extraParams != null) ? (baseUrl.contains("?") ? "&" : "?") + extraParams : ""));
	}

	public JSONObject getResponse() {
		return response;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getIds() {
		return ids;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public String getLabels() {
		return labels;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getValues() {
		return values;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getKeys() {
		return keys;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getHints() {
		return hints;
	}

	public void setHints(String hints) {
		this.hints = hints;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public int getIdCount() {
		// Counts comma-separated ids: "a,b,c" gives 3, "a,b," gives 2 because split drops trailing
		// empty parts, and "" gives 1.
		return ids.split(",").length;
	}
	
	public List getAllParts() {
		// Six arrays in fixed order: labels, values, hints, keys, options, ids. Each is split on
		// its own, so their lengths can differ, and extra is not included.
		List list = new ArrayList();
		list.add(getLabels().split(","));
		list.add(getValues().split(","));
		list.add(getHints().split(","));
		list.add(getKeys().split(","));
		list.add(getOptions().split(","));
		list.add(getIds().split(","));
		return list;
	}
	
}
