/*
 * Runnable that sets a list view's height so all of its adapter rows fit without scrolling.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;
import android.widget.ListView;

class ListHeightTask implements Runnable {
    final SPCustomPane pane;
    final ViewGroup container;

    ListHeightTask(SPCustomPane pane, ViewGroup container) {
        this.pane = pane;
        this.container = container;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        ListView listView = (ListView) container;

        // Height is the padding plus the row count times the sum of the row dimen and the divider
        // height. For example, 0 padding, 3 rows, 48-pixel rows and 1-pixel dividers give 147. The
        // container must be a ListView with an adapter set.
        params.height = (int) (listView.getListPaddingTop() + listView.getPaddingBottom() + listView.getAdapter().getCount() * (pane.getResources().getDimension(AppUtils.getResourceId(pane, "dimen", "cust_checkbox_item_height")) + listView.getDividerHeight()));
        container.setLayoutParams(params);
    }
}
