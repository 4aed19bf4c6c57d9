/*
 * Click handler that makes searchTypeBoxes a single choice: the clicked box ends checked and every
 * other box unchecked, so tapping a checked box keeps it checked.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class SearchFirstCheckListener implements View.OnClickListener {
    final SPConfigSearchPane pane;

    SearchFirstCheckListener(SPConfigSearchPane pane) {
        this.pane = pane;
    }

    @Override
    public void onClick(View v) {
        int cnt = pane.searchTypeBoxes.length;

        for (int i = 0; i < cnt; i++) {
            if (v.equals(pane.searchTypeBoxes[i])) {
                pane.searchTypeBoxes[i].setChecked(true);
            }
            else {
                pane.searchTypeBoxes[i].setChecked(false);
            }
        }
    }
}
