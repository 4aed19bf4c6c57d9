package com.galvonex.lab.augmentedreality;

import android.widget.TextView;

class SocialStatusInitTask implements Runnable {
    final SPConfigSocialPane pane;

    SocialStatusInitTask(SPConfigSocialPane pane) {
        this.pane = pane;
    }

    @Override
    public void run() {
        int i, n = pane.listView.getChildCount();

        // Only the row views actually created are visited. getChildAt returns null past the rows
        // actually created.
        for (i = 0; i < n; i++) {
            pane.statusViews[i] = (TextView) pane.listView.getChildAt(i).findViewById(AppUtils.getResourceId(pane, "id", "txt_status"));
        }
    }
}
