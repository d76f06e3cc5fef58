/*
 * Defines the four call status codes, 0 to 3, and maps a code back to its constant's name for log
 * output.
 */
package com.valtanor.system;

import android.util.Log;

public class CallStatusDefine {
	
	public static final int MDS_CALL_STATUS_DEFAULT = 0;
	public static final int MDS_CALL_STATUS_WAITING = 1;
	public static final int MDS_CALL_STATUS_CONNECTTING = 2;
	public static final int MDS_CALL_STATUS_DISCONNECT = 3;
	
	
	/**
	 * Any code outside 0 to 3 logs a debug line and returns the fallback string "Unkonw"; the
	 * method never throws.
	 */
	public static String getCallStatusNameForID(int callStatusID){
		String theCallStatusName = "Unkonw";		
		switch (callStatusID){
			case MDS_CALL_STATUS_DEFAULT:
				theCallStatusName = "MDS_CALL_STATUS_DEFAULT";
				break;
			case MDS_CALL_STATUS_WAITING:
				theCallStatusName = "MDS_CALL_STATUS_WAITING";
				break;
			case MDS_CALL_STATUS_CONNECTTING:
				theCallStatusName = "MDS_CALL_STATUS_CONNECTTING";
				break;
			case MDS_CALL_STATUS_DISCONNECT:
				theCallStatusName = "MDS_CALL_STATUS_DISCONNECT";
				break;
			default:
				Log.d("CallStatusDefine", "It's a err status id!!");
				break;
		}
		
		return theCallStatusName;
	}
	
}
