/*
 * Shows a picked picture in a dialog with its size and offers to delete it. OK hands off to
 * PictureDeleteConfirmListener and Cancel to PictureDeleteCancelListener. Both receive this
 * listener and use its extras, key, pictureFile and adapter.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonex.lab.ar.util.CommonUtils;

import java.io.File;
import java.util.Map;

class PictureClickListener implements View.OnClickListener {
	final CustomFormAdapter pane;
	final Uri uri;
	final File pictureFile;
	final Map extras;
	final String key;

	PictureClickListener(CustomFormAdapter pane, Uri uri, File pictureFile,
			Map extras, String key) {
		super();
		this.pane = pane;
		this.uri = uri;
		this.pictureFile = pictureFile;
		this.extras = extras;
		this.key = key;
	}

	@Override
	public void onClick(View v) {
		View popView = View.inflate(pane.pane,
				AppUtils.getResourceId(pane.pane,
						"layout", "picture_display"),
				null);
		ImageView img = (ImageView) popView
				.findViewById(AppUtils.getResourceId(
						pane.pane, "id",
						"display_img"));
		TextView txt = (TextView) popView
				.findViewById(AppUtils.getResourceId(
						pane.pane, "id",
						"display_txt"));
		// The image is decoded from the uri's path. The byte size shown comes from pictureFile.
		Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
		img.setImageBitmap(bitmap);
		// Example: a 640 by 480 image gives "640x480 (", then the formatted file size and ")".
		txt.setText(String.format(
				"%dx%d (%s)",
				bitmap.getWidth(), bitmap.getHeight(),
				CommonUtils.formatSize(pictureFile.length())));
		AlertDialog.Builder builder = new AlertDialog.Builder(pane.pane);
		builder.setView(popView);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// The title uses the form_delete_item string, because OK deletes the picture.
		builder.setTitle(pane.pane
				.getString(AppUtils.getResourceId(
						pane.pane, "string",
						"form_delete_item")));
		builder.setCancelable(true);
		builder.setPositiveButton(
				pane.pane.getString(android.R.string.ok),
				new PictureDeleteConfirmListener(this));
		builder.setNegativeButton(
				pane.pane.getString(android.R.string.cancel),
				new PictureDeleteCancelListener(this));
		builder.create().show();
	}
}
