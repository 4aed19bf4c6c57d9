package com.galvonex.lab.augmentedreality;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * A message with what == 0 runs pane.handleIntent() on this handler's thread, and what == 1 shows
 * the database failure and finishes the pane. All other codes are ignored.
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
        case 1:
            Toast.makeText(pane, AppUtils.getResourceId(pane, "string",
                    "splash_init_db_fail"), Toast.LENGTH_SHORT).show();
            pane.finish();
            break;
        default:
            break;
        }
    }

}
