/*
 * Click handler that moves the selected POI row one place down in the container; a row counts as
 * selected when its cover area is visible.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class PoiMoveDownListener implements View.OnClickListener {
    final SPCustomPane pane;
    final ViewGroup container;

    PoiMoveDownListener(SPCustomPane pane, ViewGroup container) {
        this.pane = pane;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        int i, c = container.getChildCount();
        boolean notFound = true;
        View view;

        // With zero or one row there is nothing to move.
        if (c <= 1) return;

        // Stops at the first row whose cover area is visible. If there is none, i ends at c and
        // nothing moves.
        for (i = 0, view = null; notFound && i < c; ) {
            view = container.getChildAt(i);

            if (view.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_cover_area")).getVisibility() == View.VISIBLE) {
                notFound = false;
            }
            else {
                i++;
            }
        }

        // The last row cannot go lower. For example, with 4 rows and the selection at 1, the row
        // is re-added at 2.
        if (i < c - 1) {
            container.removeView(view);
            container.addView(view, i + 1);
        }
    }
}
