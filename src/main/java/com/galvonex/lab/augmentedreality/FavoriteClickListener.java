/*
 * Click handler for adding a favorite. It resets the share mode and reads the add-favorite intent
 * string, or the default string when that entry is empty. It passes the text to
 * showFavoriteDialog, or passes null when SPSocialActivity.isSet rejects it.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class FavoriteClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	FavoriteClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.shareMode = -16777215;
		String intentText;
		if (AppUtils.getInstance().getConfig().optString("poi_oauth_intent_add_favorite").length() == 0) {
			intentText = AppUtils.getInstance().getConfig().optString("poi_oauth_intent_default_string");
		} else {
			intentText = AppUtils.getInstance().getConfig().optString("poi_oauth_intent_add_favorite");
		}
		String message;
		if (SPSocialActivity.isSet(intentText)) {
			message = intentText;
		} else {
			message = null;
		}
		pane.showFavoriteDialog(message);
		return;
	}
}
