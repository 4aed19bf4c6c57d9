/*
 * Row click handler that forwards a tap on guide type row i to navigationTypeBoxes at index i
 * through performClick, which runs that box's listener.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;

class SearchSecondItemClickListener implements AdapterView.OnItemClickListener {
    final SPConfigSearchPane pane;

    SearchSecondItemClickListener(SPConfigSearchPane pane) {
        this.pane = pane;
    }

    @Override
    public void onItemClick(AdapterView av, View view, int i, long l) {
        pane.navigationTypeBoxes[i].performClick();
    }
}
