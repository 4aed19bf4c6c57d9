/*
 * Runnable that moves a wheel to the item index held in its tag.
 */
package com.galvonex.lab.augmentedreality;

import kankan.wheel.widget.WheelView;

class WheelTagTask implements Runnable {
    final WheelLayoutTask parent;
    final WheelView wheel;

    WheelTagTask(WheelLayoutTask parent, WheelView wheel) {
        this.parent = parent;
        this.wheel = wheel;
    }

    @Override
    public void run() {
        // The tag must be set and print as an integer, or parseInt throws NumberFormatException.
        wheel.setCurrentItem(Integer.parseInt(wheel.getTag().toString()));
    }
}
