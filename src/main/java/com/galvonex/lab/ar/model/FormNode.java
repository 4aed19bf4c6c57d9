package com.galvonex.lab.ar.model;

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
	
	/** The field key, which every reader of the picker caches uses. */
	public String getPickerKey() {
		return getText();
	}

}
