/*
 * Switches the given TabHost to the tab with the stored tag when run, so the switch can be posted
 * for later.
 */
package com.galvonex.lab.augmentedreality;

import android.widget.TabHost;

class SelectTabRunnable implements Runnable {
  final SPPreferencePane preferencePane;
  final TabHost tabHost;
  final String tag;

  SelectTabRunnable(SPPreferencePane preferencePane, TabHost tabHost, String tag) {
    this.preferencePane = preferencePane;
    this.tabHost = tabHost;
    this.tag = tag;
  }

  @Override
  public void run() {
    this.tabHost.setCurrentTabByTag(this.tag);
  }
}
