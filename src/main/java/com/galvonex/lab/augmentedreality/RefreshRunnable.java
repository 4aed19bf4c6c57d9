/*
 * Runnable that reloads the search pane's saved preferences by calling restorePrefs when it runs.
 */
package com.galvonex.lab.augmentedreality;

class RefreshRunnable implements Runnable {
  final SPConfigSearchPane pane;

  RefreshRunnable(SPConfigSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void run() {
    pane.restorePrefs();
  }
}
