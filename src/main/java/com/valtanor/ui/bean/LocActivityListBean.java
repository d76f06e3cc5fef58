package com.valtanor.ui.bean;

/**
 * One row of the location list: a name and whether it is ticked.
 */
public class LocActivityListBean {
	private String name;
	/**
	 * Starts false, so a new row stays unticked until setChecked(true).
	 */
	private boolean checked;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
