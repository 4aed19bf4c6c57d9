package com.galvonex.lab.ar.social;

class PlurkTokenListener extends com.a.a.f {

    final FacebookProvider owner;

    PlurkTokenListener(FacebookProvider instance) {
        owner = instance;
    }

    @Override
    public void a(String response, Object state) {
        owner.handler.post(new PlurkPostRunnable(PlurkTokenListener.this));
    }

}
