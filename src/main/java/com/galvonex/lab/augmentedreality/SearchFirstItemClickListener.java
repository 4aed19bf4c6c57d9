/*
 * Row click handler that forwards a tap on search type row i to the check box at the same index.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;

class SearchFirstItemClickListener implements AdapterView.OnItemClickListener {
    final SPConfigSearchPane pane;

    SearchFirstItemClickListener(SPConfigSearchPane pane) {
        this.pane = pane;
    }

    @Override
    public void onItemClick(AdapterView av, View view, int i, long l) {
        // performClick toggles the box and then runs its click listener.
        pane.searchTypeBoxes[i].performClick();
    }
}
