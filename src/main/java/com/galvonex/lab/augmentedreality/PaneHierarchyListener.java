package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class PaneHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

	final CustomFormAdapter owner;
	final ViewGroup group;
	
	PaneHierarchyListener(CustomFormAdapter adapter, ViewGroup viewGroup) {
		owner = adapter;
		group = viewGroup;
	}
	
	@Override
	public void onChildViewAdded(View parent, View child) {
		// Detached around the call so views added or removed by togglePlaceholder do not
		// re-enter this listener; it is reattached afterwards.
		group.setOnHierarchyChangeListener(null);
		owner.pane.togglePlaceholder((ViewGroup) parent, true);
		group.setOnHierarchyChangeListener(this);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		group.setOnHierarchyChangeListener(null);
		owner.pane.togglePlaceholder((ViewGroup) parent, false);
		group.setOnHierarchyChangeListener(this);
	}

}
