/*
 * Defines the three login state codes, 0 to 2, and turns a code into its constant's name for logs.
 */
package com.valtanor.system;

import android.util.Log;

public class LoginStatusID {

	public static final int MDS_LOGIN_INIT = 0;
	public static final int MDS_LOGIN_UNREGISTERED = 1;
	public static final int MDS_LOGIN_REGISTERED = 2;
	
	/**
	 * Codes outside 0 to 2 log a debug message and return the fallback "Unkonw" instead of
	 * throwing.
	 */
	public static String getLoginStatusNameForID(int loginStatusID){
		String theStatusName = "Unkonw";
		
		switch (loginStatusID){
			case MDS_LOGIN_INIT:
				theStatusName = "MDS_LOGIN_INIT";
				break;
			case MDS_LOGIN_UNREGISTERED:
				theStatusName = "MDS_LOGIN_UNREGISTERED";
				break;
			case MDS_LOGIN_REGISTERED:
				theStatusName = "MDS_LOGIN_REGISTERED";
				break;
			default:
				Log.d("LoginStatusID", "It's a err status id!!");
				break;
		}
		
		return theStatusName;
	}
	
}
