/*
 * Abstract form-item base that adds a selected flag, a key and a text to FormField. setQryEvent
 * writes the same field as setKey, setQryField the same as setText, and setRequired changes what
 * isSelected reports. toMapList turns the item into one display row.
 */
package com.galvonex.lab.ar.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppInfo extends FormField {

	protected boolean selected;
	protected String key;
	protected String text;

	/**
	 * Returns a one-row list whose map holds the text under MAP_KEYS position 0 and the key under
	 * position 1.
	 */
	public List toMapList(Context context) {
		String[] keys = AppInfo.MAP_KEYS;
		List list = new ArrayList();
		Map map = new HashMap();
		map.put(keys[0], text);
		map.put(keys[1], key);
		list.add(map);
		return list;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}

	/** The qryEvent attribute: the field type. */
	public void setQryEvent(String type) {
		key = type;
	}

	/** The qryField attribute: the field key and parameter name. */
	public void setQryField(String field) {
		text = field;
	}

	public void setRequired(boolean required) {
		selected = required;
	}


}
