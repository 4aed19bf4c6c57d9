/*
 * Runnable that sizes a view to the search table's current width and lets its height wrap its
 * content.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class FullWidthLayoutTask implements Runnable {
    final SPCustomPane pane;
    final View view;

    FullWidthLayoutTask(SPCustomPane pane, View view) {
        this.pane = pane;
        this.view = view;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams glp = view.getLayoutParams();
        // The table width reads 0 until the table has been laid out.
        glp.width = pane.searchTable.getWidth();
        glp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(glp);
    }
}
