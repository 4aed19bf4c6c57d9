/*
 * Reacts to Facebook session events for the provider. Auth success saves the owner's session
 * before announcing it, and auth failure is announced with the message dropped. A finished logout
 * dismisses any open login dialog, clears the stored session and reports completion.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;

import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

class PlurkStepHandler implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

    final FacebookProvider owner;

    PlurkStepHandler(FacebookProvider instance) {
        owner = instance;
    }

    @Override
    public void onAuthSucceed() {
        // The save happens first, so the session is already stored when success is reported.
        SessionStore.save(owner.session, owner.getContext());
        owner.notifyAuthSuccess();
    }

    @Override
    public void onAuthFail(String e) {
        owner.notifyAuthFailure();
    }

    @Override
    public void onLogoutBegin() {
    }

    @Override
    public void onLogoutFinish() {
        Context context = owner.getContext();
        if (owner.loginDialog != null) {
            owner.loginDialog.dismiss();
        }
        SessionStore.clear(context);
        owner.notifyComplete();
    }

}
