/*
 * Shows the locale names from a resource array as a checkable list and stores the choice under
 * pref_locale_id. When that preference is unset, onCreate stores the first name before reading it
 * back into selectedLocale. The adapter and the click listener both get this activity.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.prefs.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切換 / 選擇語系。未設定時預設為清單的第一項。
 *
 */
public class SPConfigLocalePane extends Activity {

	// for log
	private static final String TAG = SPConfigLocalePane.class.getSimpleName();

	ListView localeList;
	String selectedLocale;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppUtils.getResourceId(this, "layout", "config_locale"));
		localeList = (ListView) findViewById(AppUtils.getResourceId(this, "id", "locale_list"));

		// The map keys come from FormField.subListItemNames, which SPApplication.onCreate fills;
		// it needs at least two entries.
		String[] reference = FormField.subListItemNames;
		List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();

		String[] itemNames = getResources().getStringArray(AppUtils.getResourceId(this, "array", "locale_name_array"));
		int i = 0, end = itemNames.length;
		Map<String, String> pseudo = null;

		for (; i < end; i++) {
			pseudo = new HashMap<String, String>();
			// Each row maps the first key to its index as text and the second key to its name, so
			// names A and B give rows (0, A) and (1, B).
			pseudo.put(reference[0], String.valueOf(i));
			pseudo.put(reference[1], itemNames[i]);
			items.add(pseudo);
		}

		String langCode = Preferences.getString(SPConfigLocalePane.this, "pref_locale_id");
		if (langCode == null) {
			// The default is the first name in the array, stored so that selectedLocale below is
			// always read from the preference.
			Preferences.setString(this, "pref_locale_id", itemNames[0]);
		}

		selectedLocale = Preferences.getString(this, "pref_locale_id");
		localeList.setFooterDividersEnabled(false);

		SimpleAdapter adapter = new LocaleListAdapter(this, this, items, AppUtils.getResourceId(this, "layout", "config_locale_list"),
				new String[] { reference[1] },
				new int[] { AppUtils.getResourceId(this, "id", "checkbox_name") });
		localeList.setAdapter(adapter);

		localeList.setOnItemClickListener(new LocaleItemClickListener(this));
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	@Override protected void onPause() {
		super.onPause();
		AppUtils.stopLocation(SPConfigLocalePane.this);
	}

	@Override protected void onResume() {
		super.onResume();
		AppUtils.startLocation(this);
	}
}
