/*
 * Runnable that finishes route setup from a JSON array. When the pane is not in map mode, it
 * queues a navigation reload on the main view. It then calls onSetupDone and gives the helper a
 * SearchResult built from the array and the current point.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.data.SearchResult;

import org.json.JSONArray;

class RouteLoadRunnable implements Runnable {
	final SPNavigationPane pane;
	final JSONArray jsonArray;

	RouteLoadRunnable(SPNavigationPane instance, JSONArray jsonArray) {
		this.pane = instance;
		this.jsonArray = jsonArray;
	}

	@Override
	public void run() {
		if (pane.navigationType != 1) {
			pane.mainView.post(new ReloadRunnable(this));
		}
		pane.onSetupDone();
		pane.naviHelper.setResult(new SearchResult(jsonArray, pane.currentPoint.toGeoPoint(), null, 
				pane.nearbySearchCalculate, pane.nearbySearchCalculate, 0));
		return;
	}
}
