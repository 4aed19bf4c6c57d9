/*
 * Tapping a favorite opens a confirm dialog whose title and message are string resources looked up
 * by name. The row's cursor is captured here and handed to DeleteOkListener, which deletes the
 * favorite and refreshes the list. The cancel button gets DeleteCancelListener, which adds nothing
 * to the default close.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteCursor;
import android.view.View;
import android.widget.AdapterView;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

	final SPConfigFavoritePane pane;

	FavoriteItemClickListener(SPConfigFavoritePane pane) {
		this.pane = pane;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		SQLiteCursor cursor = (SQLiteCursor) adapter
				.getItemAtPosition(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(pane);

		builder.setTitle(
				AppUtils.getResourceId(pane, "string", "fav_del_dialog_title"))
				.setMessage(
						AppUtils.getResourceId(pane, "string",
								"fav_del_dialog_message"))
				.setPositiveButton(android.R.string.ok,
						new DeleteOkListener(this, cursor))
				.setNegativeButton(android.R.string.cancel,
						new DeleteCancelListener(this)).create().show();

	}
}
