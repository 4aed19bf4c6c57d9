/*
 * First stage of wheel setup: it tags the container with its own id, moves the first wheel to its
 * last item, and posts WheelLayoutTask to run on a later turn of the UI thread.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;

import kankan.wheel.widget.WheelView;

class WheelSetupTask implements Runnable {
    final SPCustomPane pane;
    final ViewGroup container;
    final String pickerType;

    WheelSetupTask(SPCustomPane pane, ViewGroup container, String pickerType) {
        this.pane = pane;
        this.container = container;
        this.pickerType = pickerType;
    }

    @Override
    public void run() {
        container.setTag(container.getId());
        WheelView wheel = (WheelView) container.getChildAt(0);
        // For a 5-item adapter this selects index 4; an empty adapter gives -1.
        wheel.setCurrentItem(wheel.getViewAdapter().getItemsCount() - 1);
        container.post(new WheelLayoutTask(this));
    }
}
