/*
 * Holds one group member's display state and readings, and merges updates into it. The first
 * setData overload copies only the non-blank readings from another member bean, so a partial
 * update never erases known values. The second overload takes a vital-signs bean and changes only
 * the heart rate, stamping the time of that change. Identity fields such as name and serial
 * numbers, and the selection flags, are set only through their own setters.
 */
package com.valtanor.ui.agp.result;

import java.io.Serializable;

/**
 * AGP分组成员bean
 */
public class AGPMemberBean implements Serializable {


	/**
	 * Defaults to 0 until set. Neither setData overload changes it.
	 */
	private int evacuate_status;// 进入自审状态(0 不在疏散时间内, 1 在疏散时间内)

	private boolean hasSelected;// 是否已选中

	private boolean isAddMemberFlag = false;// 是否是添加组员界面

	private String member_name;// 成员名称

	private String heart_rate;// 心率

	private String temperature;// 体温

	private String remaining_time;// 剩余时间

	private String pressure_value;// 压力值

	private String offlineflag;// 掉线标示

	/**
	 * Defaults to 0. Because setData(AGPMemberBean) skips an update whose status is 0, a merge
	 * cannot move this back to 0.
	 */
	private int air_pressure_status;// 分机信号 1 正常 2 断开 0 未连接

	private String height;// 身高

	/**
	 * Changed by setData(SMTZBean) only when the heart rate changes. It holds
	 * System.currentTimeMillis as decimal text.
	 */
	private String lastmodifytime;// 最后一次数据更新时间

	private String serialnumber;

	private String onlineserial;// 在线编号

	public boolean isAddMemberFlag() {
		return isAddMemberFlag;
	}

	public void setAddMemberFlag(boolean isAddMemberFlag) {
		this.isAddMemberFlag = isAddMemberFlag;
	}

	public boolean isHasSelected() {
		return hasSelected;
	}

	public void setHasSelected(boolean hasSelected) {
		this.hasSelected = hasSelected;
	}

	public int getAir_pressure_status() {
		return air_pressure_status;
	}

	public void setAir_pressure_status(int air_pressure_status) {
		this.air_pressure_status = air_pressure_status;
	}

	public int getEvacuate_status() {
		return evacuate_status;
	}

	public void setEvacuate_status(int evacuate_status) {
		this.evacuate_status = evacuate_status;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getOfflineflag() {
		return offlineflag;
	}

	public void setOfflineflag(String offlineflag) {
		this.offlineflag = offlineflag;
	}

	public String getPressure_value() {
		return pressure_value;
	}

	public void setPressure_value(String pressure_value) {
		this.pressure_value = pressure_value;
	}

	public String getLastmodifytime() {
		return lastmodifytime;
	}

	public void setLastmodifytime(String lastmodifytime) {
		this.lastmodifytime = lastmodifytime;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public String getOnlineserial() {
		return onlineserial;
	}

	public void setOnlineserial(String onlineserial) {
		this.onlineserial = onlineserial;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getHeart_rate() {
		return heart_rate;
	}

	public void setHeart_rate(String heart_rate) {
		this.heart_rate = heart_rate;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getRemaining_time() {
		return remaining_time;
	}

	public void setRemaining_time(String remaining_time) {
		this.remaining_time = remaining_time;
	}

	/**
	 * Merges each reading whose incoming value is non-null and non-blank. The check trims, but the
	 * stored value is the untrimmed original. For example, an incoming heart rate of "  " is
	 * skipped, while " 72" is stored as " 72". Unlike the SMTZ overload, this one never updates
	 * lastmodifytime. A null argument throws NullPointerException on the first getter call.
	 */
	public void setData(AGPMemberBean upbean) {
		if (upbean.getHeart_rate() != null
				&& upbean.getHeart_rate().trim().length() > 0) {
			this.heart_rate = upbean.getHeart_rate();
		}
		if (upbean.getTemperature() != null
				&& upbean.getTemperature().trim().length() > 0) {
			this.temperature = upbean.getTemperature();
		}
		if (upbean.getRemaining_time() != null
				&& upbean.getRemaining_time().trim().length() > 0) {
			this.remaining_time = upbean.getRemaining_time();
		}
		// Status uses 0 as "no update" instead of a blank check, since an int cannot be null.
		if (upbean.getAir_pressure_status() != 0) {
			this.air_pressure_status = upbean.getAir_pressure_status();
		}
		if (upbean.getPressure_value() != null
				&& upbean.getPressure_value().trim().length() > 0) {
			this.pressure_value = upbean.getPressure_value();
		}
		if (upbean.getOfflineflag() != null
				&& upbean.getOfflineflag().trim().length() > 0) {
			this.offlineflag = upbean.getOfflineflag();
		}
		if (upbean.getHeight() != null
				&& upbean.getHeight().trim().length() > 0) {
			this.height = upbean.getHeight();
		}
	}

	/**
	 * 生命体征
	 * 
	 * @param bean
	 */
	public void setData(SMTZBean bean) {
		// A blank or null heart rate leaves the bean untouched.
		if (bean.getUser_hr() != null && bean.getUser_hr().trim().length() != 0) {
			// Compares exact text. If the stored rate is "72", an incoming "72" changes nothing
			// and the timestamp stays, while "75" or " 72" replace the rate and stamp the current
			// time.
			if (heart_rate == null || !heart_rate.equals(bean.getUser_hr())) {
				heart_rate = bean.getUser_hr();
				lastmodifytime=String.valueOf(System.currentTimeMillis());
			}
		}
	}
}
