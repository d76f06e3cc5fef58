/*
 * Base for one login state: it holds the owning tracker and a fixed numeric id, and subclasses
 * override onActive/onDeactive, which default to doing nothing.
 */
package com.valtanor.system;

public abstract class MDSLoginStatus {
	private int mStatusID;
	private MDSLoginTracker mMDSLoginTracker = null;
	
	public MDSLoginStatus(MDSLoginTracker loginTracker,int statusId)
	{
		mMDSLoginTracker = loginTracker;
		mStatusID = statusId;
	}
	
	public MDSLoginTracker getMDSLoginTracker() {
		return mMDSLoginTracker;
	}
	
	public int getStatusID() {
		return mStatusID;
	}
	
	public void onActive() {}
	
	public void onDeactive() {}


}
