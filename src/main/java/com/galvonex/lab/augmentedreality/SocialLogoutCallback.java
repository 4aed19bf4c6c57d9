package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

import com.galvonex.lab.ar.social.TickCallback;

class SocialLogoutCallback implements TickCallback {
    final SocialLogoutConfirmListener parent;

    SocialLogoutCallback(SocialLogoutConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTick() {
        // Runs when logout completes. It detaches itself from the provider, shows a toast, redraws the
        // status and empties the app-wide string map.
        parent.parent.pane.providers[parent.index].clearCompleteListener();

        Toast.makeText(parent.parent.pane, parent.parent.pane.titles[parent.index] + " " + parent.parent.pane.getString(AppUtils.getResourceId(parent.parent.pane, "string", "social_auth_cancle")), Toast.LENGTH_SHORT).show();
        parent.parent.pane.refreshStatus();

        ((SPApp) parent.parent.pane.getApplication()).getProfileCache().clear();
    }
}
