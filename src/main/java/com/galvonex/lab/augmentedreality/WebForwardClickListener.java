/*
 * Click handler that moves the more-info pane's WebView one page forward in its history.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class WebForwardClickListener
  implements View.OnClickListener
{
  final SPPOIMoreInfoPane pane;

  WebForwardClickListener(final SPPOIMoreInfoPane pane)
  {
    this.pane = pane;
  }

  @Override
  public void onClick(final View v)
  {
    this.pane.webView.goForward();
  }
}
