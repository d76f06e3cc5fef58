/*
 * Builds GPS position reports from Android Location fixes and sends them down one of two paths.
 * The GpsInfo path goes to GotaCallManager.ReportGpsInfo. The GpsInfomation path is serialized to
 * bytes and queued on UDPHelper. Every report method returns without sending unless
 * GotaCallManager's registration state equals 101. A valid UDP report becomes an invalid one when
 * the fix is at (0,0) or repeats the previous fix time, which is kept in the shared static
 * sLastReportTime.
 */
package com.valtanor.gps;

import android.annotation.SuppressLint;
import android.location.Location;
import android.util.Log;

import com.valtanor.common.GpsInfo;
import com.valtanor.system.GotaCallManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.linphone.LinphoneManager;

public class MDSGPSReportInfoUtils {
	
	public static final String TAG ="MDSGPSReportInfoUtils";

	/**
	 * LOCALTIME of the last valid UDP report. It is only updated when a valid report is sent, so a
	 * later fix with the same time is reported as invalid.
	 */
	public static String sLastReportTime ="";
	/**
	 * Reports a successful fix as a GpsInfo with positionresult 2. lastLocation must be non-null
	 * because it is read before the registration check.
	 */
	@SuppressLint("LongLogTag")
	public static void MDSReportGPSInfo(final Location lastLocation, String id, boolean switchState, final String ipaddress){
		Log.d("MDSGPSMoreReportInfo  lastLocation", "latitude=" + lastLocation.getLatitude());
		if(GotaCallManager.getInstance().getSystemRegistState()!=101){
			Log.d("MDSGPSMoreReport", "system not register");
			return;
		}
		GpsInfo gp = new GpsInfo();	
		if(switchState){
			gp.mstatus = 1;
		}else{
			gp.mstatus = 0;
		}
		gp.result = 0;
		gp.mLocationResultOK=true;
		gp.positionresult = 2;
		gp.req_id=id;
		gp.dispatchName = ipaddress;
		gp.localtime = getUTCDateTime(lastLocation.getTime());
		double latitude =lastLocation.getLatitude();
		// The hemisphere goes in a flag and the magnitude in the value. Latitude uses 1 for north
		// and 0 for south, while longitude uses 0 for east and 1 for west. For example, latitude
		// -33.5 gives titudetype 0 and titude "3350000.000".
		gp.titudetype=1;

		if (latitude < 0) {
			gp.titudetype=0;
			latitude = latitude * (-1);
		}
		gp.titude = getThreeNumberAfterPointNumber(latitude);
		double longitude =lastLocation.getLongitude();
		gp.longitudetype=0;
		if (longitude < 0) {
			gp.longitudetype=1;
			longitude = longitude * (-1);
		}
		
		gp.longitude = getThreeNumberAfterPointNumber(longitude);
		// Accuracy is truncated toward zero, so 12.9 m becomes 12.
		gp.radius = (int) lastLocation.getAccuracy();
		
		gp.speed=lastLocation.getSpeed();		
		gp.bearing=lastLocation.getBearing();
		
		Log.d("MDSGPSMoreReport ", " latitude="+latitude+" longitude"+longitude+"  Accuracy"+lastLocation.getAccuracy());
		Log.d("MDSGPSMoreReport ", "gp="+gp);
		GotaCallManager.getInstance().ReportGpsInfo(gp);
	}
	
