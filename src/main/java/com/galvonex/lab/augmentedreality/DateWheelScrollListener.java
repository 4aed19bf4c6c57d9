/*
 * Marks a date wheel's scroll in checkedFlags and, when the scroll stops, stores the chosen month
 * and day in QueryParams as one month-then-day string.
 */
package com.galvonex.lab.augmentedreality;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import com.galvonex.lab.ar.search.QueryParams;

/**
 * Shares flag k with DateWheelListener. onScrollingStarted sets it. onScrollingFinished clears it and writes
 * the date.
 */
class DateWheelScrollListener implements OnWheelScrollListener {
	final CustomFormAdapter pane;
	final int k;
	final NumericWheelAdapter monthAdapter, dayAdapter;
	final WheelView monthWheel, dayWheel;
	final String key;

	DateWheelScrollListener(CustomFormAdapter pane,
			int k, NumericWheelAdapter monthAdapter,
			WheelView monthWheel, NumericWheelAdapter dayAdapter,
			WheelView dayWheel, String key) {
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
	public void onScrollingStarted(WheelView wheel) {
		pane.checkedFlags.set(k, true);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The flag is cleared before the write, so DateWheelListener resumes live updates for
		// later changes that are not part of a scroll.
		pane.checkedFlags.set(k, false);
		// Wheel items are parsed as integers, so each adapter's item text must be a plain number.
		String month = monthAdapter.getItemText(
				monthWheel.getCurrentItem()).toString();
		int monthInt = Integer.parseInt(month);
		String day = dayAdapter.getItemText(
				dayWheel.getCurrentItem()).toString();
		int dayInt = Integer.parseInt(day);
		// Example: month 12 and day 5 format to "1205".
		String dateFormat = String.format("%02d%02d",
				monthInt, dayInt);
		// The value goes to the field whose index fieldIndexMap holds for key.
		QueryParams.getInstance().setEntry(
				pane.pane.fieldIndexMap.get(key), key, dateFormat,
				true);
	}
}
