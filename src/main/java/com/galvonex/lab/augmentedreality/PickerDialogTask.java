/*
 * Shows the wheel picker dialog for a form node. It builds the dialog once per picker key and
 * caches it in tagStore, so later runs only show it again. Building inflates one WheelView per
 * level from node.getIdCount() and wires each to a PickerChangeListener and a PickerScrollListener
 * that share a new flag index. It also adds OK and Cancel buttons, then posts a PickerRefreshTask
 * to fill the wheels.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvonex.lab.ar.model.FormNode;
import com.galvonex.lab.ar.util.CommonUtils;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

class PickerDialogTask implements Runnable {
	final CustomFormAdapter pane;
	final FormNode node;
	final String key;
	final ViewGroup container;
	final Runnable onConfirm, onCancel;

	PickerDialogTask(CustomFormAdapter pane, FormNode node, String key,
			ViewGroup container, Runnable onConfirm, Runnable onCancel) {
		super();
		this.pane = pane;
		this.node = node;
		this.key = key;
		this.container = container;
		this.onConfirm = onConfirm;
		this.onCancel = onCancel;
	}

	@Override
	public void run() {
		if (pane.tagStore.get(node.getPickerKey()) == null) {
			View pickerView = View.inflate(pane.pane, AppUtils
					.getResourceId(pane.pane, "layout",
							"cust_picker_form"), null);
			ViewGroup innerContainer = (ViewGroup) pickerView
					.findViewById(AppUtils.getResourceId(
							pane.pane, "id",
							"cust_picker_group"));
			// Options are read from pickerNodeKeys by the field key. Only the first wheel gets an
			// adapter here, filled from options.getFirstValues().
			final QueryResult options = pane.pane.pickerNodeKeys
					.get(node.getPickerKey());

			final int totalLevels = node.getIdCount();
			for (int i = 0; i < totalLevels; i++) {
				// Each level appends its own flag, so k is that flag's index. With two earlier
				// flags and three levels, the wheels get 2, 3 and 4.
				pane.checkedFlags.add(false);
				final int k = pane.checkedFlags.size() - 1;
				WheelView inner = (WheelView) View.inflate(pane.pane,
						AppUtils.getResourceId(pane.pane,
								"layout", "cust_picker_view"), null);
				if (i == 0) {
					// options must already be cached at this point, because getFirstValues is
					// called on it without a check.
					String[] initial = options.getFirstValues();
					ArrayWheelAdapter adp = new ArrayWheelAdapter(pane.pane,
							initial);
					adp.setTextSize(16);
					inner.setVisibleItems(5);
					inner.setViewAdapter(adp);
				}
				// The tag records the wheel's level number.
				inner.setTag(i);
				inner.addChangingListener(new PickerChangeListener(this, innerContainer, k, options, totalLevels));
				inner.addScrollingListener(new PickerScrollListener(this, k, innerContainer, options, totalLevels));
				innerContainer.addView(inner);
				// Layout params are read after addView, when the container has supplied
				// LinearLayout params. Each wheel becomes 140 dp square with a 4 dp right margin.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inner
						.getLayoutParams();
				params.width = CommonUtils.dpToPx(140.0F);
				params.height = CommonUtils.dpToPx(140.0F);
				params.setMargins(0, 0, CommonUtils.dpToPx(4.0F), 0);
				params.gravity = Gravity.CENTER_VERTICAL;
				inner.setLayoutParams(params);
			}
			AlertDialog.Builder ab = new AlertDialog.Builder(pane.pane);
			ab.setView(pickerView);
			ab.setIcon(android.R.drawable.ic_dialog_alert);
			ab.setTitle(pane.pane
					.getString(AppUtils.getResourceId(pane.pane,
							"string", "picker_dialog_title")));
			ab.setCancelable(true);
			ab.setPositiveButton(
					pane.pane.getString(android.R.string.ok),
					new PickerOkListener(this));
			ab.setNegativeButton(pane.pane
					.getString(android.R.string.cancel),
					new PickerCancelListener(this));
			Dialog dialog = ab.create();
			// The dialog is cached under the picker key, so the else branch reuses it and its
			// wheels on later runs.
			pane.tagStore.put(node.getPickerKey(), dialog);
			dialog.show();
			// populatePicker runs on a later UI pass, after show has returned.
			pickerView.post(new PickerRefreshTask(this, innerContainer));
		} else {
			((Dialog) pane.tagStore.get(node.getPickerKey())).show();
		}
	}
}
