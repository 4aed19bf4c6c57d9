/*
 * Keeps a list of map markers for an ItemizedOverlay, plus one info bubble view that is inflated
 * from layout resources and attached to the MapView to show the title and snippet of a selected
 * marker. Items enter the list through addItem, setItem or addItemWithoutPopulate, and populate()
 * must run after any change so the overlay re-reads size() and createItem(). A marker hit reaches
 * onTap(int), which moves the bubble, fills its text and shows or hides it. Subclasses supply the
 * MapController used for panning and may override getSnippet to replace item snippets.
 */
package com.galvonex.lab.ar.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public abstract class BubbleItemizedOverlay extends ItemizedOverlay {
	private static final String TAG = BubbleItemizedOverlay.class.getSimpleName();
	private View.OnClickListener clickListener;
	private Context context;
	private RelativeLayout bubble;
	private TextView titleView;
	private TextView descView;
	private ImageView moreButton;
	/**
	 * Index of the item the bubble last showed, or -1 before any item has been shown.
	 */
	private int selectedIndex = -1;
	private ArrayList items = new ArrayList();
	/**
	 * Set only by onTap(GeoPoint, MapView) while the map has zero width; clearPendingTap resets
	 * the flag but leaves tappedIndex as it was.
	 */
	private boolean tapPending;
	private int tappedIndex = -1;

	public BubbleItemizedOverlay(Drawable marker, Context context, MapView mapView, GeoCoordinate location) {
		// Bounds centered at the bottom put the marker's tip on the item's point.
		super(boundCenterBottom(marker));
		this.context = context;
		
		bubble = (RelativeLayout) View.inflate(this.context, 
				AppUtils.getResourceId(this.context, "layout", "info_window_td"), null);
		moreButton = (ImageView) bubble
				.findViewById(AppUtils.getResourceId(this.context, "id", "info_window_more"));
		titleView = (TextView) bubble
				.findViewById(AppUtils.getResourceId(this.context, "id", "info_window_title"));
		descView = (TextView) bubble
				.findViewById(AppUtils.getResourceId(this.context, "id", "info_window_desc"));
		// The bubble is anchored at the given location in microdegrees, so a latitude of 37.5
		// becomes 37500000. It is shifted up by the marker's height, so its bottom center sits
		// above the marker instead of covering it.
		mapView.addView(
				bubble,
				new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT,
						new GeoPoint((int) (location.latitude * 1E6),
								(int) (location.longitude * 1E6)),
						0,
						-marker.getIntrinsicHeight(),
						MapView.LayoutParams.BOTTOM_CENTER));
	}

	public static Drawable bottomBounds(Drawable marker) {
		return ItemizedOverlay.boundCenterBottom(marker);
	}

	public static Drawable centerBounds(Drawable marker) {
		return ItemizedOverlay.boundCenter(marker);
	}

	public abstract MapController getMapController();

	/**
	 * Returning null makes the bubble show the item's own snippet; subclasses return text to
	 * replace it.
	 */
	protected String getSnippet(int index) {
		return null;
	}

	protected void setSnippetAt(int i, String snippet) {
	}

	public final void setOnBubbleClickListener(View.OnClickListener listener) {
		clickListener = listener;
		bubble.setOnClickListener(clickListener);
	}

	public final void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}

	/**
	 * The item stays invisible to the overlay until populateItems or another populating call runs.
	 */
	public final void addItemWithoutPopulate(OverlayItem item) {
		items.add(item);
	}

	public final void setItem(OverlayItem item) {
		items.clear();
		addItem(item);
	}

	/**
	 * A tap that comes before the map has a size is only recorded, by the index of the item at
	 * that point; the owner replays it with onTap(getTappedIndex()) once the map shows.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (mapView.getWidth() == 0) {
			for (int i = 0; i < items.size(); i++) {
				// A match needs a GeoPoint exactly equal to the item's point; if none matches, the
				// tap goes to the superclass as usual.
				if (((OverlayItem) items.get(i)).getPoint().equals(p)) {
					tappedIndex = i;
					tapPending = true;
					return true;
				}
			}
		}
		return super.onTap(p, mapView);
	}

	public final boolean hasPendingTap() {
		return tapPending;
	}

	public final int getTappedIndex() {
		return tappedIndex;
	}

	public final void clearPendingTap() {
		tapPending = false;
	}

	public boolean tapItem(int index) {
		return onTap(index);
	}

	protected OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void clearItemsAndHide() {
		bubble.setVisibility(View.INVISIBLE);
		items.clear();
		populate();
	}

	public final void clearItems() {
		items.clear();
		populate();
	}

	public final void populateItems() {
		populate();
	}

	public boolean isBubbleVisible() {
		return bubble.getVisibility() == View.VISIBLE;
	}

	public void showBubble() {
		bubble.setVisibility(View.VISIBLE);
	}

	/** Places and shows the bubble at item index, without the toggle and pan of a tap. */
	public void showBubble(int index) {
		OverlayItem item = (OverlayItem) items.get(index);
		MapView.LayoutParams layoutParams = (MapView.LayoutParams) bubble.getLayoutParams();
		layoutParams.point = item.getPoint();
		bubble.setLayoutParams(layoutParams);
		titleView.setText(item.getTitle());
		selectedIndex = index;
		refreshBubble();
		bubble.setVisibility(View.VISIBLE);
	}

	public void refreshBubble() {
		// selectedIndex must index an existing item, so call this only after showBubble(int) or a
		// tap has set it.
		String snippet = getSnippet(selectedIndex);
		descView.setText((snippet != null) ? snippet : ((OverlayItem) items.get(selectedIndex)).getSnippet());
	}

	public void hideBubble() {
		bubble.setVisibility(View.INVISIBLE);
	}

	/**
	 * ItemizedOverlay calls this when a marker is hit, passing that item's index.
	 */
	protected boolean onTap(int index) {
		OverlayItem item = (OverlayItem) items.get(index);
		GeoPoint geoPoint = item.getPoint();
		Drawable marker = item.getMarker(0);
		MapView.LayoutParams layoutParams = (MapView.LayoutParams) bubble
				.getLayoutParams();
		// Without a marker, the bubble keeps its previous vertical offset.
		if (marker != null)
			layoutParams.y = -marker.getIntrinsicHeight();
		layoutParams.point = geoPoint;
		bubble.setLayoutParams(layoutParams);
		titleView.setText(item.getTitle());
		String snippet = getSnippet(index);
		descView.setText((snippet != null) ? snippet : item.getSnippet());

		// Tapping the item whose bubble is showing hides it; a different item, or a hidden bubble,
		// shows it.
		int visibility = (selectedIndex == index && bubble.getVisibility() == View.VISIBLE) ? View.INVISIBLE
				: View.VISIBLE;
		bubble.setVisibility(visibility);
		selectedIndex = index;
		// The map pans only when the bubble becomes visible, so a tap that hides it leaves the map
		// still.
		if (visibility == View.VISIBLE)
			getMapController().animateTo(geoPoint);
		return true;
	}

	public final Context getContext() {
		return context;
	}

	public final void setMoreVisibility(int visibility) {
		moreButton.setVisibility(visibility);
	}

	public int size() {
		return items.size();
	}
}
