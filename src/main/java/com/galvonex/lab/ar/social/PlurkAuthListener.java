package com.galvonex.lab.ar.social;

import android.os.Bundle;

final class PlurkAuthListener implements com.a.a.j {

    final FacebookProvider owner;

    PlurkAuthListener(FacebookProvider owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        com.a.a.q.a("Action Canceled");
    }

    @Override
    public void a(Bundle bundle) {
        com.a.a.q.a();
    }

    @Override
    public void a(com.a.a.g e) {
        com.a.a.q.a(e.getMessage());
    }

    @Override
    public void a(com.a.a.k e) {
        com.a.a.q.a(e.getMessage());
    }

}
