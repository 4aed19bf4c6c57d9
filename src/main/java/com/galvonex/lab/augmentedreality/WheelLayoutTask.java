/*
 * Second stage of wheel setup, posted by WheelSetupTask. For "pickernode" it widens the
 * container's parent to the container's width and resets the single wheel. For other types it
 * shares space among the wheels by weight and posts further tasks for "datetime" and "picker".
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kankan.wheel.widget.WheelView;

class WheelLayoutTask implements Runnable {
    final WheelSetupTask parent;

    WheelLayoutTask(WheelSetupTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        WheelView wv;
        int i, c;

        if (parent.pickerType.equals("pickernode")) {
            ViewGroup vg = (ViewGroup) parent.container.getParent();
            // The container's parent must sit in a FrameLayout, or this cast fails.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vg.getLayoutParams();
            params.width = parent.container.getWidth();
            vg.setLayoutParams(params);
            wv = (WheelView) parent.container.getChildAt(0);
            wv.setCurrentItem(0, true);
        }
        else {
            LinearLayout.LayoutParams params;
            c = parent.container.getChildCount();

            for (i = 0; i < c; i++) {
                wv = (WheelView) parent.container.getChildAt(i);
                params = (LinearLayout.LayoutParams) wv.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The first wheel wraps its height, and the rest fill it.
                params.height = i == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                // Earlier wheels get more weight: with 3 wheels the weights are 3, 2 and 1.
                params.weight = c - i;
                wv.setLayoutParams(params);

                if (parent.pickerType.equals("datetime")) {
                    // Each datetime wheel then moves to the item number held in its tag.
                    wv.post(new WheelTagTask(this, wv));
                }
            }

            if (parent.pickerType.equals("picker")) {
                parent.container.post(new WheelDefaultTask(this));
            }
        }
    }
}
