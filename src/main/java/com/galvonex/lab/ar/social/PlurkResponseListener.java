package com.galvonex.lab.ar.social;

import android.os.Bundle;

import com.facebook.android.BaseDialogListener;

/**
 * Judges a finished dialog by its result bundle. A non-null post_id makes the owner report login
 * success; a missing one reports login failure.
 */
public class PlurkResponseListener extends BaseDialogListener {

    final FacebookProvider owner;

    public PlurkResponseListener(FacebookProvider instance) {
        owner = instance;
    }

    @Override
    public void onComplete(Bundle values) {
        String postId = values.getString("post_id");
        if (postId != null) {
            owner.notifyLoginSuccess();
        } else {
            owner.notifyLoginFailure();
        }
    }

}
