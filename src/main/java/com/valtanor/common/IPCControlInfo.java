/*
 * Carries pan-tilt camera control settings as public string fields, each defaulting to an empty
 * string, with one getter and one setter per field. IPCControlXmlOpt.serialize reads the fields
 * directly and writes each one into its own element, so an unset field becomes an element with
 * empty text rather than being left out. The nested IPCControlCmd holds int command codes. No
 * method in this file turns those codes into the string fields.
 */
package com.valtanor.common;

/**
 * IPCControlCmd is a non-static inner class, but its members are compile-time constants, so they
 * can be read as IPCControlInfo.IPCControlCmd plus the name, without any instance.
 */
public class IPCControlInfo {
	/**
	 * 单个云台基本操作指令
	 */
	public class IPCControlCmd {
		/** 上 */
		public final static int IPC_CONTROL_TURN_UP = 1;
		/** 下 */
		public final static int IPC_CONTROL_TURN_DOWN = 2;
		/** 右 */
		public final static int IPC_CONTROL_TURN_RIGHT = 3;
		/** 左 */
		public final static int IPC_CONTROL_TURN_LEFT = 4;
		/** 左上 */
		public final static int IPC_CONTROL_TURN_UP_LEFT = 5;
		/** 左下 */
		public final static int IPC_CONTROL_TURN_DOWN_LEFT = 6;
		/** 右上 */
		public final static int IPC_CONTROL_TURN_UP_RIGHT = 7;
		/** 右下 */
		public final static int IPC_CONTROL_TURN_DOWN_RIGHT = 8;
		/** 放大*/
		public final static int IPC_CONTROL_ZOOM_IN = 10;
		/** 缩小*/
		public final static int IPC_CONTROL_ZOOM_OUT = 11;
		/** 开始轮巡*/
		public final static int IPC_CONTROL_START_CRUISE = 12;
		/** 停止动作*/
		public final static int IPC_CONTROL_STOP_ALL = 0;


	}

	// 设备ID 
	public String deviceId = "";
	// 控制方式
	public String control_type = "";
	// 上下标志
	public String ttype = "";
	// 上下速度
	public String ttype_speed = "";
	// 左右标志
	public String ptype = "";
	// 左右速度
	public String ptype_speed = "";
	// 调焦标志
	public String ztype = "";
	// 调焦速度
	public String multiple = "";
	// 调焦方向
	public String ftype = "";
	// 调焦大小
	public String ftype_degree = "";
	// 光圈方向
	public String iris = "";
	// 光圈大小
	public String iris_degree = "";
	// 巡航方式
	public String ctype = "";
	// 巡航组号
	public String groupid = "";
	// 巡航号
	public String cruiseid = "";
	// 巡航速度
	public String ctype_speed = "";
	// 巡航时间
	public String time = "";
	// 预置位lr
	public String preset_ptype = "";
	// 预置位号
	public String presetid = "";
	// Scan命令
	public String stype = "";
	// Scan组号
	public String scanid = "";
	// Scan速度
	public String stype_speed = "";
	
	/**
	 * Written as DEVICEID, the first child of the Control root.
	 */
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * Setters store the reference as given, with no trimming and no null check; the value reaches
	 * the serializer unchanged.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * Written as CONTROL_TYPE beside DEVICEID, outside INFO.
	 */
	public String getControl_type() {
		return control_type;
	}
	public void setControl_type(String control_type) {
		this.control_type = control_type;
	}
	/**
	 * ttype and ttype_speed fill the TILT group, as TTYPE and SPEED.
	 */
	public String getTtype() {
		return ttype;
	}
	public void setTtype(String ttype) {
		this.ttype = ttype;
	}
	public String getTtype_speed() {
		return ttype_speed;
	}
	public void setTtype_speed(String ttype_speed) {
		this.ttype_speed = ttype_speed;
	}
	/**
	 * ptype and ptype_speed fill the PAN group, as PTYPE and SPEED.
	 */
	public String getPtype() {
		return ptype;
	}
	public void setPtype(String ptype) {
		this.ptype = ptype;
	}
	public String getPtype_speed() {
		return ptype_speed;
	}
	public void setPtype_speed(String ptype_speed) {
		this.ptype_speed = ptype_speed;
	}
	/**
	 * ztype fills ZTYPE in the ZOOM group.
	 */
	public String getZtype() {
		return ztype;
	}
	public void setZtype(String ztype) {
		this.ztype = ztype;
	}
	/**
	 * This field is written as MULTIPLE, the second child of ZOOM.
	 */
	public String getMultiple() {
		return multiple;
	}
	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}
	/**
	 * ftype and ftype_degree fill FOCUS as FTYPE and DEGREE.
	 */
	public String getFtype() {
		return ftype;
	}
	public void setFtype(String ftype) {
		this.ftype = ftype;
	}
	public String getFtype_degree() {
		return ftype_degree;
	}
	public void setFtype_degree(String ftype_degree) {
		this.ftype_degree = ftype_degree;
	}
	/**
	 * iris and iris_degree fill the IRIS group as ITYPE and DEGREE.
	 */
	public String getIris() {
		return iris;
	}
	public void setIris(String iris) {
		this.iris = iris;
	}
	public String getIris_degree() {
		return iris_degree;
	}
	public void setIris_degree(String iris_degree) {
		this.iris_degree = iris_degree;
	}
	/**
	 * ctype, groupid, cruiseid, ctype_speed and time fill CRUISE, written in that order.
	 */
	public String getCtype() {
		return ctype;
	}
	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getCruiseid() {
		return cruiseid;
	}
	public void setCruiseid(String cruiseid) {
		this.cruiseid = cruiseid;
	}
	public String getCtype_speed() {
		return ctype_speed;
	}
	public void setCtype_speed(String ctype_speed) {
		this.ctype_speed = ctype_speed;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * preset_ptype and presetid fill PRESET as PTYPE and PRESETID.
	 */
	public String getPreset_ptype() {
		return preset_ptype;
	}
	public void setPreset_ptype(String preset_ptype) {
		this.preset_ptype = preset_ptype;
	}
	public String getPresetid() {
		return presetid;
	}
	public void setPresetid(String presetid) {
		this.presetid = presetid;
	}
	/**
	 * stype, scanid and stype_speed fill SCAN as STYPE, SCANID and SPEED.
	 */
	public String getStype() {
		return stype;
	}
	public void setStype(String stype) {
		this.stype = stype;
	}
	public String getScanid() {
		return scanid;
	}
	public void setScanid(String scanid) {
		this.scanid = scanid;
	}
	public String getStype_speed() {
		return stype_speed;
	}
	public void setStype_speed(String stype_speed) {
		this.stype_speed = stype_speed;
	}

	
	
}
