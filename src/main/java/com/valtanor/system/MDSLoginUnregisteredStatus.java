/*
 * Unregistered state (id 1): entering it asks the tracker singleton to start the login service,
 * and leaving it does nothing.
 */
package com.valtanor.system;

public class MDSLoginUnregisteredStatus extends MDSLoginStatus{
	public MDSLoginUnregisteredStatus(MDSLoginTracker loginTracker) {
		super(loginTracker, 1);
	}
	
	@Override
	public void onActive() 
	{
		MDSLoginTracker.getInstance().startLogService();
	}
	
	@Override
	public void onDeactive() 
	{
	
	}
}
