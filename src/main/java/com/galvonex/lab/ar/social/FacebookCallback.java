/*
 * Wraps a caller's AuthCallback for the Facebook provider. Either outcome clears the owner's
 * result callback and hides progress before forwarding. A success response is parsed as JSON to
 * pull out the user's id.
 */
package com.galvonex.lab.ar.social;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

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
            // Both parse exceptions are swallowed, so on bad JSON or a missing id key userId stays
            // null. The pending URL then ends in null and the delegate receives null.
            JSONObject item = Util.parseJson(value);
            userId = item.getString("id");
        }
        catch (FacebookError ignored) {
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
