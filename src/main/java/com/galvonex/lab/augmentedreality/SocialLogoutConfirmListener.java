/*
 * Positive button handler for the logout dialog of the provider at index.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class SocialLogoutConfirmListener implements DialogInterface.OnClickListener {
    final SocialItemClickListener parent;
    final int index;

    SocialLogoutConfirmListener(SocialItemClickListener parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The completion callback is attached before requestLogout so it is in place when logout
        // finishes; it detaches itself when it runs.
        parent.pane.providers[index].setCompleteListener(new SocialLogoutCallback(this));
        parent.pane.providers[index].requestLogout();
    }
}
