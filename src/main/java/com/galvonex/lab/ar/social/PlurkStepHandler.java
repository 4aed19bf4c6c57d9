package com.galvonex.lab.ar.social;

import android.content.Context;

class PlurkStepHandler implements com.a.a.r, com.a.a.s {

    final FacebookProvider owner;

    PlurkStepHandler(FacebookProvider instance) {
        owner = instance;
    }

    @Override
    public void a() {
        com.a.a.t.a(owner.session, owner.getContext());
        owner.notifyAuthSuccess();
    }

    @Override
    public void a(String e) {
        owner.notifyAuthFailure();
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
        Context context = owner.getContext();
        if (owner.loginDialog != null) {
            owner.loginDialog.dismiss();
        }
        com.a.a.t.a(context);
        owner.notifyComplete();
    }

}