	/**
	 * Returns true only when LinphoneManager gives a non-zero port that differs from UDPHelper's.
	 * It also stores that port in UDPHelper, so a second call with the same port returns false.
	 */
	public static boolean isGpsServerPortChange() {
		boolean ret =false;
		int oldPort = UDPHelper.getInstance().getServerPort();
		int newPort = LinphoneManager.getInstance().getGpsServerPort();
		Log.d(TAG, "[isGpsServerPortChange]oldPort="+oldPort+",newPort="+newPort);
		if((newPort!=0)&&(newPort!=oldPort)) {
			ret = true;
			UDPHelper.getInstance().setServerPort(newPort);
		}
		return ret;
	}
	/**
	 * Builds a valid GpsInfomation report and queues its bytes on UDPHelper. Near-zero fixes and
	 * repeated fix times are sent through MDSReportGPSInvalidInfoUDP instead.
	 */
	@SuppressLint("LongLogTag")
	public static void MDSReportGPSInfoUDP(final Location lastLocation, String id, int loctype, boolean switchState) {
		Log.d("MDSReportGPSInfoUDP  lastLocation", "latitude=" + lastLocation.getLatitude());
		if(GotaCallManager.getInstance().getSystemRegistState()!=101){
			Log.d("MDSGPSMoreReport", "system not register");
			return;
		}

		GpsInfomation gp = new GpsInfomation();	
		Log.d("MDSReportGPSInfoUDP", "Latitude--"+lastLocation.getLatitude()+"Longitude"+lastLocation.getLongitude());
		// A fix with both coordinates within 0.1 of zero is sent as an invalid report instead.
		if(Math.abs(lastLocation.getLatitude())<0.1 && Math.abs(lastLocation.getLongitude())<0.1){
			MDSReportGPSInvalidInfoUDP(lastLocation, id, loctype, switchState);
			return;
		}
		gp.fromId = id;
		gp.fromUtype = "1";
		gp.loctype = loctype+"";
		gp.RESULT = "0";
		if(switchState){
			gp.MSSTATUS = "1";
		}else{
			gp.MSSTATUS = "0";
		}		
		long locationgp=0;
		if(lastLocation !=null){
			locationgp=lastLocation.getTime();
		}
		Log.d(TAG, "locationgetTime--"+locationgp);
		// Fix time in milliseconds since the epoch, as a decimal string. A non-positive time
		// becomes an empty string.
		if(locationgp >0){
			gp.LOCALTIME = locationgp+"";
		}else{
			gp.LOCALTIME = "";
		}
		Log.d("MDSReportGPSInfoUDP", "LOCALTIME--"+gp.LOCALTIME);
		Log.d("MDSReportGPSInfoUDP", "sLastReportTime--"+sLastReportTime);
			
		// A fix delivered twice with the same time sends an invalid report, and sLastReportTime is
		// left unchanged.
		if(sLastReportTime.equals(gp.LOCALTIME)){
			MDSReportGPSInvalidInfoUDP(lastLocation, id, loctype, switchState);
			return;
		}
		sLastReportTime = gp.LOCALTIME;
		
		// Unlike the GpsInfo path, the coordinates here keep their sign and the type flags are
		// fixed. Latitude -33.5 becomes "-3350000.000" with LATTITUDETYPE "1".
		gp.LATTITUDETYPE = "1";

		gp.LATTITUDE = getThreeNumberAfterPointNumber(lastLocation.getLatitude());
		gp.LONGITUDETYPE = "0";
		gp.LONGITUDE = getThreeNumberAfterPointNumber(lastLocation.getLongitude());
		DecimalFormat mDecimalFormattter = new DecimalFormat(".00");
		// Speed from Location is in m/s, and this reports it in km/h, so 10 m/s gives "36.00". The
		// ".00" pattern drops the leading zero, so 0.1 m/s gives ".36".
		gp.VELOCITY =  mDecimalFormattter.format((lastLocation.getSpeed()*3.6));
		// Bearing is truncated to whole degrees, so 359.7 gives "359". A negative value would be
		// sent as 0.
		int temp = (int) lastLocation.getBearing();
		gp.DIRECTION =(temp<0?0:temp)+"";
		gp.RADIUS = (int) lastLocation.getAccuracy()+"";
		gp.AREACODE = "0";
		gp.STATUS ="0";
		
		// The port check runs first so UDPHelper already holds the new port when the thread
		// starts. When the port has changed, isUdpStart is not evaluated and the thread is
		// restarted even if it is running.
		if(isGpsServerPortChange() || !UDPHelper.getInstance().isUdpStart())
		 UDPHelper.getInstance().startUDP();
		UDPHelper.getInstance().sendGps(gp.toBytes());
	}
	
	/**
	 * Sends a UDP report with RESULT "3" and no position, using toBytesNoGps. It does not check
	 * for a port change, so it uses whatever port UDPHelper already holds.
	 */
	@SuppressLint("LongLogTag")
	public static void MDSReportGPSInvalidInfoUDP(final Location lastLocation, String id, int loctype, boolean switchState) {
		Log.d("MDSReportGPSInvalidInfoUDP  lastLocation", "latitude=" + lastLocation.getLatitude());
		if(GotaCallManager.getInstance().getSystemRegistState()!=101){
			Log.d("MDSGPSMoreReport", "system not register");
			return;
		}
		GpsInfomation gp = new GpsInfomation();
		gp.fromId = id;
		gp.fromUtype = "1";
		gp.loctype = loctype+"";
		gp.RESULT = "3";
		if(switchState){
			gp.MSSTATUS = "1";
		}else{
			gp.MSSTATUS = "0";
		}

		if( !UDPHelper.getInstance().isUdpStart())
			 UDPHelper.getInstance().startUDP();
		UDPHelper.getInstance().sendGps(gp.toBytesNoGps());
	}	
	
	/**
	 * Reports a failed fix through GotaCallManager with positionresult 1 and mLocationResultOK
	 * false. It needs no Location.
	 */
	@SuppressLint("LongLogTag")
	public static void MDSReportGPSInvalidInfo(String id, boolean switchState, String ipaddress){
		Log.d("MDSReportGPSInvalidInfo  lastLocation", "gpsSwitch=" + switchState);
		if(GotaCallManager.getInstance().getSystemRegistState()!=101){
			Log.d("MDSGPSMoreReport", "system not register");
			return;
		}		
		GpsInfo gp = new GpsInfo();	
		gp.result = 0;
		if(switchState){
			gp.mstatus = 1;
		}else{
			gp.mstatus = 0;
		}
		gp.mLocationResultOK=false;
		gp.positionresult = 1;
		gp.req_id=id;
		gp.dispatchName = ipaddress;
		GotaCallManager.getInstance().ReportGpsInfo(gp);		
	}	
   //乘以10的5次幂，保留小数点后的三位
    private static String getThreeNumberAfterPointNumber(double n) {
            // Formats with "###.000", so 116.397128 gives "11639712.800", and 0.0 gives ".000"
            // with no integer digit.
            String num = String.valueOf(n);
    		n = n * 100000;
    		DecimalFormat df = new DecimalFormat("###.000");
    		return df.format(n);
    }
    
	/**
	 * Shifts the epoch time back by the zone's raw offset, then formats in the default zone so the
	 * output shows UTC clock time. getRawOffset excludes daylight saving, so only the standard
	 * offset is removed. In a +8h zone, 28800000 ms are subtracted.
	 */
	private static String getUTCDateTime(long location) {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset();
        SimpleDateFormat simepleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String DateTime = simepleDateFormat.format(new Date(location - offset));
        return DateTime;// 产生的UTC时间
    }
	
}
