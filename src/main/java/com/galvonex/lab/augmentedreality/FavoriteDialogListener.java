/*
 * Dialog button listener that posts an InitialLoadTask with code 5201 when it holds intent text.
 * When the text is null, it instead saves the pane's place as a local favorite through PlaceDao
 * and reports the outcome in the pane's alert.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class FavoriteDialogListener implements DialogInterface.OnClickListener {
	final SPPOIBasicInfoPane pane;
	final String intentText;

	FavoriteDialogListener(SPPOIBasicInfoPane instance, String text) {
		this.pane = instance;
		this.intentText = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (intentText != null) {
			pane.shareButton.post(new InitialLoadTask(pane, intentText, 5201));
		} else {
			PlaceDao dao = new PlaceDao(pane);
			// An already-saved uid only shows the exists message; nothing is added.
			if (dao.hasFavoriteForUid(pane.poiId)) {
				pane.alertBuilder.setTitle(pane.getString(AppUtils.getResourceId(pane, "string", "poi_fav_exist")));
				pane.alertBuilder.setMessage(null);
				pane.alertBuilder.show();
			} else {
				String key = pane.poiInfo.optString("favorite_id");
				// An empty favorite_id falls back to serviceType as the key; E6 coordinates become
				// degrees, e.g. 25033000 gives about 25.033.
				dao.addFavorite(key.length() == 0 ? pane.serviceType : key,
								pane.poiId, pane.poiName, 
								(float) (pane.latitudeE6 / 1e6), 
								(float) (pane.longitudeE6 / 1e6), 
								pane.address, pane.poiType);
				pane.alertBuilder.setTitle(pane.getString(AppUtils.getResourceId(pane, "string", "poi_fav_success")));
				pane.alertBuilder.setMessage(null);
				pane.alertBuilder.show();
			}
		}
	}
}
