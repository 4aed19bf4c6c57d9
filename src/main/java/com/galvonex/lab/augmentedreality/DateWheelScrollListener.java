package com.galvonex.lab.augmentedreality;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import com.galvonex.lab.ar.search.QueryParams;

/**
 * Shares flag k with DateWheelListener. onScrollingStarted sets it. onScrollingFinished clears it and writes
 * the date.
 */
class DateWheelScrollListener implements OnWheelScrollListener {
	final CustomFormAdapter pane;
	final int k;
	final kankan.wheel.widget.a.d monthAdapter, dayAdapter;
	final WheelView monthWheel, dayWheel;
	final String key;

	DateWheelScrollListener(CustomFormAdapter pane,
			int k, kankan.wheel.widget.a.d monthAdapter,
			WheelView monthWheel, kankan.wheel.widget.a.d dayAdapter,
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
		pane.checkedFlags.set(k, false);
		String month = monthAdapter.b(
				monthWheel.getCurrentItem()).toString();
		int monthInt = Integer.parseInt(month);
		String day = dayAdapter.b(
				dayWheel.getCurrentItem()).toString();
		int dayInt = Integer.parseInt(day);
		// MMDD with zero padding, e.g. month 12 and day 5 give "1205".
		String dateFormat = String.format("%02d%02d",
				monthInt, dayInt);
		QueryParams.getInstance().setEntry(
				pane.pane.fieldIndexMap.get(key), key, dateFormat,
				true);
	}
}
