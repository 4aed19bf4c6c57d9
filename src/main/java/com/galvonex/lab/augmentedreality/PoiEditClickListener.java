/*
 * Click handler that marks one POI row as the one being edited and opens the clicked view's
 * context menu.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class PoiEditClickListener implements View.OnClickListener {
    final SPCustomPane pane;
    final View view;

    PoiEditClickListener(SPCustomPane pane, View view) {
        this.pane = pane;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Clearing the old tag first keeps at most one view tagged "poi_in_editing".
        View editingView = pane.searchTable.findViewWithTag("poi_in_editing");

        if (editingView != null) {
            editingView.setTag(null);
        }

        view.setTag("poi_in_editing");
        v.showContextMenu();
    }
}
