/*
 * Node with a title; the constructor empties heading, key, text and title so none starts null.
 */
package com.galvonex.lab.ar.model;

public class DeviceNode extends AppInfo {

	private String title;
	
	public DeviceNode() {
		heading = "";
		key = "";
		text = "";
		title = "";
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
}
