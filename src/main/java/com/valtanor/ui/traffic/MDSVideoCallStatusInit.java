/*
 * Placeholder state before a call starts: activation and deactivation only defer to the base
 * class, and every UI info getter returns null, so nothing is drawn.
 */
package com.valtanor.ui.traffic;

public class MDSVideoCallStatusInit extends MDSVideoCallStatus {
	
	@Override
	public void onActive(MDSVideoCall videoCall) {
	    super.onActive(videoCall);
		
	}
	@Override
	public void onDeactive(MDSVideoCall videoCall) 
	{
	    super.onDeactive(videoCall);
	    
	}
	@Override
	public MDSVideoCallCardInfo getCallCardInfo()
	{
		return null;
	}
	
	@Override
	public MDSVideoCallViewInfo getCallViewInfo() 
	{
		return null;
	}
	
	@Override
	public MDSVideoCallTouchInfo getTouchUiInfo()
	{
		return null;
	}
	

	
}
