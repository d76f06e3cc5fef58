/*
 * Wraps a status int fixed at construction, with no range check; the constants name the idle,
 * audio-call and video-call values.
 */
package com.valtanor.common;

public class GotaStatus {
	public static final int GOTA_STATUS_IDLE = 0;
    public static final int GOTA_STATUS_AUDIOCALL = 1;
    public static final int GOTA_STATUS_VIDEOCALL = 3;

	private int mstatus = GOTA_STATUS_IDLE;
	
	public GotaStatus(int status){
		mstatus = status;
	}
	
	public int getStatus() {
		return mstatus;
	}
	
}
