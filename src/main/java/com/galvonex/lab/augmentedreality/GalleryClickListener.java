package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Picks a picture from the gallery; the result comes back to SPCustomPane.onActivityResult as
 * request 1.
 */
class GalleryClickListener implements View.OnClickListener {
	final CustomFormAdapter pane;

	GalleryClickListener(CustomFormAdapter pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(View v) {
		pane.pane.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}
}
