/*
 * Bubble map overlay for the navigation pane that keeps one snippet string for all its items.
 * setSnippetAt stores the text whatever the index, and getSnippet returns it for any index. The
 * "more" control is hidden from the start.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

class NavigationOverlay extends BubbleItemizedOverlay {
	private static final String TAG = NavigationOverlay.class.getSimpleName();
	private String label;

	public NavigationOverlay(Drawable marker, Context context,
			MapView mapView) {
		// The context must be an SPNavigationPane; its currentPoint is passed to the base overlay.
		super(marker, context, mapView, ((SPNavigationPane) context).currentPoint);
		setMoreVisibility(View.GONE);
	}
	
	@Override
	public MapController getMapController() {
		return ((SPNavigationPane) getContext()).getMapController();
	}

	@Override
	protected String getSnippet(int index) {
		return label;
	}

	@Override
	protected void setSnippetAt(int index, String snippet) {
		this.label = snippet;
	}
}
