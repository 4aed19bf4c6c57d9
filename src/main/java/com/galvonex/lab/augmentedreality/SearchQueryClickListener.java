/*
 * Dialog button handler that URL-encodes the typed address as UTF-8 and passes it to the map
 * helper's search.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SearchQueryClickListener implements DialogInterface.OnClickListener {
  final SPConfigPositionPane pane;

  SearchQueryClickListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String address = "";
    try {
      address = URLEncoder.encode(pane.addressInput.getText().toString(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return;
    }
    // Empty input encodes to an empty string and starts no search. An encoding failure above also
    // returns before searching.
    if (!address.equals(""))
      pane.mapHelper.setLocationAndSearch(null, address, false);
  }
}
