/*
 * Positive button of the favorite delete dialog. It deletes the row whose _id it reads from the
 * cursor captured on the tap. It then reloads favorites for the class selected in the spinner, so
 * the list shows the deletion.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteCursor;

import com.galvonex.lab.ar.model.InfoItem;

class DeleteOkListener implements DialogInterface.OnClickListener {
	final FavoriteItemClickListener listener;
	final SQLiteCursor cursor;

	DeleteOkListener(FavoriteItemClickListener listener, SQLiteCursor cursor) {
		this.listener = listener;
		this.cursor = cursor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.pane.favoriteDb.deleteFavorite(cursor.getInt(cursor
				.getColumnIndex("_id")));
		listener.pane.queryFavorites(((InfoItem) listener.pane.classSpinner.getSelectedItem())
				 .getId());

	}
}
