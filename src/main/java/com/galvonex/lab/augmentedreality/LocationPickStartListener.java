/*
 * Runs the same launch as LocationPickClickListener, except that the extras also carry StartAt set
 * to 1.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;

class LocationPickStartListener implements View.OnClickListener {
	final CustomFormAdapter pane;
	final int requestCode;
	final EditText addressField;

	LocationPickStartListener(CustomFormAdapter pane, int requestCode,
			EditText addressField) {
		super();
		this.pane = pane;
		this.requestCode = requestCode;
		this.addressField = addressField;
	}

	@Override
	public void onClick(View v) {
		// requestCode goes into addressRowIndex, not into the request. startActivityForResult
		// always receives 2.
		pane.pane.addressRowIndex = requestCode;
		Intent intent = new Intent(pane.pane,
				((SPApp) pane.pane.getApplication())
						.getActivityClass(100));
		Bundle extras = new Bundle();
		// With no poiLocation, geoPoint stays null and lat and lng are sent as 0. Otherwise they
		// are microdegree values.
		GeoPoint geoPoint = pane.pane.poiLocation == null ? null
				: pane.pane.poiLocation.getPoint();
		extras.putString("address", addressField
				.getText().toString());
		extras.putInt("lat", geoPoint == null ? 0
				: geoPoint.getLatitudeE6());
		extras.putInt("lng", geoPoint == null ? 0
				: geoPoint.getLongitudeE6());
		extras.putInt("StartAt", 1);
		intent.putExtras(extras);
		pane.pane.startActivityForResult(intent, 2);
	}
}
