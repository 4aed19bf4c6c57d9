/*
 * Background thread that runs ServiceConfig.deleteServiceFile off the UI thread and reports the
 * outcome as a broadcast.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.os.Bundle;

class UnzipThread extends Thread {
    final SPConfigUpdatePane pane;

    UnzipThread(SPConfigUpdatePane pane) {
        super();
        this.pane = pane;
    }

    @Override
    public void run() {
        ServiceConfig manager = ServiceConfig.getInstance();
        Intent intent;
        Bundle bundle;

        bundle = new Bundle();
        // The outcome goes out as "unzip" set to "success" or "fail" in an action_unzip_response
        // broadcast, which UpdateReceiver turns into a result dialog.
        if (manager.deleteServiceFile()) {
            bundle.putString("unzip", "success");
        }
        else {
            bundle.putString("unzip", "fail");
        }

        intent = new Intent("action_unzip_response");
        intent.putExtras(bundle);
        pane.getApplicationContext().sendBroadcast(intent);
    }
}
