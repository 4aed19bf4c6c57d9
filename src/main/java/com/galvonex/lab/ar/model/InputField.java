/*
 * Numbered input with a name and an enabled flag; the constructor empties heading, key, text and
 * name and starts disabled, and number stays 0 until set.
 */
package com.galvonex.lab.ar.model;

public class InputField extends AppInfo {

	private int number;
	private String name;
	private boolean enabled;

	public InputField() {
		heading = "";
		key = "";
		text = "";
		name = "";
		enabled = false;
	}

	public String getName() {
		return name;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public int getNumber() {
		return number;
	}
	
}
