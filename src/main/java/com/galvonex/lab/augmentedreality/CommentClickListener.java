/*
 * Click handler for leaving a comment. It sets the pane's share mode, then picks the configured
 * intent string. It either posts an InitialLoadTask with code 5203 to the share button or opens
 * reviews directly.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class CommentClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	CommentClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.shareMode = -16777215;
		String intentText;
		// An empty leave-comment entry falls back to the default string, and optString gives an
		// empty string for a missing key.
		if (AppUtils.getInstance().getConfig().optString("poi_oauth_intent_leave_comment").length() == 0) {
			intentText = AppUtils.getInstance().getConfig().optString("poi_oauth_intent_default_string");
		} else {
			intentText = AppUtils.getInstance().getConfig().optString("poi_oauth_intent_leave_comment");
		}
		if (SPSocialActivity.isSet(intentText)) {
			pane.shareButton.post(new InitialLoadTask(pane, intentText, 5203));
		} else {
			pane.openReviews();
		}
		return;
	}
}
