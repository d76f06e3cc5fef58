/*
 * Serializable holder for a position, stored as a latitude and a longitude. Each is a long value
 * paired with an int type field, exposed through plain getters and setters.
 */
package com.valtanor.ui.bean;

import java.io.Serializable;

public class LatLngBean implements Serializable{
	/**
	 * A fixed value keeps serialized instances readable while the field layout stays unchanged.
	 */
	private static final long serialVersionUID = -1784696041555287412L;
	private int latitudeType;
	private long latitude;
	private int longitudeType;
	private long longitude;
	
	public int getLatitudeType() {
		return latitudeType;
	}
	public void setLatitudeType(int latitudeType) {
		this.latitudeType = latitudeType;
	}
	public long getLatitude() {
		return latitude;
	}
	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}
	public int getLongitudeType() {
		return longitudeType;
	}
	public void setLongitudeType(int longitudeType) {
		this.longitudeType = longitudeType;
	}
	public long getLongitude() {
		return longitude;
	}
	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}
}
