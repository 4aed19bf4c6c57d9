package com.galvonex.lab.ar.social;

import com.facebook.android.AsyncFacebookRunner;

/**
 * When an asynchronous request completes, hands the logout-finished event to the owner's handler
 * instead of firing it here. The response is not examined.
 */
class PlurkTokenListener extends AsyncFacebookRunner.RequestListener {

    final FacebookProvider owner;

    PlurkTokenListener(FacebookProvider instance) {
        owner = instance;
    }

    @Override
    public void onComplete(String response, Object state) {
        owner.handler.post(new PlurkPostRunnable(PlurkTokenListener.this));
    }

}
