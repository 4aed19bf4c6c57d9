/*
 * Row click handler for the social accounts list. A logged-in row asks the user to confirm logout.
 * Any other row registers a SocialAuthCallback for that index and starts login.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class SocialItemClickListener implements AdapterView.OnItemClickListener {
    final SPConfigSocialPane pane;

    SocialItemClickListener(SPConfigSocialPane pane) {
        this.pane = pane;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pane.loggedIn[position]) {
            // OK hands the index to SocialLogoutConfirmListener, which starts the logout, and
            // Cancel does nothing. The message is post_dialog_msg formatted with the provider
            // title.
            new AlertDialog.Builder(pane).setTitle(AppUtils.getResourceId(pane, "string", "post_logout")).setMessage(String.format(pane.getString(AppUtils.getResourceId(pane, "string", "post_dialog_msg")), pane.titles[position])).setPositiveButton(android.R.string.ok, new SocialLogoutConfirmListener(this, position)).setNegativeButton(android.R.string.cancel, new SocialLogoutCancelListener(this)).create().show();
        }
        else {
            // The callback is attached before requestLogin so that the result reaches it.
            pane.providers[position].setAuthListener(new SocialAuthCallback(this, position));
            pane.providers[position].requestLogin();
        }
    }
}
