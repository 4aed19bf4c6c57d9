/*
 * Click handler that makes navigationTypeBoxes a single choice: the clicked box is set checked and
 * every other box unchecked, so a tap on a checked box leaves it checked.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class SearchSecondCheckListener implements View.OnClickListener {
    final SPConfigSearchPane pane;

    SearchSecondCheckListener(SPConfigSearchPane pane) {
        this.pane = pane;
    }

    @Override
    public void onClick(View v) {
        int cnt = pane.navigationTypeBoxes.length;

        for (int i = 0; i < cnt; i++) {
            if (v.equals(pane.navigationTypeBoxes[i])) {
                pane.navigationTypeBoxes[i].setChecked(true);
            }
            else {
                pane.navigationTypeBoxes[i].setChecked(false);
            }
        }
    }
}
