/*
 * Dialog button listener that saves the pane's place as a favorite. It shows dialog 1 when a
 * favorite with that URL already exists, and dialog 2 after adding a new one.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
  final SPPOIMoreInfoPane pane;

  ConfirmDialogClickListener(final SPPOIMoreInfoPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PlaceDao placeDao = new PlaceDao(this.pane);
    if (placeDao.hasFavoriteForUid(this.pane.poiUrl)) {
      this.pane.showDialog(1);
    } else {
      // Coordinates are stored as integer millionths of a degree, so dividing by 1e6 gives
      // degrees; for example 25033000 becomes 25.033, narrowed to float.
      placeDao.addFavorite(
            this.pane.serviceId, this.pane.poiUrl, this.pane.pageName,
            (float) (this.pane.latE6 / 1e6), (float) (this.pane.lngE6 / 1e6), this.pane.address, this.pane.poiId);
      this.pane.showDialog(2);
    }
  }
}
