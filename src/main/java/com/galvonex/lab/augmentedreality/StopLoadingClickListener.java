/*
 * Stops the info pane's web view from loading on click.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class StopLoadingClickListener implements View.OnClickListener {
  final SPPOIMoreInfoPane pane;

  StopLoadingClickListener(final SPPOIMoreInfoPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    this.pane.webView.stopLoading();
  }
}
