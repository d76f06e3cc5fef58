/*
 * Holds a user id and type, a position given as type-and-value pairs, a radius, and three boolean
 * flags, all behind private fields with getters and setters. MyLocationXmlOpt.serialize reads the
 * user, position and radius values through the getters. Fields never set keep Java defaults: 0 for
 * the numbers and null for uid.
 */
package com.valtanor.common;

public class MyLocationInfo {
	private int utype;
	private String uid;
	
	private int latitudeType;
	/**
	 * Kept as long, but serialize casts latitude and longitude to int, so only values inside int
	 * range come out unchanged.
	 */
	private long latitude;
	private int longitudeType;
	private long longitude;
	
	private int radius;
	
	/**
	 * All three flags start true and change only through their setters.
	 */
	private boolean needUserInfo = true;
	private boolean needPosInfo = true;
	private boolean needReqInfo = true;
	
	
	public String getUid() {
		return uid;
	}
	public int getUtype() {
		return utype;
	}
	public int getLatitudeType() {
		return latitudeType;
	}
	public long getLatitude() {
		return latitude;
	}
	public int getLongitudeType() {
		return longitudeType;
	}
	public long getLongitude() {
		return longitude;
	}
	public int getRadius() {
		return radius;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUtype(int utype) {
		this.utype = utype;
	}
	public void setLatitudeType(int latitudeType) {
		this.latitudeType = latitudeType;
	}
	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}
	public void setLongitudeType(int longitudeType) {
		this.longitudeType = longitudeType;
	}
	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public boolean isNeedUserInfo() {
		return needUserInfo;
	}
	public void setNeedUserInfo(boolean needUserInfo) {
		this.needUserInfo = needUserInfo;
	}
	public boolean isNeedPosInfo() {
		return needPosInfo;
	}
	public void setNeedPosInfo(boolean needPosInfo) {
		this.needPosInfo = needPosInfo;
	}
	public boolean isNeedReqInfo() {
		return needReqInfo;
	}
	public void setNeedReqInfo(boolean needReqInfo) {
		this.needReqInfo = needReqInfo;
	}
}
