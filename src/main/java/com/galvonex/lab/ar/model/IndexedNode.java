/*
 * ExtraParamItem holding an ordered list of FormField items; addItem appends, getItem casts back,
 * and getItems returns the live list, not a copy.
 */
package com.galvonex.lab.ar.model;

import java.util.ArrayList;

public class IndexedNode extends ExtraParamItem {
	
	protected ArrayList items;
	
	public IndexedNode() {
		super();
		items = new ArrayList();
	}
	
	public FormField getItem(int index) {
		return (FormField) items.get(index);
	}
	
	public ArrayList getItems() {
		return items;
	}
	
	public boolean addItem(FormField item) {
		return items.add(item);
	}
	
}
