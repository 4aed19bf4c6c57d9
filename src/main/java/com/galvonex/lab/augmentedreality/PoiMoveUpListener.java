/*
 * Click handler that moves the selected POI row one place up; the selection is the first row whose
 * cover area is visible.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class PoiMoveUpListener implements View.OnClickListener {
    final SPCustomPane pane;
    final ViewGroup container;

    PoiMoveUpListener(SPCustomPane pane, ViewGroup container) {
        this.pane = pane;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        int i, c = container.getChildCount();
        boolean notFound = true;
        View view;

        // Fewer than two rows leave nothing to move.
        if (c <= 1) return;

        for (i = 0, view = null; notFound && i < c; ) {
            view = container.getChildAt(i);

            if (view.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_cover_area")).getVisibility() == View.VISIBLE) {
                notFound = false;
            }
            else {
                i++;
            }
        }

        // The first row cannot go higher, and a selection at 2 is re-added at 1. If no row
        // matched, i equals c, so the last row is removed and appended again at the end, which
        // leaves the order unchanged.
        if (i > 0) {
            container.removeView(view);
            container.addView(view, i - 1);
        }
    }
}
