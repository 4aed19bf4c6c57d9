/*
 * Reacts to each edit of the keyword field and does nothing while sync is enabled. With the
 * keyword-hint preference on, which is the default, it URL-encodes the text as UTF-8 and passes it
 * to menuHelper.searchKeyword. With the preference off, it empties any suggestion adapter instead.
 */
package com.galvonex.lab.augmentedreality;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.galvonex.lab.ar.prefs.Preferences;

class SearchTextWatcher implements TextWatcher {
	final SPMainPane pane;

	SearchTextWatcher(SPMainPane outer) {
		pane = outer;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (pane.syncEnabled) {
			return;
		}
		if (Preferences.getBoolean(pane, "pref_search_keyword_hint", true)) {
			String keyword;
			try {
				// UTF-8 is a charset every Java platform must support, so the catch is not
				// expected to run.
				keyword = URLEncoder.encode(s.toString(), "UTF-8");
				pane.menuHelper.searchKeyword(keyword);
			} catch (UnsupportedEncodingException ignore) { }
		} else {
			ArrayAdapter<?> adapter = (ArrayAdapter<?>) pane.keywordInput.getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				adapter.clear();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) { }

}
