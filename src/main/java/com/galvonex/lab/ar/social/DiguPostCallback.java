/*
 * Wraps a caller's AuthCallback for the Yahoo provider. Either outcome clears the owner's result
 * callback and hides its progress dialog before forwarding the call.
 */
package com.galvonex.lab.ar.social;

class DiguPostCallback implements AuthCallback {

    final YahooProvider owner;
    final AuthCallback delegate;

    DiguPostCallback(YahooProvider instance, AuthCallback delegate) {
        owner = instance;
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(String value) {
        owner.clearResultCallback();
        owner.dismissProgress();
        // The received value is ignored. The delegate gets the owner's guid, read before the
        // pending URL is set.
        String guid = owner.guid;
        owner.setPendingUrl("http://www.wretch.cc/digu/" + owner.userId);
        delegate.onSuccess(guid);
    }

    @Override
    public void onError(String error) {
        owner.clearResultCallback();
        owner.dismissProgress();
        delegate.onError(error);
    }

}
