/*
 * Opens the web view's current URL in an external viewer through an ACTION_VIEW intent started
 * from the pane.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenUrlClickListener implements View.OnClickListener {
  final SPPOIMoreInfoPane pane;

  OpenUrlClickListener(final SPPOIMoreInfoPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    Uri uri = Uri.parse(this.pane.webView.getUrl());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    this.pane.startActivity(intent);
  }
}
