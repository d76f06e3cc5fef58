/*
 * Public-field data holder read by GpsXmlOpt.serialize; the defaults shown apply to any field left
 * unset.
 */
package com.valtanor.common;

public class GpsInfo {
	public String req_id;
	public String dispatchName;
	public int result = 0;
	public int mstatus = 1;
	public String localtime;
	public int titudetype;
	public String titude; //latitude
	public int longitudetype;
	public String longitude;
	public float speed;
	public float bearing;
	public int radius;
	/**
	 * When false, serialize leaves out the whole POSINFO element.
	 */
	public boolean mLocationResultOK = true;
	public int positionresult = 2;
}
