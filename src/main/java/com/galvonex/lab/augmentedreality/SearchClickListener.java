/*
 * Submits a keyword search and ignores blank input. It sets the search scope and keyword in the
 * shared QueryParams, points the pane's search manager at the result listener and enables
 * location. It then records the keyword in the search log and rebinds the keyword list to the
 * refreshed log cursor.
 */
package com.galvonex.lab.augmentedreality;

import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;

import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.QueryParams;

class SearchClickListener implements View.OnClickListener {
	final SPMainPane pane;

	SearchClickListener(SPMainPane outer) {
		pane = outer;
	}

	@Override
	public void onClick(View v) {
		if (pane.keywordInput.getText().toString().trim().length() == 0) {
			return;
		}
		Object tag = pane.keywordSubmit.getTag();
		// When set, the submit button's tag is a child key of rootNode, and that child's image URL
		// becomes the scope; with no tag the scope is "N".
		MenuNode item = tag == null 
				? null 
				: (MenuNode) pane.rootNode.getChildByKey(tag.toString());
		
		QueryParams params = QueryParams.getInstance();
		if (item == null) {
			params.setEntry(pane.searchIndexBase, "searchScope", "N", false);
		} else {
			params.setEntry(pane.searchIndexBase, "searchScope", item.getImageUrl(), false);
		}
		
		// The scope goes at searchIndexBase and the keyword at the next index, so the two entries
		// sit side by side.
		params.setEntry(pane.searchIndexBase + 1, "keyword", pane.keywordInput.getText().toString(), false);
		pane.searchManager.setListener(pane.searchResult);
		pane.searchManager.setNodeId(null, null);
		
		pane.searchManager.enableLocation();
		
		//儲存搜尋紀錄
		PlaceDao placeDao = new PlaceDao(pane);
		placeDao.addSearchLog(pane.keywordInput.getText().toString(), Preferences.getString(pane, "pref_main_serv_id"));
		Cursor cursor = placeDao.querySearchLogs();
		// Binds the log cursor's "tern" column to the list item's text view.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(pane,
				AppUtils.getResourceId(pane, "layout", "keyword_list_items"),
				cursor,
				new String[] {"tern"},
				new int[] {AppUtils.getResourceId(pane, "id", "keyword_list_item1")});
		// The old adapter is captured before it is replaced, so changeCursor(null) can close its
		// cursor once the list no longer uses it.
		Object oldAdapter = pane.keywordList.getAdapter();
		pane.keywordList.setAdapter(adapter);
		if (oldAdapter instanceof CursorAdapter)
			((CursorAdapter) oldAdapter).changeCursor(null);
	}

}
