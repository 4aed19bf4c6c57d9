/*
 * Advances the search pane one page, doing nothing on the last page; for example, page 3 of 3
 * stays at 3.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
  final SPSearchPane pane;

  NextPageClickListener(SPSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    int total = this.pane.dataHelper.getPageCount();
    if (this.pane.page < total) {
      this.pane.page++;
      this.pane.updatePage();
    }
  }
}
