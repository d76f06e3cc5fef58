package com.valtanor.ui.bean;

/**
 * One row of the map's list view: the text shown for it.
 */
public class ListMapBean {
	/**
	 * Null until setInfo is called.
	 */
	private String info;

	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
