/*
 * Reacts to a value change on one wheel of a picker chain by asking the adapter to update the
 * wheels that follow it.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class PickerChangeListener implements OnWheelChangedListener {
	final PickerDialogTask picker;
	final ViewGroup container;
	final int k;
	final QueryResult options;
	final int totalLevels;

	PickerChangeListener(PickerDialogTask picker, ViewGroup container, int k,
			QueryResult options, int totalLevels) {
		super();
		this.picker = picker;
		this.container = container;
		this.k = k;
		this.options = options;
		this.totalLevels = totalLevels;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// a tag on the container marks one change to be skipped
		if (container.getTag() != null) {
			container.setTag(null);
		} else if (!picker.pane.checkedFlags.get(k)) {
			picker.pane.updateWheelChain(
					container, options, wheel,
					picker.key, newValue, totalLevels);
		}
	}
}
