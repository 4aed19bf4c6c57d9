/*
 * Stores the tapped row's position as the pane's pending index, then calls navigateNode with false
 * to act on it.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
  final SPSearchPane pane;

  SearchResultItemClickListener(SPSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    this.pane.pendingIndex = position;
    this.pane.navigateNode(false);
  }
}
