/*
 * Issues signed calls by loading them into the shared PlurkRequest.INSTANCE and attaching it to
 * this dialog helper. Errors and retries are both routed to the listener's onDialogDone, where the
 * response handler reads the error code. get always suppresses dialogs, while post allows them.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;

import com.galvonex.lab.ar.search.DialogHelper;

import java.util.Map;

class PlurkRequester extends DialogHelper {

    public PlurkRequester(Context context) {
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
            listener.onDialogDone();
        }
    }

    /**
     * Leaves params and body as they were, which fetchBytes ignores for a GET.
     */
    public void get(String authHeader, String url) {
        PlurkRequest.INSTANCE.setHttpMethod("GET");
        PlurkRequest.INSTANCE.authHeader = authHeader;
        PlurkRequest.INSTANCE.url = url;
        setManagedByActivity(true);
        setSuppressDialogs(true); // Do not show dialogs.
        attachRequest(PlurkRequest.INSTANCE);
    }

    public void post(String authHeader, String url,
            Map params, byte[] body) {
        PlurkRequest.INSTANCE.setHttpMethod("POST");
        PlurkRequest.INSTANCE.authHeader = authHeader;
        PlurkRequest.INSTANCE.url = url;
        PlurkRequest.INSTANCE.params = params;
        PlurkRequest.INSTANCE.body = body;
        setManagedByActivity(true);
        setSuppressDialogs(false);
        attachRequest(PlurkRequest.INSTANCE);
    }
}
