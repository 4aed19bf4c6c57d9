/*
 * Negative button handler for the logout dialog; it takes no action, and the dialog closes through
 * the platform's default button handling.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class SocialLogoutCancelListener implements DialogInterface.OnClickListener {
    final SocialItemClickListener parent;

    SocialLogoutCancelListener(SocialItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
