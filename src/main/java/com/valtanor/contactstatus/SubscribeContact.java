/*
 * Holds one subscribed contact, its uid, people type and the time of its last subscription, and
 * tells the update pass when ten minutes have gone by since then.
 */
package com.valtanor.contactstatus;

import com.valtanor.common.PubFunction;

public class SubscribeContact {
	private String mUID;
	private PubFunction.PeopleType mPeopleType;
	private long mSubscribeTime;
	private static String TAG = "SubscribeContact";
	/**
	 * Ten minutes in milliseconds: 10 × 60 × 1000 = 600 000.
	 */
	private final static long INTERVAL_TIME = 10 * 60 * 1000;
	SubscribeContact(String uid, long time) {
		mUID = uid;
		mSubscribeTime = time;
	}
	
	public String getUid() {
		return mUID;
	}

	public void updateSubscribeTime(long time) {
		mSubscribeTime = time;
	}
	
	public PubFunction.PeopleType getPeopleType() {
		return mPeopleType;
	}
	
	public void setPeopleType(PubFunction.PeopleType PeopleType) {
		mPeopleType = PeopleType;
	}

	// when expired, the subscribe time is reset to now
	public boolean isExpired() {
		long currentTime = System.currentTimeMillis();
		// Example: stamped at 1 000 and checked at 601 000, the gap is 600 000, which counts as
		// expired.
		if ((currentTime - mSubscribeTime) >= INTERVAL_TIME) {
			updateSubscribeTime(currentTime);
			return true;
		}
		return false;
	}
}
