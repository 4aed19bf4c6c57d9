/*
 * Item with a caption; the constructor sets heading, key, text and caption to empty strings so
 * subclasses start without nulls.
 */
package com.galvonex.lab.ar.model;

public class ExtraParamItem extends AppInfo {

	protected String caption;
	
	public ExtraParamItem() {
		heading = "";
		key = "";
		text = "";
		caption = "";
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public String getCaption() {
		return caption;
	}
	
}
