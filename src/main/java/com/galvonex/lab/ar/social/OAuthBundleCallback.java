/*
 * When a data bundle arrives, merges its entries into the Yahoo provider's OAuth parameters and
 * then calls onResume on the owner's authStep. Merging comes first so the resumed step reads the
 * new values.
 */
package com.galvonex.lab.ar.social;

import android.os.Bundle;

class OAuthBundleCallback implements DataCallbacks {

    final YahooProvider owner;

    OAuthBundleCallback(YahooProvider instance) {
        owner = instance;
    }

    @Override
    public void onMessageReceived(String message) {
    }

    @Override
    public void onDataReceived(Bundle requestToken) {
        owner.params.putParams(requestToken);
        owner.authStep.onResume();
    }

}
