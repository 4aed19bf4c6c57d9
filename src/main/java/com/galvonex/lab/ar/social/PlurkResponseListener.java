package com.galvonex.lab.ar.social;

import android.os.Bundle;

public class PlurkResponseListener extends com.a.a.e {

    final FacebookProvider owner;

    public PlurkResponseListener(FacebookProvider instance) {
        owner = instance;
    }

    @Override
    public void a(Bundle values) {
        String postId = values.getString("post_id");
        if (postId != null) {
            owner.notifyLoginSuccess();
        } else {
            owner.notifyLoginFailure();
        }
    }

}
