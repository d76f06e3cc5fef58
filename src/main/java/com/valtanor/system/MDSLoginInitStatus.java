/*
 * Login status with ID 0, whose activation and deactivation hooks do nothing.
 */
package com.valtanor.system;

public class MDSLoginInitStatus extends MDSLoginStatus {

	public MDSLoginInitStatus(MDSLoginTracker loginTracker) {
		super(loginTracker, 0);
	}
	
	@Override
	public void onActive() {
	}
	
	@Override
	public void onDeactive() {
		
	}

}
