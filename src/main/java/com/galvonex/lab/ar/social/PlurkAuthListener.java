/*
 * Turns the Facebook login dialog's outcomes into SessionEvents login notifications. Completion
 * reports success whatever the bundle holds. Cancel reports an error with a fixed message, and
 * both error kinds pass on their exception's message.
 */
package com.galvonex.lab.ar.social;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;

final class PlurkAuthListener implements Facebook.DialogListener {

    final FacebookProvider owner;

    PlurkAuthListener(FacebookProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        SessionEvents.onLoginError("Action Canceled");
    }

    @Override
    public void onComplete(Bundle bundle) {
        SessionEvents.onLoginSuccess();
    }

    @Override
    public void onError(DialogError e) {
        SessionEvents.onLoginError(e.getMessage());
    }

    @Override
    public void onFacebookError(FacebookError e) {
        SessionEvents.onLoginError(e.getMessage());
    }

}
