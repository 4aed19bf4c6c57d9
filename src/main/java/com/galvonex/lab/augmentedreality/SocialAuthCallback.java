/*
 * Login result handler for one social provider, created for each tapped row and bound to that
 * row's index.
 */
package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

import com.galvonex.lab.ar.social.StatusCallbacks;

class SocialAuthCallback implements StatusCallbacks {
    final SocialItemClickListener parent;
    final int index;

    SocialAuthCallback(SocialItemClickListener parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onReady() {
        // The progress indicator is dismissed on both outcomes.
        parent.pane.providers[index].dismissProgress();

        Toast.makeText(parent.pane, parent.pane.titles[index] + " " + parent.pane.getString(AppUtils.getResourceId(parent.pane, "string", "social_auth_success")), Toast.LENGTH_SHORT).show();
        // Only success redraws the status list; a failure just shows its toast.
        parent.pane.refreshStatus();
    }

    @Override
    public void onFailed() {
        parent.pane.providers[index].dismissProgress();

        Toast.makeText(parent.pane, parent.pane.titles[index] + " " + parent.pane.getString(AppUtils.getResourceId(parent.pane, "string", "social_auth_fail")), Toast.LENGTH_SHORT).show();
    }
}
