package com.galvonex.lab.ar.social;

import com.facebook.android.SessionEvents;

/**
 * Posted by PlurkTokenListener to the provider's handler so that SessionEvents.onLogoutFinish runs
 * on that handler's thread.
 */
class PlurkPostRunnable implements Runnable {

    final PlurkTokenListener owner;

    PlurkPostRunnable(PlurkTokenListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SessionEvents.onLogoutFinish();
    }

}
