package com.galvonex.lab.ar.search;

import android.content.Context;

/**
 * The type KeywordDialog.
 */
public class KeywordDialog extends DialogHelper {

    /**
     * Instantiates a new KeywordDialog.
     * 
     * @param context the context
     */
    public KeywordDialog(Context context) {
        super(context);
    }

    /**
     * Called when the search finished successfully; notifies the listener.
     * 
     * @see com.galvonex.lab.ar.search.DialogHelper#onRetry()
     */
    @Override
    public void onRetry() {
        // handleResult calls onRetry only for status 10002, so the listener hears about successful
        // searches only.
        if (listener != null) {
            listener.onDialogDone();
        }
    }

    /**
     * Invokes keywordSearch.
     * 
     * @param keyword the keyword
     */
    public void searchKeyword(String keyword) {
        // Must be set before attachRequest, because attachRequest starts the search that calls
        // prepareRequest.
        KeywordSearch.instance.keyword = keyword;
        attachRequest(KeywordSearch.instance);
    }

}
