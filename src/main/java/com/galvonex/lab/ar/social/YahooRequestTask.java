/*
 * Sends Yahoo social requests through the one shared YahooSocialRequest instance. get and post
 * overwrite its fields and attach it, and the error and retry paths both hand control to the
 * listener's onDialogDone. Because the instance is shared, each call replaces the settings of the
 * previous one.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;

import com.galvonex.lab.ar.search.DialogHelper;

import java.util.Map;

class YahooRequestTask extends DialogHelper {

    public YahooRequestTask(Context context) {
        super(context);
    }

    @Override
    public void onErrorPrepared(int resultCode) {
        // Errors reach the listener, which reports them, so the retry dialog is not shown after it.
        if (listener != null) {
            setSuppressDialogs(true);
            listener.onDialogDone();
        }
    }

    @Override
    public void onRetry() {
        if (listener != null) {
            // A retry re-invokes the listener instead of resending the request.
            listener.onDialogDone();
        }
    }

    /**
     * params and body are left as an earlier post set them; the GET path in fetchBytes does not
     * read them.
     */
    public void get(String authorization, String url) {
        YahooSocialRequest.INSTANCE.authorization = authorization;
        YahooSocialRequest.INSTANCE.url = url;
        YahooSocialRequest.INSTANCE.method = "GET";
        setManagedByActivity(true);
        // Dialogs are re-enabled for each new request, undoing a suppression left by a previous
        // error.
        setSuppressDialogs(false);
        attachRequest(YahooSocialRequest.INSTANCE);
    }

    public void post(String authorization, String url, Map params, byte[] body) {
        YahooSocialRequest.INSTANCE.authorization = authorization;
        YahooSocialRequest.INSTANCE.url = url;
        YahooSocialRequest.INSTANCE.params = params;
        YahooSocialRequest.INSTANCE.body = body;
        YahooSocialRequest.INSTANCE.method = "POST";
        setManagedByActivity(true);
        setSuppressDialogs(false);
        attachRequest(YahooSocialRequest.INSTANCE);
    }

}
