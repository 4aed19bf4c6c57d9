/*
 * A SimpleAdapter that binds checkbox rows and keeps each checkbox in step with the pane's
 * attributeMap. attributeMap maps names to Booleans and is shared with CheckedChangeListener,
 * which writes changes back into it.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import com.galvonex.lab.ar.model.FormField;

import java.util.HashMap;
import java.util.List;

class CheckableListAdapter extends SimpleAdapter {
	
	final CustomFormAdapter owner;

	public CheckableListAdapter(CustomFormAdapter oldAdapter, Context context, List data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		owner = oldAdapter;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CheckBox checkbox = (CheckBox) view.findViewById(AppUtils.getResourceId(owner.pane, "id", "checkbox_rect"));
		// The row's name is read from the item under key FormField.c[1], so each item in the data
		// list must be a HashMap.
		String cbName = (String) ((HashMap) getItem(position)).get(FormField.c[1]);
		// A name absent from attributeMap shows as unchecked. Both branches set the state, so a
		// recycled convertView never keeps a previous row's check.
		if (owner.pane.attributeMap.containsKey(cbName) && (Boolean) owner.pane.attributeMap.get(cbName)) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		// A fresh listener is attached on each bind. It finds the row's name through the view tree
		// rather than by position.
		checkbox.setOnCheckedChangeListener(new CheckedChangeListener(this));
		return view;
	}
	
}
