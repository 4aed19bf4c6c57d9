package com.galvonex.lab.ar.model;

public class MethodItem extends ExtraParamItem {

	/**
	 * Defaults to empty so getValue() is non-null until set to null.
	 */
	private String value = "";
	
	public MethodItem () {
		
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	

	/** The method attribute: the request address, "addUrl@editUrl" for appfile. */
	private String method;

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

}
