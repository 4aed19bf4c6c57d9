/*
 * Forwards each value change of a wheel to the adapter's updateWheelChain, but only while that
 * wheel's checkedFlags entry is false. While WheelScrollStateListener marks the wheel as
 * scrolling, changes are skipped, and the final value is applied once scrolling ends.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class WheelValueListener implements OnWheelChangedListener {

	final CustomFormAdapter owner;
    final int index;
    final ViewGroup container;
    final QueryResult result;
    final String key;
    final int wheelId;
    
    WheelValueListener(CustomFormAdapter listAdapter, int position, ViewGroup viewGroup,
    						QueryResult queryResult, String textKey, int id) {
        owner = listAdapter;
        index = position;
        container = viewGroup;
        result = queryResult;
        key = textKey;
        wheelId = id;
    }
    
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (!owner.checkedFlags.get(index)) {
			owner.updateWheelChain(container, result, wheel, key, newValue, wheelId);
		}
	}
	
}
