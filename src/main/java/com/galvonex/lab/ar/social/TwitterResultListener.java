/*
 * Takes the parameters the web dialog returns after authorisation, merges them into the OAuth
 * store and starts the access-token exchange.
 */
package com.galvonex.lab.ar.social;

import android.os.Bundle;

class TwitterResultListener implements DataCallbacks {
	final TwitterProvider owner;
	TwitterResultListener(TwitterProvider provider) {
		owner = provider;
	}
	
	@Override
	public void onDataReceived(Bundle bundle) {
		owner.oauthParams.putParams(bundle);
		owner.requestTokenStep.onResume();
	}

	@Override
	public void onMessageReceived(String string) {
	}
}
