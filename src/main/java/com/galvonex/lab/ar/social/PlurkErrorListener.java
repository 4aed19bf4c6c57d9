package com.galvonex.lab.ar.social;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class PlurkErrorListener extends com.a.a.f {

    final FacebookProvider owner;

    PlurkErrorListener(FacebookProvider owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.a.a.k e, Object state) {
        owner.notifyFailure(e.getMessage());
    }

    @Override
    public void a(FileNotFoundException e, Object state) {
        owner.notifyFailure(e.getMessage());
    }

    @Override
    public void a(IOException e, Object state) {
        owner.notifyFailure(e.getMessage());
    }

    @Override
    public void a(String response, Object state) {
        owner.notifySuccess(response);
    }

    @Override
    public void a(MalformedURLException e, Object state) {
        owner.notifyFailure(e.getMessage());
    }

}
