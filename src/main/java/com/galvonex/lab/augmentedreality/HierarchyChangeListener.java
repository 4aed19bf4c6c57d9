package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
	final CustomFormAdapter pane;
	final ViewGroup container;

	HierarchyChangeListener(CustomFormAdapter pane, ViewGroup container) {
		super();
		this.pane = pane;
		this.container = container;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Detached while togglePlaceholder runs, so view changes it makes do not re-enter this
		// listener. It is reattached afterwards.
		container.setOnHierarchyChangeListener(null);
		pane.pane.togglePlaceholder((ViewGroup) parent,
				true);
		container.setOnHierarchyChangeListener(this);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		container.setOnHierarchyChangeListener(null);
		pane.pane.togglePlaceholder((ViewGroup) parent,
				false);
		container.setOnHierarchyChangeListener(this);
	}
}
