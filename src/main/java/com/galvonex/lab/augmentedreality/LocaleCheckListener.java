/*
 * Makes the locale checkboxes behave like radio buttons. Checking one unchecks the old selection
 * and stores its name as pref_locale_id, prompting a restart if the name differs from the pane's
 * locale. Unchecking the selected one is undone.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CommonUtils;

class LocaleCheckListener implements CompoundButton.OnCheckedChangeListener {
	final LocaleListAdapter adapter;

	LocaleCheckListener(LocaleListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean status) {
		// The tag is the row position that LocaleListAdapter.getView set.
		final int tag = Integer.parseInt(buttonView.getTag().toString());

		if(status) {
			if(tag != adapter.selectedPosition) {
				CheckBox selectedCheck = (CheckBox) adapter.pane.localeList.findViewWithTag(adapter.selectedPosition);
				// selectedPosition moves first, so the listener fired by unchecking the old box
				// sees a different tag and leaves that box unchecked.
				adapter.selectedPosition = tag;

				if(selectedCheck != null)
					selectedCheck.setChecked(false);

				ViewGroup rl = (ViewGroup) buttonView.getParent();
				TextView tv = (TextView) rl.findViewById(AppUtils.getResourceId(adapter.pane, "id", "checkbox_name"));

				Preferences.setString(adapter.pane, "pref_locale_id", tv.getText().toString());

				if(!adapter.pane.selectedLocale.equals(Preferences.getString(adapter.pane, "pref_locale_id"))) {
					CommonUtils.showAlertDialog(adapter.pane, null,
							adapter.pane.getString(AppUtils.getResourceId(adapter.pane, "string", "need_restart")));
				}
			}
		}
		else {
			if(tag == adapter.selectedPosition) {
				buttonView.setChecked(true);
			}
		}
	}
}
