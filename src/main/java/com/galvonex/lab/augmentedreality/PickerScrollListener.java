package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.d;

/**
 * Shares checkedFlags index k with PickerChangeListener. a sets the flag and b clears it.
 */
class PickerScrollListener implements d {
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
	public void a(WheelView wheel) {
		// While this flag is set, PickerChangeListener skips updateWheelChain.
		picker.pane.checkedFlags.set(k, true);
	}

	@Override
	public void b(WheelView wheel) {
		// Cleared first, then the wheel's current value is chained exactly once.
		picker.pane.checkedFlags.set(k, false);
		picker.pane.updateWheelChain(container,
				options, wheel, picker.key, wheel.d(),
				totalLevels);
	}
}
