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
        // Errors reach the listener too; the error dialog is still shown after it.
        if (listener != null) {
            listener.onDialogDone();
        }
    }

    @Override
    public void onRetry() {
        if (listener != null) {
            listener.onDialogDone();
        }
    }

    public void get(String authorization, String url) {
        YahooSocialRequest.INSTANCE.authorization = authorization;
        YahooSocialRequest.INSTANCE.url = url;
        YahooSocialRequest.INSTANCE.method = "GET";
        setManagedByActivity(true);
        attachRequest(YahooSocialRequest.INSTANCE);
    }

    public void post(String authorization, String url, Map params, byte[] body) {
        YahooSocialRequest.INSTANCE.authorization = authorization;
        YahooSocialRequest.INSTANCE.url = url;
        YahooSocialRequest.INSTANCE.params = params;
        YahooSocialRequest.INSTANCE.body = body;
        YahooSocialRequest.INSTANCE.method = "POST";
        setManagedByActivity(true);
        attachRequest(YahooSocialRequest.INSTANCE);
    }

}
