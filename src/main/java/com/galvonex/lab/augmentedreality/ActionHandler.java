package com.galvonex.lab.augmentedreality;

import android.os.Handler;
import android.os.Message;

/**
 * A message with what == 0 runs pane.handleIntent() on this handler's thread. All other codes are
 * ignored.
 */
class ActionHandler extends Handler {

    final SPActionReceiverPane pane;

    ActionHandler(SPActionReceiverPane caller) {
        this.pane = caller;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            pane.handleIntent();
            
            break;
        default:
            break;
        }
    }

}
