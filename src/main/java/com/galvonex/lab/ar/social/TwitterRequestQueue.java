/*
 * Drives the shared TwitterRequest: requestGet and requestPost load it with a method,
 * Authorization header and URL, then attach it to the dialog helper. Both the error hook and the
 * retry hook hand control to the current listener.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;

import com.galvonex.lab.ar.search.DialogHelper;

import java.util.Map;

class TwitterRequestQueue extends DialogHelper {
	public TwitterRequestQueue(Context context) {
		super(context);
	}
	
	@Override
	public void onErrorPrepared(int errorCode) {
		// Errors reach the listener, which reports them, so the retry dialog is not shown after it.
		if (listener != null) {
			setSuppressDialogs(true);
			listener.onDialogDone();
		}
	}
	
	@Override
	public void onRetry() {
		if (listener != null) {
			listener.onDialogDone();
		}
	}
	
	public void requestGet(String authorization, String url) {
		TwitterRequest instance = TwitterRequest.instance;
		instance.setHttpMethod("GET");
		instance.authorization = authorization;
		instance.url = url;
		setManagedByActivity(true);
		// GET calls run with dialogs suppressed, while requestPost turns them back on.
		setSuppressDialogs(true);
		attachRequest(instance);
	}
	
	public void requestPost(String authorization, String url, Map form, byte[] body) {
		TwitterRequest instance = TwitterRequest.instance;
		instance.setHttpMethod("POST");
		instance.authorization = authorization;
		instance.url = url;
		// POST also overwrites form and body, even with null, so no payload carries over from an
		// earlier call.
		instance.form = form;
		instance.body = body;
		setManagedByActivity(true);
		setSuppressDialogs(false);
		attachRequest(instance);
	}
}
