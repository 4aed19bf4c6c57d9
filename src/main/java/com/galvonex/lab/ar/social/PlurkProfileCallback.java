/*
 * Wraps a caller's result callback for a profile request: on either outcome it detaches itself
 * from the owner and dismisses progress before forwarding. On success it reads user_info from the
 * parsed response, forwards the user id instead of the response text, and records the profile page
 * URL built from nick_name.
 */
package com.galvonex.lab.ar.social;

import org.json.JSONObject;

class PlurkProfileCallback implements AuthCallback {

    final PlurkLoginHelper owner;
    final AuthCallback callback;

    PlurkProfileCallback(PlurkLoginHelper owner, AuthCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String message) {
        owner.clearResultCallback();
        owner.dismissProgress();

        PlurkRequest request =
                (PlurkRequest)owner.requestHelper.getRequest();
        JSONObject json = request.getParsedJson();
        json = json.optJSONObject("user_info");
        message = json.optString("id");
        String nickName = json.optString("nick_name");
        owner.setPendingUrl("http://www.plurk.com/" + nickName);
        callback.onSuccess(message);
    }

    @Override
    public void onError(String message) {
        owner.clearResultCallback();
        owner.dismissProgress();
        callback.onError(message);
    }
}
