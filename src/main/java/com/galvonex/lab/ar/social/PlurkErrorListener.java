/*
 * Forwards the outcome of an asynchronous Facebook request to the provider. A completed call's
 * response text goes to notifySuccess. Each of the four failure callbacks passes only its
 * exception message to notifyFailure, and the state object is dropped.
 */
package com.galvonex.lab.ar.social;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class PlurkErrorListener extends AsyncFacebookRunner.RequestListener {

    final FacebookProvider owner;

    PlurkErrorListener(FacebookProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        owner.notifyFailure(e.getMessage());
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        owner.notifyFailure(e.getMessage());
    }

    @Override
    public void onIOException(IOException e, Object state) {
        owner.notifyFailure(e.getMessage());
    }

    /**
     * The raw response string is passed on unparsed; no status or error field is checked here.
     */
    @Override
    public void onComplete(String response, Object state) {
        owner.notifySuccess(response);
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        owner.notifyFailure(e.getMessage());
    }

}
