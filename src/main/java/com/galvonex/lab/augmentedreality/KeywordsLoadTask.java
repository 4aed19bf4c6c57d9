/*
 * When onDialogDone fires, hands the keyword list from the KeywordSearch singleton to the pane's
 * loadKeywordHints and returns false.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.search.KeywordSearch;

import org.json.JSONArray;

class KeywordsLoadTask implements DialogListener {
	final SPMainPane pane;

	KeywordsLoadTask(SPMainPane outer) {
		pane = outer;
	}

	@Override
	public boolean onDialogDone() {
		JSONArray list = KeywordSearch.getInstance().getKeywordList();
		pane.loadKeywordHints(list);
		return false;
	}

}
