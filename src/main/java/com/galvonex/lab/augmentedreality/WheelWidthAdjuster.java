/*
 * Resizes the wheels of a picker group after their contents change. It runs as a Runnable posted
 * on the group, so widths are measured after layout. When the group is wider than its parent, it
 * shrinks each wheel's text by one step and reposts itself until the group fits or some size
 * reaches zero. Otherwise it stretches the group and gives the wheels weights in decreasing order.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

class WheelWidthAdjuster implements Runnable {
    final CustomFormAdapter owner;
    final ViewGroup group;
    WheelWidthAdjuster(CustomFormAdapter owner, ViewGroup group) {
        this.owner = owner;
        this.group = group;
    }
    @Override
    public void run() {
        int totalWidth = group.getWidth();
        int lltWidth = ((ViewGroup)group.getParent()).getWidth();
        int storeQty = group.getChildCount();
        int panesWidth = 0;
        for (int i = 0; i < storeQty; ++i) {
            WheelView wv = (WheelView)group.getChildAt(i);
            panesWidth += wv.getWidth();
        }
        // 容器比父視圖寬時逐步縮小各滾輪的文字，否則讓滾輪依比重填滿寬度
        boolean adaptive = false;
        // The parent is cast to ViewGroup to read its width, so the group must have a parent.
        if (totalWidth > lltWidth) {
            adaptive = true;
            for (int i = 0; i < storeQty; i++) {
                WheelView wv = (WheelView)group.getChildAt(i);
                ArrayWheelAdapter adapter = (ArrayWheelAdapter)wv.getViewAdapter();
                int size = adapter.getTextSize();
                // 已無法再縮小，結束調整
                if (size == 0) {
                    adaptive = false;
                    break;
                }
                // Text sizes of 9 and below show 9 items, and 10 to 13 show 7; larger sizes keep
                // their count. For example, 16 becomes 15, 13 becomes 12 with 7 items, and 9
                // becomes 8 with 9 items.
                if (size < 10) {
                    adapter.setTextSize(size - 1);
                    wv.setVisibleItems(9);
                } else if (size < 14) {
                    adapter.setTextSize(size - 1);
                    wv.setVisibleItems(7);
                } else {
                    adapter.setTextSize(size - 1);
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)wv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                wv.setLayoutParams(lp);
            }
            // 重新排版後再檢查一次
            if (adaptive) {
                group.post(this);
            }
        } else {
            // This cast requires that the group sit in a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)group.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            group.setLayoutParams(lp);
            for (int i = 0; i < storeQty; ++i) {
                WheelView wv = (WheelView)group.getChildAt(i);
                ArrayWheelAdapter adapter = (ArrayWheelAdapter)wv.getViewAdapter();
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)wv.getLayoutParams();
                lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The first wheel wraps its height, and the rest fill the parent.
                lp2.height = (i == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                // Earlier wheels get larger weights, so 3 wheels get weights 3, 2 and 1.
                lp2.weight = storeQty - i;
                wv.setLayoutParams(lp2);
            }
        }
    }
}
