package com.valtanor.ui.agp.result;

/**
 * Reply of the AGP requests (getAGPData, the evacuation requests): {"success":true,"obj":"..."},
 * where obj is text (for getAGPData a JSON array of AGPBean written as a string).
 */
public class BaseResult {

	private boolean success;

	/**
	 * Plain text even for getAGPData, so the AGP array has to be parsed out of it a second time.
	 */
	private String obj;

	public boolean isSuccess() {
		return success;
	}

	public String getObj() {
		return obj;
	}
}
