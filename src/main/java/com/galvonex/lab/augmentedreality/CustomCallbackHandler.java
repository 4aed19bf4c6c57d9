package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.search.DialogListener;

class CustomCallbackHandler implements DialogListener {
    final SPCustomPane pane;

    CustomCallbackHandler(SPCustomPane pane) {
        this.pane = pane;
    }

    @Override
    public boolean onDialogDone() {
        // Error code 10002 moves to the next screen and notifies the initializer. Other codes send
        // message 1 only when syncEnabled is true.
        if (pane.searchManager.getErrorCode() == 10002) {
            pane.openServiceActivity();
            DeepLinkRouter.getInstance().clearStored(pane);
        }
        else if (pane.syncEnabled) {
            pane.syncHandler.sendEmptyMessage(1);
        }

        return true;
    }
}
