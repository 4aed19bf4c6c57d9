/*
 * MenuNode carrying text parts (label, summary, detail, hint, footer), a keyword and a node id.
 * The constructor empties these after MenuNode has set its own defaults.
 */
package com.galvonex.lab.ar.model;

/**
 * MenuNode deep-copies InfoItem children and adds a favorite entry to their display lists.
 */
public class InfoItem extends MenuNode {

	private String summary;
	private String detail;
	private String hint;
	private String footer;
	/**
	 * An empty node id is what hasNodeId reports as absent.
	 */
	private String nodeId = "";
	private String keyword;
	
	public InfoItem() {
		label = "";
		summary = "";
		detail = "";
		hint = "";
		footer = "";
		keyword = "";
	}

	public String getKeyword() {
		return keyword;
	}
	
	/**
	 * Separate from getKey, which MenuNode answers with the node id.
	 */
	public void setKeyword(String key) {
		keyword = key;
	}
	
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	public boolean hasNodeId() {
		return (nodeId.length() != 0);
	}
	
	@Override
	public String getLabel() {
		return label;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	/**
	 * Also the value getMinVersion returns, so setting the summary changes the reported minimum
	 * version.
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return summary;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}
	
	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getFooter() {
		return footer;
	}

	/** The AppVer_Android attribute, kept in summary. */
	@Override
	public String getMinVersion() {
		return summary;
	}
}
