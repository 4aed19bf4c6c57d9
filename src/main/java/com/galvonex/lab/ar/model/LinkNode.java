/*
 * Link whose type code, empty by default, is matched exactly against "1", "2" and "3"; any other
 * code makes all three checks false.
 */
package com.galvonex.lab.ar.model;

public class LinkNode extends ExtraParamItem {

	private String typeCode = "";
	
	public LinkNode() {
	}
	
	public void setTypeCode(String code) {
		typeCode = code;
	}
	
	public boolean isTypeOne() {
		return typeCode.equals("1");
	}
	
	public boolean isTypeTwo() {
		return typeCode.equals("2");
	}

	public boolean isTypeThree() {
		return typeCode.equals("3");
	}
	
}
