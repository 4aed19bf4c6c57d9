/*
 * Binds locale rows and checks the one whose FormField.KEYS[1] value equals the stored
 * pref_locale_id. Each checkbox is tagged with its position and given a LocaleCheckListener, which
 * shares selectedPosition with this adapter.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.prefs.Preferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocaleListAdapter extends SimpleAdapter {
	final SPConfigLocalePane pane;
	int selectedPosition;

	public LocaleListAdapter(SPConfigLocalePane note, Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		pane = note;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View view = super.getView(pos, inView, parent);

		CheckBox locale_name = (CheckBox) view
				.findViewById(AppUtils.getResourceId(pane, "id", "checkbox_rect"));

		if(locale_name != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> h = (HashMap<String, String>) getItem(pos);

			String local_id = h.get(FormField.KEYS[1]);

			// LocaleCheckListener parses this Integer position tag, and findViewWithTag matches it
			// against selectedPosition.
			locale_name.setTag(pos);

			String prefLocaleId = Preferences.getString(pane, "pref_locale_id");

			if(prefLocaleId.equals(local_id)) {
				// Because selectedPosition is set before setChecked(true), a listener left on a
				// recycled view sees its tag equal to selectedPosition and does nothing.
				selectedPosition = pos;
				locale_name.setChecked(true);
			}
			else {
				locale_name.setChecked(false);
			}

			locale_name.setOnCheckedChangeListener(new LocaleCheckListener(this));
		}

		return view;
	}
}
