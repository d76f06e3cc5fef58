/*
 * Status codes for a user device and a converter from their decimal string form.
 */
package com.valtanor.common;

public class UeStatus {
	
	public static final int UE_STATUS_OFFLINE = 0;
	public static final int UE_STATUS_ONLINE = 1;
	public static final int UE_STATUS_VIDEOSEND = 3;
	public static final int UE_STATUS_VIDEORECV = 5;
	public static final int UE_STATUS_PTTCALL = 9;
	public static final int UE_STATUS_VIDEOSEND_PTTCALL = 11;
	public static final int UE_STATUS_VIDEORECV_PTTCALL = 13;
	
	/**
	 * Only the exact strings "1", "3", "5", "9", "11" and "13" map to a constant; any other text,
	 * such as "0" or " 1", yields UE_STATUS_OFFLINE, and a null status throws
	 * NullPointerException.
	 */
	public static int convert(String status){
		int ret = UE_STATUS_OFFLINE;
		if(status.equals("1")){
			ret = UE_STATUS_ONLINE;
		}else if(status.equals("3")){
			ret = UE_STATUS_VIDEOSEND;
		}else if(status.equals("5")){
			ret = UE_STATUS_VIDEORECV;
		}else if(status.equals("9")){
			ret = UE_STATUS_PTTCALL;
		}else if(status.equals("11")){
			ret = UE_STATUS_VIDEOSEND_PTTCALL;
		}else if(status.equals("13")){
			ret = UE_STATUS_VIDEORECV_PTTCALL;
		}
		
		return ret;
	}
}
