/*
 * Reloads the info pane's web view on click.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ReloadWebViewClickListener implements View.OnClickListener {
  final SPPOIMoreInfoPane pane;

  ReloadWebViewClickListener(final SPPOIMoreInfoPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    this.pane.webView.reload();
  }
}
