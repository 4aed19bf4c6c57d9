/*
 * Runnable that animates the first wheel of a picker back to item 0.
 */
package com.galvonex.lab.augmentedreality;

import kankan.wheel.widget.WheelView;

class WheelDefaultTask implements Runnable {
    final WheelLayoutTask parent;

    WheelDefaultTask(WheelLayoutTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        WheelView wheel = (WheelView) parent.parent.container.getChildAt(0);
        wheel.setCurrentItem(0, true);

        // With a single item, scroll(1, 100) moves the wheel by one item after the reset.
        if (wheel.getViewAdapter().getItemsCount() == 1) {
            wheel.scroll(1, 100);
        }
    }
}
