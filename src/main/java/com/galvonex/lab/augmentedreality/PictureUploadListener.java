/*
 * Click handler for uploading a picture. It resets the share mode and reads the upload-picture
 * intent string, or the default string when that entry is empty. It posts an InitialLoadTask with
 * code 5205 if SPSocialActivity.isSet accepts the text, otherwise it calls openComments.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class PictureUploadListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	PictureUploadListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.shareMode = -16777215;
		String intentText;
		if (AppUtils.getInstance().getConfig().optString("poi_oauth_intent_upload_picture").length() == 0) {
			intentText = AppUtils.getInstance().getConfig().optString("poi_oauth_intent_default_string");
		} else {
			intentText = AppUtils.getInstance().getConfig().optString("poi_oauth_intent_upload_picture");
		}
		if (SPSocialActivity.isSet(intentText)) {
			pane.shareButton.post(new InitialLoadTask(pane, intentText, 5205));
		} else {
			pane.openComments();
		}
		return;
	}
}
