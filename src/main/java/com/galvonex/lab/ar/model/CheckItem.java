/*
 * Checkbox item that stores its tag, name and code lists as raw comma-separated strings and splits
 * one of them on each read.
 */
package com.galvonex.lab.ar.model;

import android.text.TextUtils;

import com.galvonex.lab.augmentedreality.AppUtils;

public class CheckItem extends AppInfo {
	
	/**
	 * Read once when the class loads: the configured delimiter, or "^" when the config value is
	 * empty.
	 */
	public static final String CHECKBOX_DELIMITER = AppUtils.getInstance().getConfig().optString("form_checkbox_value_delimiter").length() == 0 ? "^": AppUtils.getInstance().getConfig().optString("form_checkbox_value_delimiter");
	
	private String tagList;
	private String nameList;
	private String codeList;

	public void setTagList(String list) {
		tagList = list;
	}
	
	public String[] getTagList() {
		// TextUtils.split gives an empty array for an empty string and builds a fresh array on
		// every call.
		return TextUtils.split(tagList, ",");
	}

	public void setNameList(String list) {
		nameList = list;
	}
	
	public String[] getNameList() {
		return TextUtils.split(nameList, ",");
	}

	public void setCodeList(String list) {
		codeList = list;
	}
	
	public String[] getCodeList() {
		return TextUtils.split(codeList, ",");
	}
	
}
