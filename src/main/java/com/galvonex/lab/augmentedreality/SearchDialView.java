/*
 * Dialog helper for the dial search: setSearchText stores the text as the shared request's URL and
 * attaches that request, and retry just reports the dialog as done.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;

import com.galvonex.lab.ar.search.DialogHelper;

public class SearchDialView extends DialogHelper {

	public SearchDialView(Context context) {
		super(context);
	}
	
	@Override
	public void onRetry() {
		if( listener != null ) {
			listener.onDialogDone();
		}
	}

	public void setSearchText(String search) {
		SearchDialRequest.instance.searchUrl = search;
		attachRequest( SearchDialRequest.instance );
	}
}
