/*
 * Plain holder of public fields, with no methods; the times and the interval are kept as strings.
 */
package com.valtanor.common;

public class GpsRequest {
	public String req_id;
	public String dispatchName;
	public boolean iscancel;
	public String timeZone;
	public String startTime;
	public String stopTime;
	public String interval;
}
