/*
 * Vital-signs reply: a success flag and the list of SMTZBean rows.
 */
package com.valtanor.ui.agp.result;

import java.util.ArrayList;

/**
 * Reply of getSMTZData (vital signs): {"success":true,"obj":[{"kh_id":..,"user_hr":..},..]}.
 */
public class SMTZResult {

	private boolean success;

	private ArrayList<SMTZBean> obj;

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<SMTZBean> getObj() {
		return obj;
	}
}
