/*
 * Marks the wheel at index as scrolling in the adapter's checkedFlags while a drag is under way.
 * When scrolling stops, it clears the flag and passes the wheel's final item to updateWheelChain.
 * WheelValueListener checks the same flag to skip updates during a scroll.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class WheelScrollStateListener implements OnWheelScrollListener {
	
	final CustomFormAdapter owner;
	final int index;
    final ViewGroup container;
    final QueryResult result;
    final String key;
    final int wheelId;
    
    WheelScrollStateListener(CustomFormAdapter listAdapter, int position, ViewGroup viewGroup,
    						QueryResult queryResult, String textKey, int id) {
        owner = listAdapter;
        index = position;
        container = viewGroup;
        result = queryResult;
        key = textKey;
        wheelId = id;
    }
    
	@Override
	public void onScrollingStarted(WheelView wheel) {
		owner.checkedFlags.set(index, true);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The flag is cleared before the update, so change events for this index after this point
		// are no longer skipped by WheelValueListener.
		owner.checkedFlags.set(index, false);
		owner.updateWheelChain(container, result, wheel, key, wheel.getCurrentItem(), wheelId);
	}

}
