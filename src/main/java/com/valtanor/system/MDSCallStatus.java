package com.valtanor.system;

import android.view.SurfaceView;

import com.valtanor.common.GotaCall;
import com.valtanor.common.ZXTSCallParam;

/**
 * Base of the call status objects; each operation does nothing unless a subclass overrides it.
 */
public abstract class MDSCallStatus {
	private int mStatusID = CallStatusDefine.MDS_CALL_STATUS_DEFAULT;
		
	public MDSCallStatus(int callstatus){		
		mStatusID = callstatus;
	}
	
	public int getStatusID(){
		return mStatusID;
	}
	
	public void onActiveCallStatus(GotaCall call, int lastCallstatus){
	}
	
	public void onDeactiveCallStatus(GotaCall call, int nextCallStatus){
	}
	
	/**
	 * Compares by fully qualified class name, so the argument must be like getClass().getName(),
	 * not a simple name.
	 */
	public boolean isEquals(String classStatus){
		return (this.getClass().getName()).equals(classStatus);
	}
	
	public void makeCall(ZXTSCallParam callparam){
	}
	
	public void acceptCall(){
		//Nothing for now
	}
	
	public void rejectCall(){
		//Nothing for now
	}	
	
	public void endCall(){
		//Nothing for now
	}
	
	public void switchCamera(){
		//Nothing for now
	}
	
	public void screenShot(){
		//Nothing for now
	}
	
	public void startRecord(String savePath){
		//Nothing for now
	}
	
	public void stopRecord(){
		//Nothing for now
	}	
	
	public void muteMic(boolean bChecked){
		//Nothing for now
	}
	
	public void SetSurfaceView(long callid, SurfaceView Capture_surface, SurfaceView Video_surface){
		//Nothing for now
	}
	
	public void StartAudio(long callid){
		//Nothing for now
	}
	
	public void StopAudio(long callid){
		//Nothing for now
	}
	
	

}
