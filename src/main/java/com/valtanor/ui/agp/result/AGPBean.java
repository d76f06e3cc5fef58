/*
 * Holds one AGP unit's latest readings, status flags and alarm flags as a mutable record. Each
 * private String field has a matching getter and setter. No constructor or validation is declared,
 * so every field starts as null until it is set. Numeric-looking values such as pressure,
 * temperature and remaining time stay as text, so callers must parse them and handle null, blank
 * or non-numeric input themselves. Unlike AGPMemberBean, this class does not implement
 * Serializable.
 */
package com.valtanor.ui.agp.result;

/**
 * agp分机信息bean
 */
public class AGPBean {

	/**
	 * Unit serial number, stored exactly as given; no format or uniqueness check is made.
	 */
	private String serialnumber;

	private String onlineserial;// 在线编号

	private String packetflag;// 下线包标识

	private String hostflag;// 源标识

	private String abdevid;// 分机编号

	private String membername;// 成员名称

	private String teamname;// 分组名

	/**
	 * Pressure is kept as text, not a number. A caller doing arithmetic must convert it first, and
	 * the conversion throws on null or non-numeric text.
	 */
	private String pressurevalue;// 压力值

	/**
	 * Also text, so any unit or format depends on whoever calls the setter.
	 */
	private String remainingtime;// 剩余时间

	private String evasignalval;// 疏散信号

	private String signaling;// 信号

	private String relay;// 继电器

	private String temperature;// 体温

	private String height;// 身高

	private String manualmode;// 手动信号,配售

	private String activity;// 运动信号

	/**
	 * Stored as a string flag. Any test against a string code must use equals, because == compares
	 * identity.
	 */
	private String offline;// 掉线

	private String loginover;// 终端登录

	private String agptype;// AGP型号

	private String abpowerlow;// 剩余电量

	/**
	 * Update time is stored as a plain string with no parsing. Ordering two beans by this field
	 * therefore compares text, not time, unless the caller converts it.
	 */
	private String lasttime;// 更新时间
	
	/**
	 * The alarm fields below are independent strings. Setting one never changes lastalarmname or
	 * any other alarm field, so a caller must keep them consistent.
	 */
	private String alarmpressure;// 告警压力

	private String alarmstatic;// 静态告警静态、动态

	private String alarmbatteryvoltage;// 告警电池电压

	private String alarmmanual;// 手动告警

	private String alarmtemperature;// 告警体温

	private String alarmpowersupply;// 告警电量

	private String alarmremaining;// 告警时间

	/**
	 * Not derived from the alarm fields; it holds only what its setter last received.
	 */
	private String lastalarmname;// 最近告警

	/**
	 * Every accessor below is direct field access, with no copying, trimming or null check.
	 * Passing null to a setter clears that value.
	 */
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

	public String getPacketflag() {
		return packetflag;
	}

	public void setPacketflag(String packetflag) {
		this.packetflag = packetflag;
	}

	public String getHostflag() {
		return hostflag;
	}

	public void setHostflag(String hostflag) {
		this.hostflag = hostflag;
	}

	public String getAbdevid() {
		return abdevid;
	}

	public void setAbdevid(String abdevid) {
		this.abdevid = abdevid;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getTeamname() {
		return teamname;
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

	public String getPressurevalue() {
		return pressurevalue;
	}

	public void setPressurevalue(String pressurevalue) {
		this.pressurevalue = pressurevalue;
	}

	public String getRemainingtime() {
		return remainingtime;
	}

	public void setRemainingtime(String remainingtime) {
		this.remainingtime = remainingtime;
	}

	public String getEvasignalval() {
		return evasignalval;
	}

	public void setEvasignalval(String evasignalval) {
		this.evasignalval = evasignalval;
	}

	public String getSignaling() {
		return signaling;
	}

	public void setSignaling(String signaling) {
		this.signaling = signaling;
	}

	public String getRelay() {
		return relay;
	}

	public void setRelay(String relay) {
		this.relay = relay;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getManualmode() {
		return manualmode;
	}

	public void setManualmode(String manualmode) {
		this.manualmode = manualmode;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getOffline() {
		return offline;
	}

	public void setOffline(String offline) {
		this.offline = offline;
	}

	public String getLoginover() {
		return loginover;
	}

	public void setLoginover(String loginover) {
		this.loginover = loginover;
	}

	public String getAgptype() {
		return agptype;
	}

	public void setAgptype(String agptype) {
		this.agptype = agptype;
	}

	public String getAbpowerlow() {
		return abpowerlow;
	}

	public void setAbpowerlow(String abpowerlow) {
		this.abpowerlow = abpowerlow;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getAlarmpressure() {
		return alarmpressure;
	}

	public void setAlarmpressure(String alarmpressure) {
		this.alarmpressure = alarmpressure;
	}

	public String getAlarmstatic() {
		return alarmstatic;
	}

	public void setAlarmstatic(String alarmstatic) {
		this.alarmstatic = alarmstatic;
	}

	public String getAlarmbatteryvoltage() {
		return alarmbatteryvoltage;
	}

	public void setAlarmbatteryvoltage(String alarmbatteryvoltage) {
		this.alarmbatteryvoltage = alarmbatteryvoltage;
	}

	public String getAlarmmanual() {
		return alarmmanual;
	}

	public void setAlarmmanual(String alarmmanual) {
		this.alarmmanual = alarmmanual;
	}

	public String getAlarmtemperature() {
		return alarmtemperature;
	}

	public void setAlarmtemperature(String alarmtemperature) {
		this.alarmtemperature = alarmtemperature;
	}

	public String getAlarmpowersupply() {
		return alarmpowersupply;
	}

	public void setAlarmpowersupply(String alarmpowersupply) {
		this.alarmpowersupply = alarmpowersupply;
	}

	public String getAlarmremaining() {
		return alarmremaining;
	}

	public void setAlarmremaining(String alarmremaining) {
		this.alarmremaining = alarmremaining;
	}

	public String getLastalarmname() {
		return lastalarmname;
	}

	/**
	 * A setter stores its argument unchanged, so a blank string is kept as is rather than treated
	 * as missing.
	 */
	public void setLastalarmname(String lastalarmname) {
		this.lastalarmname = lastalarmname;
	}

}
