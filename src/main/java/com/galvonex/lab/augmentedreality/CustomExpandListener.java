/*
 * Click handler that makes one panel in the search table the expanded one, hiding whichever panel
 * was shown before it.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class CustomExpandListener implements View.OnClickListener {
    final SPCustomPane pane;
    final ViewGroup container;
    final ViewGroup target;

    CustomExpandListener(SPCustomPane pane, ViewGroup container, ViewGroup target) {
        this.pane = pane;
        this.container = container;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        pane.tableAdapter.setContainer(container);
        // A Boolean true tag marks the shown panel, and findViewWithTag matches by equals, so one
        // lookup finds the previous one. Clearing its tag keeps a single marked panel.
        View panel = pane.searchTable.findViewWithTag(true);

        if (panel != null) {
            panel.setTag(null);
            panel.setVisibility(View.INVISIBLE);
        }

        target.setTag(true);
        target.setVisibility(View.VISIBLE);
    }
}
