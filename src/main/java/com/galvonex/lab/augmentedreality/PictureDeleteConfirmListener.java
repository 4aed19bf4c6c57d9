/*
 * Deletes the shown picture by dropping its extras entry and its file. It then replaces the first
 * cell of the image row with a newly created child view.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.widget.TableRow;

class PictureDeleteConfirmListener implements DialogInterface.OnClickListener {
	final PictureClickListener listener;

	PictureDeleteConfirmListener(PictureClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.extras.remove(listener.key);
		listener.pictureFile.delete();
		// Rows are found by id imageRowIndex + 1000, so row 2 has id 1002.
		TableRow tr = (TableRow) listener.pane.pane
				.searchTable
				.findViewById(listener.pane.pane.imageRowIndex + 1000);
		tr.removeView(tr.getChildAt(0));
		System.gc();
		tr.addView(listener.pane.pane.tableAdapter
				.createChildView(listener.pane.pane.imageRowIndex, 0));
	}
}
