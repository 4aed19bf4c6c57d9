/*
 * Handles messages posted to it: message 0 shows a cover view over the activity window, message 2
 * hides it, and message 1 finishes the activity. The cover is looked up in the decor view by
 * resource name and inflated on demand. When no cover view can be found or inflated, the whole
 * decor view is hidden or shown instead.
 */
package com.galvonex.lab.augmentedreality;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

class ActionCoverHandler extends Handler {

	final SPSocialActivity activity;

	ActionCoverHandler(SPSocialActivity context) {
		super();
		this.activity = context;
	}

	public @Override void handleMessage(Message msg) {
		int msgId = msg.what;
		ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
		View view = container.findViewById(AppUtils.getResourceId(activity,
				"id", "action_cover_frame"));
		switch (msgId) {
		case 0:
			// Only message 0 inflates and attaches the cover, so later messages find it by id.
			if (view == null) {
				view = View.inflate(activity, AppUtils.getResourceId(activity,
						"layout", "action_cover"), null);
				if (view != null) {
					container.addView(view);
				}
			}
			if (view == null) {
				activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (view == null) {
				activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			activity.finish();
			break;
		default:
			break;
		}

	}
}
