/*
 * Calls the pane's refresh when run, so a refresh can be posted to run later on a view or handler.
 */
package com.galvonex.lab.augmentedreality;

/** Runnable for refreshing main pane */
class MainPaneRefreshRunnable implements Runnable {
    final SPMainPane pane;

    MainPaneRefreshRunnable(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void run() {
        pane.refresh();
    }
}
