/*
 * Login status with ID 2, the state MDSContactManager binds on; its hooks are empty.
 */
package com.valtanor.system;

public class MDSLoginRegisteredStatus extends MDSLoginStatus {

	public MDSLoginRegisteredStatus(MDSLoginTracker loginTracker) {
		super(loginTracker, 2);
	}
	
	@Override
	public void onActive() {
	}
	
	@Override
	public void onDeactive() {
	}
}
