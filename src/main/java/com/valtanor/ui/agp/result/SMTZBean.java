/*
 * Holds one vital-signs reading as text: an id and a heart rate, which AGPMemberBean.setData
 * copies into a member.
 */
package com.valtanor.ui.agp.result;

/**
 * 生命体征
 */
public class SMTZBean {
	private String kh_id;

	private String user_hr;// 心率

	public String getKh_id() {
		return kh_id;
	}

	public void setKh_id(String kh_id) {
		this.kh_id = kh_id;
	}

	public String getUser_hr() {
		return user_hr;
	}

	public void setUser_hr(String user_hr) {
		this.user_hr = user_hr;
	}

}
