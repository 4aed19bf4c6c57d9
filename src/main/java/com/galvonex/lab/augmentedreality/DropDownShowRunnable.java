/*
 * Opens the keyword input's suggestion drop-down when run, so callers can defer it by posting this
 * runnable.
 */
package com.galvonex.lab.augmentedreality;

/** Runnable for showing drop-down list */
class DropDownShowRunnable implements Runnable {
    final SPMainPane pane;

    DropDownShowRunnable(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void run() {
        pane.keywordInput.showDropDown();
    }
}
