/*
 * Runnable that sizes a view to the search table width minus the view's own left and right
 * padding, with a wrapped height.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class PaddedWidthLayoutTask implements Runnable {
    final SPCustomPane pane;
    final View view;

    PaddedWidthLayoutTask(SPCustomPane pane, View view) {
        this.pane = pane;
        this.view = view;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // For example, a 720-pixel table with 16 pixels of padding on each side gives 688.
        params.width = pane.searchTable.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }
}
