/*
 * Writes the date chosen on a month wheel and a day wheel into QueryParams each time a wheel value
 * changes, unless flag k in checkedFlags marks a scroll in progress.
 */
package com.galvonex.lab.augmentedreality;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import com.galvonex.lab.ar.search.QueryParams;

class DateWheelListener implements OnWheelChangedListener {
	final CustomFormAdapter pane;
	final int k;
	final NumericWheelAdapter monthAdapter, dayAdapter;
	final WheelView monthWheel, dayWheel;
	final String key;

	DateWheelListener(CustomFormAdapter pane, int k,
			NumericWheelAdapter monthAdapter, WheelView monthWheel,
			NumericWheelAdapter dayAdapter, WheelView dayWheel, String key) {
		super();
		this.pane = pane;
		this.k = k;
		this.monthAdapter = monthAdapter;
		this.monthWheel = monthWheel;
		this.dayAdapter = dayAdapter;
		this.dayWheel = dayWheel;
		this.key = key;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Skipped while flag k is set. DateWheelScrollListener writes the value once onScrollingFinished clears it.
		if (!pane.checkedFlags.get(k)) {
			// Both wheels are read, not just the one that changed, because the stored value
			// combines month and day.
			String month = monthAdapter.getItemText(
					monthWheel.getCurrentItem())
					.toString();
			int monthInt = Integer
					.parseInt(month);
			String day = dayAdapter.getItemText(
					dayWheel.getCurrentItem())
					.toString();
			int dayInt = Integer.parseInt(day);
			// Each part is zero-padded to two digits, so month 3 and day 7 give "0307".
			String dateFormat = String.format("%02d%02d",
					monthInt, dayInt);
			QueryParams.getInstance().setEntry(
					pane.pane.fieldIndexMap.get(key), key, dateFormat,
					true);
		}
	}
}
