package com.galvonex.lab.augmentedreality;

class LayoutRunnable implements Runnable {
	final SPNavigationPane pane;

	LayoutRunnable(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void run() {
		// Example: a 480x800 view gives mapDiagonal 932, the truncated square root of 870400.
		int width = pane.naviMapView.getWidth();
		int height = pane.naviMapView.getHeight();
		// diagonal of the map view
		pane.mapDiagonal = (int) Math.sqrt(width * width + height * height);
		int padding = pane.mapDiagonal / 2;
		int offsetX = (pane.mapDiagonal - width) / -2;
		int offsetY = (pane.mapDiagonal - height) / -2;
		// Rotation pivot is the view centre.
		pane.naviMapView.setPivot(width / 2, height / 2);
		pane.fitMapToRoute();
		pane.resumeNavigator();
		pane.showDialog(-1);
		pane.needsRefresh = true;
		return;
	}
}
