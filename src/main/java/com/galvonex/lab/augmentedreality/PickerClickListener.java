/*
 * Handles a tap on a picker field by moving the selection mark. Then, while the container holds
 * fewer than childIndex items, it makes sure the node's options are loaded and posts onReady.
 * Options come from the pickerNodeKeys cache when present. Otherwise they are loaded through the
 * share handler's context with PickerDownloadCallback, or by DownloadThread behind a progress
 * dialog. Both paths fill the cache and post onReady.
 */
package com.galvonex.lab.augmentedreality;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import com.galvonex.lab.ar.model.FormNode;
import com.galvonex.lab.ar.social.PlurkOAuthBase;
import com.galvonex.lab.ar.util.CommonUtils;

class PickerClickListener implements View.OnClickListener {
	final CustomFormAdapter pane;
	final ViewGroup container;
	final int childIndex;
	final FormNode node;
	final Runnable onReady;

	PickerClickListener(CustomFormAdapter pane, ViewGroup container,
			int childIndex, FormNode node, Runnable onReady) {
		super();
		this.pane = pane;
		this.container = container;
		this.childIndex = childIndex;
		this.node = node;
		this.onReady = onReady;
	}

	@Override
	public void onClick(View v) {
		pane.container = container;
		if (v.isEnabled()) {
			// An enabled view clears the tag on whichever view in searchTable is tagged true and
			// hides that view. A disabled view is only enabled.
			View prevSelect = pane.pane.searchTable
					.findViewWithTag(true);
			if (prevSelect != null) {
				prevSelect.setTag(null);
				prevSelect.setVisibility(View.INVISIBLE);
			}
		} else {
			v.setEnabled(true);
		}
		// Nothing happens once container holds childIndex items; the "no data" placeholder (id
		// android.R.id.empty) is not one.
		int items = container.getChildCount() - (container.getChildAt(0).getId() == android.R.id.empty ? 1 : 0);
		if (items < childIndex) {
			if (pane.pane.pickerNodeKeys.get(node.getPickerKey()) == null) {
				if (pane.pane.loadShareInfo(
						pane.pane.currentNode)) {
					PlurkOAuthBase oauth = pane.pane.getShareHandler(pane.pane.getOAuthId(pane.pane.getShareType()));
					// The load request carries lang= with the URL-encoded system locale.
					node.load(oauth.getContext(),
							new PickerDownloadCallback(this), "lang="
									+ CommonUtils
											.urlEncode(AppUtils.systemLocale));
				} else {
					ProgressDialog pd = new ProgressDialog(pane.pane);
					// The dialog cannot be cancelled. DownloadThread dismisses it when fetch
					// returns.
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.setMessage(pane.pane.getString(AppUtils
							.getResourceId(pane.pane,
									"string",
									"download_in_progress")));
					pd.show();
					new DownloadThread(this, pd).start();
				}
			} else {
				container.post(onReady);
			}
		}
	}
}
