package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * Takes a picture with the camera into tmpDir/_camera.jpg; the result comes back to
 * SPCustomPane.onActivityResult as request 0.
 */
class CameraButtonClickListener implements View.OnClickListener {
	final CustomFormAdapter pane;

	CameraButtonClickListener(CustomFormAdapter pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(View v) {
		FileUtils.createDirectories(AppUtils.tmpDir);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtils.tmpDir, "_camera.jpg")));
		pane.pane.startActivityForResult(intent, 0);
	}
}
