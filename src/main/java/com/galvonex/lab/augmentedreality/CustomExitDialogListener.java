package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

import com.galvonex.lab.ar.search.TransactionSearch;

class CustomExitDialogListener implements DialogInterface.OnClickListener {
    final SPCustomPane pane;

    CustomExitDialogListener(SPCustomPane pane) {
        this.pane = pane;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The pane closes only when the transaction succeeded (code 0); otherwise the user stays
        // on it.
        if (TransactionSearch.getInstance().getCode() == 0) {
            pane.finish();
        }
    }
}
