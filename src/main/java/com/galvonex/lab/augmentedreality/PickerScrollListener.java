/*
 * Marks a picker wheel's scroll in checkedFlags and, when the scroll ends, updates the wheel chain
 * from the wheel's current item.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * Shares checkedFlags index k with PickerChangeListener. onScrollingStarted sets the flag and onScrollingFinished clears it.
 */
class PickerScrollListener implements OnWheelScrollListener {
	final PickerDialogTask picker;
	final int k;
	final ViewGroup container;
	final QueryResult options;
	final int totalLevels;

	PickerScrollListener(PickerDialogTask picker, int k, ViewGroup container,
			QueryResult options, int totalLevels) {
		super();
		this.picker = picker;
		this.k = k;
		this.container = container;
		this.options = options;
		this.totalLevels = totalLevels;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		picker.pane.checkedFlags.set(k, true);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The flag is cleared first, so PickerChangeListener handles later changes again. The
		// current item is read here because this callback receives no newValue.
		picker.pane.checkedFlags.set(k, false);
		picker.pane.updateWheelChain(container,
				options, wheel, picker.key, wheel.getCurrentItem(),
				totalLevels);
	}
}
