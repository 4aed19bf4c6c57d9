package com.galvonex.lab.ar.model;

/**
 * Base of the setting-tree items: a display name (the showname attribute or the node name), a
 * shallow clone and the two map keys the item lists are built and read with.
 */
public abstract class FormField implements Cloneable {

	/*
	 * Map keys of the item lists: [0] the id or field key, [1] the display text or field type.
	 * Every alias holds the same two keys, since lists built with one are read with another.
	 */
	public static String[] subListItemNames = { "key", "name" };
	public static final String[] MAP_KEYS = { "key", "name" };
	public static final String[] COLUMN_NAMES = MAP_KEYS;
	public static final String[] KEYS = MAP_KEYS;
	public static final String[] keys = MAP_KEYS;
	public static final String[] c = MAP_KEYS;
	public static final String[] subServiceNames = MAP_KEYS;

	protected String heading;

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public String getDisplayName() {
		return heading;
	}

	public String getTitle() {
		return heading;
	}

	public void setTitle(String title) {
		heading = title;
	}

	public String getName() {
		return heading;
	}

	public void setName(String name) {
		heading = name;
	}

	public void setShowName(String name) {
		heading = name;
	}

	public String toString() {
		return heading;
	}

}
