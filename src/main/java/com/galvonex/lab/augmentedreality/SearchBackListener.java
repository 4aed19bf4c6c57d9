/*
 * Runs when the search dialog finishes. Error code 10002 opens the result page; any other code
 * reloads everything when searchType is 1. In either case the sensor is disabled and the dialog
 * dismissed, and the handler returns false.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.search.DialogListener;

class SearchBackListener implements DialogListener {
  final SPSearchPane pane;

  SearchBackListener(SPSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public boolean onDialogDone() {
    int result = this.pane.poiRequester.getErrorCode();
    if ((result != 10002) && (this.pane.searchType == 1)) {
      this.pane.reloadAll();
    }
    this.pane.sensorHelper.setEnabled(false);
    this.pane.poiRequester.dismissDialog();
    if (result == 10002) {
      this.pane.openResultPage();
    }

    return false;
  }
}
