/*
 * Public-field holder for one call's parameters: the peer's uid, type and name, a call attribute
 * and a call id.
 */
package com.valtanor.common;

public class ZXTSCallParam {

	/**
	 * Attribute constants numbered 1 to 4 in declaration order.
	 */
	public class VideoCallAttr {
		public static final int VIDEO_CALL_ATTR_PUSH = 1;
		public static final int VIDEO_CALL_ATTR_PULL = (VIDEO_CALL_ATTR_PUSH + 1);
		public static final int VIDEO_CALL_ATTR_PULLUP = (VIDEO_CALL_ATTR_PULL + 1);
		public static final int VIDEO_CALL_ATTR_AUDIO = (VIDEO_CALL_ATTR_PULLUP + 1);
	}

	public String uid;
	public int utype;
	public String userName;
	public int callAttr;
    public long callid;
}
