// Stand-in for the Google Maps v1 add-on class (not served by any registry); only the members the app calls.
package com.google.android.maps;

/**
 * Moves and zooms its MapView; moves are immediate.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	public int setZoom(int zoomLevel) {
		mapView.moveTo(null, zoomLevel);
		return mapView.getZoomLevel();
	}

	/** False when the map already is at its closest zoom. */
	public boolean zoomIn() {
		int zoom = mapView.getZoomLevel();
		return setZoom(zoom + 1) != zoom;
	}

	/** False when the map already is at its widest zoom. */
	public boolean zoomOut() {
		int zoom = mapView.getZoomLevel();
		return setZoom(zoom - 1) != zoom;
	}

	/** Picks the closest zoom at which both spans fit in the view; the centre stays. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = mapView.getMaxZoomLevel();
		while (zoom > MapView.MIN_ZOOM && (latSpanE6 / 1E6 * MapView.pixelsPerDegree(zoom) > mapView.viewHeight()
				|| lonSpanE6 / 1E6 * MapView.pixelsPerDegree(zoom) > mapView.viewWidth()))
			zoom--;
		setZoom(zoom);
	}
}
