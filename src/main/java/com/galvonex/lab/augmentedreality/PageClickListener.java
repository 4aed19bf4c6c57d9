/*
 * Maps a click to an absolute item index: the parent's id minus one is the slot on the page,
 * offset by earlier pages. Example: id 3 on page 2 with page size 5 gives 2 + 5 = 7.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class PageClickListener implements View.OnClickListener {

	final ArDisplayController owner;
	
	PageClickListener(ArDisplayController c) {
		owner = c;
	}
	
	public void onClick(View v) {
		int idx = ( (ViewGroup) v.getParent() ).getId() - 1;
		if(owner.rotationCallback != null) {
			owner.rotationCallback.onItemClick( idx + ( owner.currentPage - 1 ) * owner.dataSource.getPageSize() );
		}
	}
}
