package com.galvonex.lab.ar.model;

import android.content.Context;

import com.galvonex.lab.augmentedreality.Callback2;

import org.json.JSONObject;

public class FormNode extends DbQuery {

	private static final String TAG = FormNode.class.getSimpleName();
	
	/**
	 * Both paging values are stored unchecked and default to zero until set.
	 */
	private int page;
	private int pageSize;
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setPageSize(int size) {
		pageSize = size;
	}
	
	public int getPage() {
		return page;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	

	/*
	 * The pickernode attributes map onto DbQuery's fields: ds is the url, table the ids (the JSON
	 * array key per level), returnField the keys, selectField the hints (the name key per level).
	 */
	public void setDs(String ds) {
		setUrl(ds);
	}

	public void setTable(String table) {
		setIds(table);
	}

	public void setReturnField(String field) {
		setKeys(field);
	}

	public void setFieldName(String name) {
		setExtra(name);
	}

	public void setSelectField(String field) {
		setHints(field);
	}

	/** The upper attribute: the most rows the field takes. */
	public int getMaxCount() {
		return page;
	}

	/** The lower attribute: the fewest rows the field needs. */
	public int getMinCount() {
		return pageSize;
	}

	public String getNodeTag() {
		return getText();
	}

	/** The field key, which every reader of the picker caches uses. */
	public String getPickerKey() {
		return getText();
	}

	public int getLevelCount() {
		return getIdCount();
	}

	public int download() {
		return fetch();
	}

	public void downloadAsync(Context context, Callback2 callback, String extraParams) {
		load(context, callback, extraParams);
	}

	public JSONObject getQuerySource() {
		return getResponse();
	}

	public String getQueryColumns() {
		return getHints();
	}

	public String getQuerySelection() {
		return getKeys();
	}

	public String getQueryOrder() {
		return getIds();
	}

}
