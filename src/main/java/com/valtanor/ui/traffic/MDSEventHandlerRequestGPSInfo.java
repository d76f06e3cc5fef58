/*
 * Handles a GPS report request carried as a GpsRequest. A cancel request stops system reporting.
 * Otherwise the start and stop times are converted to epoch milliseconds in the request's time
 * zone, the interval is converted to milliseconds, and these values are passed with the request id
 * and dispatcher name to MDSGPSManager.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.GpsRequest;
import com.valtanor.gps.MDSGPSManager;
import com.valtanor.system.AsyncResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MDSEventHandlerRequestGPSInfo extends Handler  {
	private String TAG = "MDSEventHandlerRequestGPSInfo";
	@Override
	public void handleMessage(Message msg) 
	{
		Log.d(TAG,"MDSEventHandlerRequestGPSInfo");
		AsyncResult ar = (AsyncResult) msg.obj;
		GpsRequest gp = (GpsRequest)ar.result;
		Log.d(TAG,"gp.startTime="+gp.startTime);
		Log.d(TAG,"gp.stopTime="+gp.stopTime);
		Log.d(TAG,"gp.interval="+gp.interval);
		Log.d(TAG,"gp.timeZone="+gp.timeZone);
		Log.d(TAG,"gp.iscancel="+gp.iscancel);
		Log.d(TAG,"gp.req_id="+gp.req_id);
		if(gp.iscancel == false){
			String zone = gp.timeZone;
			long startTime = StringTime2long (gp.startTime,zone);
			long stopTime = StringTime2long (gp.stopTime,zone);
			long intervalTime = StringIntervalTime2long(gp.interval);
			
			String serverName = gp.dispatchName;
			MDSGPSManager.getInstance().startSystemReport(intervalTime,startTime,stopTime,gp.req_id,serverName);
		}					
		else		{
			MDSGPSManager.getInstance().cancelSystemReport();
		}
	}

	/**
	 * Parses a 14-digit yyyyMMddHHmmss string in the device zone and adds a correction so the
	 * digits are read in the request zone, given as a sign followed by two hour digits. For
	 * example, with a device raw offset of +2h and zone "+05", the correction is 7200000-18000000
	 * = -10800000 ms. An hour value above 12 or a sign other than '+' or '-' leaves only the raw
	 * offset, so the digits are read as UTC. A wrong length or a parse failure returns 0.
	 */
	private long StringTime2long (String time,String timeZone){
		long retTime = 0;
		if (time.length() == 14) {
			//20130916051958
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
			
			char zoneType = timeZone.charAt(0);
			int zone = Integer.valueOf(timeZone.substring(1,3)).intValue();

			TimeZone tz = TimeZone.getDefault();
			int ZoneRowOffTime = tz.getRawOffset();
			if(zone<=12){			
				if(zoneType == '+')					
					ZoneRowOffTime = ZoneRowOffTime-zone*60*60*1000;				
				else if(zoneType == '-')							
					ZoneRowOffTime = ZoneRowOffTime+zone*60*60*1000;
			}
			else				
				Log.d(TAG,"time zone error");

			try {
				Date date = sdf.parse(time);
				Log.d(TAG,"time exchangeZone="+ZoneRowOffTime);
				retTime = date.getTime() + ZoneRowOffTime;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG,"time string error");
		}	
		return retTime;
	}
	
	/**
	 * Converts a six-digit hhmmss interval to milliseconds. For example, "013542" gives
	 * (1*3600+35*60+42)*1000 = 5742000. Hours are not capped, but the largest value, 99, still
	 * fits in an int. Minutes or seconds of 60 or more, or a wrong length, return 0.
	 */
	private long StringIntervalTime2long (String interval){
		long retTime = 0;
		if (interval.length() == 6) {
			//013542
			int hh = Integer.valueOf(interval.substring(0,2)).intValue(); 
			int mm = Integer.valueOf(interval.substring(2,4)).intValue(); 
			int ss = Integer.valueOf(interval.substring(4,6)).intValue(); 
			if(mm<60 && ss<60){
				retTime = (hh*60*60+mm*60+ss)*1000;
			}
			else
				Log.d(TAG,"interval time string error");				
		}else {
			Log.d(TAG,"interval time string error");
		}	
		return retTime;
	}	
}
