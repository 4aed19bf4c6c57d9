/*
 * Hands the parameters from the authorization callback URL to the owner's OAuth parameter store,
 * then resumes the owner's request steps to exchange them.
 */
package com.galvonex.lab.ar.social;

import android.os.Bundle;

class PlurkAuthCallback implements DataCallbacks {

    final PlurkLoginHelper owner;

    PlurkAuthCallback(PlurkLoginHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDataReceived(Bundle params) {
        owner.oauthBase.putParams(params);
        owner.requestSteps.onResume();
    }

    @Override
    public void onMessageReceived(String message) {
        // Ignore.
    }
}
