package com.galvonex.lab.ar.model;

/**
 * Date-time field that adds its own title and description strings, both starting empty, to
 * DeviceNode.
 */
public class DateTimeField extends DeviceNode {
	
	private String title = "";
	private String description = "";
	
	public void setTitle2(String title) {
		this.title = title;
	}
	
	public void setDescription(String desc) {
		description = desc;
	}
	
}
