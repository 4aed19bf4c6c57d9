/*
 * Deferred setup for the search pane. It may click a different locate-type radio button depending
 * on startWith, then snapshots a background for manuIcon, and hides the search hint list and its
 * title when the app config sets "pref_search_hint_invisible".
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.RadioButton;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CommonUtils;

class InitRunnable implements Runnable {
  final SPConfigSearchPane pane;
  
  InitRunnable(SPConfigSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void run() {
    Preferences.getInt(pane, "pref_locate_type");
    // When startWith is zero or less, the current radio selection is left alone. A value of 2
    // clicks the first child only when id 3 is checked, and 1 clicks the third child only when id
    // 1 is checked.
    if (pane.startWith > 0) {
      RadioButton button;
      // compare against the ids of the checked locate type radio buttons
      if (pane.startWith == 2) {
        if (pane.locateTypeGroup.getCheckedRadioButtonId() == 3) {
          button = (RadioButton) pane.locateTypeGroup.getChildAt(0);
          button.performClick();
        }
      } else if (pane.startWith == 1) {
        if (pane.locateTypeGroup.getCheckedRadioButtonId() == 1) {
          button = (RadioButton) pane.locateTypeGroup.getChildAt(2);
          button.performClick();
        }
      }
    } 
    // This runs whatever the radio branch did, so the snapshot reflects any click made above.
    CommonUtils.snapshotBackground(pane, pane.manuIcon);
    if(AppUtils.getInstance().getConfig().optBoolean("pref_search_hint_invisible")) {
      pane.alertHintList.setVisibility(View.GONE);
      pane.findViewById(AppUtils.getResourceId(pane, "id", "search_alert_title")).setVisibility(View.GONE);
    }
  }
}
