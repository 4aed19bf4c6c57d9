/*
 * Moves the search pane back one page while above page 1. It disables the near button on reaching
 * page 1 and re-enables the far button when pages remain ahead.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
  final SPSearchPane pane;

  PreviousPageClickListener(SPSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    int total = this.pane.dataHelper.getPageCount();
    if (this.pane.page > 1) {
      this.pane.page--;
      if (this.pane.page == 1) {
        this.pane.nearButton.setEnabled(false);
      }
      if (this.pane.page < total) {
        if (!this.pane.farButton.isEnabled()) {
          this.pane.farButton.setEnabled(true);
        }
      }
      this.pane.updatePage();
    }
  }
}
