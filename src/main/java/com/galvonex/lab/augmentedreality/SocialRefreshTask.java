/*
 * Runnable wrapper around the pane's status redraw, so the redraw can be posted.
 */
package com.galvonex.lab.augmentedreality;

class SocialRefreshTask implements Runnable {
    final SPConfigSocialPane pane;

    SocialRefreshTask(SPConfigSocialPane pane) {
        this.pane = pane;
    }

    @Override
    public void run() {
        pane.refreshStatus();
    }
}
