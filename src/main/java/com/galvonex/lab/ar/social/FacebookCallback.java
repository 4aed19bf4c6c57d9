package com.galvonex.lab.ar.social;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookCallback implements AuthCallback {

    final FacebookProvider owner;
    final AuthCallback delegate;

    FacebookCallback(FacebookProvider instance, AuthCallback callback) {
        owner = instance;
        delegate = callback;
    }

    @Override
    public void onSuccess(String value) {
        owner.clearResultCallback();
        owner.dismissProgress();
        String userId = null;
        try {
            JSONObject item = com.a.a.u.c(value);
            userId = item.getString("id");
        }
        catch (com.a.a.k ignored) {
        }
        catch (JSONException ignored) {
        }
        owner.setPendingUrl("http://www.facebook.com/profile.php?id=" + userId);
        delegate.onSuccess(userId);
    }

    @Override
    public void onError(String error) {
        owner.clearResultCallback();
        owner.dismissProgress();
        delegate.onError(error);
    }

}
