/*
 * Handler that connects call-manager GPS events to the GPS reporting service. Unless
 * MDSApplication.isForEchat is set, the constructor starts and binds the report service and
 * registers this handler with GotaCallManager for codes 307 and 309. For a 307 message, the
 * GpsRequest's time and interval strings are converted to milliseconds and used to start reporting
 * on the service binder, or reporting is cancelled. A 309 message goes to the UI handler. The
 * setter and report methods other than reStartSettingReport forward to the binder once
 * onServiceConnected has stored it, and destroy unbinds, unregisters and stops the service.
 */
package com.valtanor.gps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.GpsRequest;
import com.valtanor.common.MyLocationInfo;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.system.RegistrantList;
import com.valtanor.ui.MDSApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MDSGPSManager extends Handler
{
	private static final String TAG = "MDSGPSManager";
	/**
	 * Set in onServiceConnected, which arrives asynchronously after bindService, so it is null for
	 * a while after construction and again after unbindReportGpsServce; every forwarding method
	 * checks it and otherwise only logs.
	 */
	private MDSGPSMoreReportServce.GPSReportBinder mBinder = null;
	private Handler mUiHandler;
	private Context mContext;
    private static MDSGPSManager s_Me   = null;
    private RegistrantList mGpsRegistrant = new RegistrantList();
	
	
	public MDSGPSManager(Context c, Handler h){	
		mContext = c;
		mUiHandler = h;
		if (!MDSApplication.isForEchat) {
             InitbindReportGpsServce();
             registerGpsRequest();
        }
        // Set even when isForEchat skips the service and listeners, and a later instance replaces
        // an earlier one.
        s_Me = this;
	}
	
	@Override
	public void handleMessage(Message msg) {		
		// Both handled codes expect an AsyncResult in obj.
		AsyncResult ar =(AsyncResult) msg.obj;
		switch(msg.what)
		{
		case 307: // system GPS location request
		    GpsRequest gp = (GpsRequest)ar.result;
		    Log.d(TAG, "gp.startTime=" + gp.startTime);
		    Log.d(TAG, "gp.stopTime=" + gp.stopTime);
		    Log.d(TAG, "gp.interval=" + gp.interval);
		    Log.d(TAG, "gp.timeZone=" + gp.timeZone);
		    Log.d(TAG, "gp.iscancel=" + gp.iscancel);
		    Log.d(TAG, "gp.req_id=" + gp.req_id);
		    // The conversions return 0 for malformed strings, and that 0 is passed to the service
		    // unchanged.
		    if (!gp.iscancel) {
                String zone = gp.timeZone;
                long startTime = StringTime2long(gp.startTime, zone);
                long stopTime = StringTime2long(gp.stopTime, zone);
                long intervalTime = StringIntervalTime2long(gp.interval);
                String serverName = gp.dispatchName;
                startSystemReport(intervalTime, startTime, stopTime, gp.req_id, serverName);
            } else {
                cancelSystemReport();
            }
			break;
	    case 309: // area resource response, forwarded to the UI
            if (mUiHandler != null) {
                // The same what and obj are passed on, so the UI handler receives the original
                // AsyncResult.
                sendMsgToUI(msg.what, msg.obj);
            }
            break;
		default: 
			break;
		}
	}
	
    private void sendMsgToUI(int msgId, Object obj) {
        // Obtaining the message from the UI handler makes that handler its target, so it is
        // handled on the UI handler's thread.
        Message msg = mUiHandler.obtainMessage();
        msg.obj = obj;
        msg.what = msgId;
        mUiHandler.sendMessage(msg);
    }

    public void registerGPSRequest(Handler h) {
        mGpsRegistrant.addUnique(h, 0, null);
    }

    public void unregisterGPSRequest(Handler h) {
        mGpsRegistrant.remove(h);
    }

    /**
     * Unbinding alone would leave the service running because it was also started with
     * startService, so stopService follows.
     */
    public void destroy() {
    	unbindReportGpsServce();
        unregisterGpsRequest();
        Intent itent = new Intent(mContext, MDSGPSMoreReportServce.class);
        mContext.stopService(itent);
    }
    
	/**
	 * @return the GPS manager instance, or null if none was created yet
	 */
	public static MDSGPSManager getInstance() {
		if(s_Me == null){
		}
		// Returns the most recently constructed manager, or null before any exists.
		return s_Me;
	}
    
public void  InitbindReportGpsServce(){	
	    Log.d(TAG,">>>>>bindReportGpsServce");
		Intent itent = new Intent();  
	    itent.setAction("com.valtanor.ui.gps.gps_report_servce");
	    itent.setPackage(mContext.getPackageName());
	    // Starting the service before binding keeps it alive after unbinding until stopService is
	    // called in destroy.
	    mContext.startService(itent);	    
	    mContext.bindService(itent,conn,Context.BIND_AUTO_CREATE);
	}	


public void  unbindReportGpsServce(){	
    Log.d(TAG,"bindReportGpsServce>>>>>");
	// Unbinding happens only while a binder is held, so if the service never connected, no unbind
	// is attempted.
	if(mBinder != null){
	     MDSSystem.getInstance().getContext().unbindService(conn);
	     mBinder = null;
    }     
}	

private ServiceConnection conn = new ServiceConnection(){

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(TAG,"onServiceConnected");
		// The cast assumes the bound service returns its GPSReportBinder within the same process.
		mBinder = (MDSGPSMoreReportServce.GPSReportBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d(TAG,"onServiceDisconnected");
	}
	
};

public void setSettingSwitchGpsReport(boolean switchGpsReport){
	Log.d(TAG,"setSettingSwitchGpsReport");
	 if(mBinder != null){
		 mBinder.setSettingSwitchGpsReport(switchGpsReport);
		 
	 }	
	 else 
	 	     Log.d(TAG,"mBinder== null");
}

public void setSettingIntervalTime(long settingIntervalTime){
	Log.d(TAG,"setSettingIntervalTime");
	 if(mBinder != null){
		 mBinder.setSettingIntervalTime(settingIntervalTime);
	 }	
	 else 
	 	     Log.d(TAG,"mBinder== null");
}

public void setIMSINumber(String IMSI){
	 if(mBinder != null){
		 mBinder.setIMSINumber(IMSI);
	 }	
	 else 
	 	     Log.d(TAG,"mBinder== null");
}

public void setServerIP(String IP){
	 if(mBinder != null){
		 mBinder.setServerIP(IP);
			
	 }	
	 else 
	 	     Log.d(TAG,"mBinder== null");
}

public void cancelSystemReport(){
	Log.d(TAG,"cancelSystemReport");
	 if(mBinder != null){
		 mBinder.cancelSystemReport();
	 }	
	 else 
	 	     Log.d(TAG,"mBinder== null");
}

public void startSystemReport(long intervaltime,long startTime,long stopTime, String sysId, String dispatchName){
	Log.d(TAG,"startSystemReport");
	 if(mBinder != null){
		 mBinder.startSystemReport(intervaltime, startTime, stopTime, sysId, dispatchName);
	 }	
	 else 
	 	     Log.d(TAG,"mBinder== null");
}

public void reStartSystemReport(long intervaltime,long isOpen){
	Log.d(TAG,"reStartSystemReport");
	 if(mBinder != null){
		 mBinder.reStartSystemReport(intervaltime,isOpen);
	 }	
	 else 
	 	     Log.d(TAG,"mBinder == null");
}

public void reStartSettingReport(long intervaltime,long isOpen){
	Log.d(TAG,"reStartSettingReport");
	 if(mBinder == null){
	 	     Log.d(TAG,"mBinder == null");
	 }
}

	public void RemoveUpdateGPSInfo() {
		Log.d(TAG,"RemoveUpdateGPSInfo");
		if (mBinder != null) {
			mBinder.RemoveUpdateGPSInfo();
		} else {
			Log.d(TAG, "mBinder== null");
		}
	}
	    private void registerGpsRequest() {
	        // Registering makes GotaCallManager deliver both codes to handleMessage;
	        // unregisterGpsRequest removes both again.
	        GotaCallManager.getInstance().registerGotaCallListener(this, 307, null);
	        GotaCallManager.getInstance().registerGotaCallListener(this, 309, null);
	    }
	    
	    private void unregisterGpsRequest() {
	        GotaCallManager.getInstance().unregisterGotaCallListener(this, 307);
	        GotaCallManager.getInstance().unregisterGotaCallListener(this, 309);
	    }

        /**
         * Expects a 14-character yyyyMMddHHmmss string and a zone made of a sign followed by two
         * hour digits. The string is parsed in the device zone, then shifted by the device raw
         * offset (ignoring daylight saving) minus the request offset. On a UTC+8 device a "+08"
         * zone shifts by 0; on a UTC device it shifts by minus 8 hours. Hours above 12 or another
         * sign leave only the device offset. A wrong length or a parse failure returns 0, and a
         * zone shorter than three characters or with non-digits throws.
         */
        private long StringTime2long(String time, String timeZone) {
            long retTime = 0;
            
            if (time.length() == 14) {         
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                char zoneType = timeZone.charAt(0);
                int zone = Integer.valueOf(timeZone.substring(1, 3));
                TimeZone tz = TimeZone.getDefault();
                int ZoneRowOffTime = tz.getRawOffset();
                if (zone <= 12) {
                    if (zoneType == '+') {
                        ZoneRowOffTime -= zone * 60 * 60 * 1000;
                    } else if (zoneType == '-') {
                        ZoneRowOffTime += zone * 60 * 60 * 1000;
                    }
                } else {
                    Log.d(TAG, "time zone error");
                }              
            
                try {
                    Date date = sdf.parse(time);
                    Log.d(TAG, "time exchangeZone=" + ZoneRowOffTime);
                    retTime = date.getTime()+ZoneRowOffTime;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "time string error");
            }
            
            return retTime;
        }
        
        /**
         * Expects HHMMSS: "001030" gives (0 + 600 + 30) * 1000 = 630000 ms. Minutes or seconds of
         * 60 or more, or any length other than 6, return 0, and non-digit parts throw
         * NumberFormatException.
         */
        private long StringIntervalTime2long(String interval) {
            long retTime = 0;
            
            if (interval.length() == 6) {
                int hh = Integer.valueOf(interval.substring(0, 2));
                int mm = Integer.valueOf(interval.substring(2, 4));
                int ss = Integer.valueOf(interval.substring(4, 6));
                if (mm < 60 && ss < 60) {
                    retTime = (hh * 60 * 60 + mm * 60 + ss) * 1000;
                } else {
                    Log.d(TAG, "interval time string error");
                }
            } else {
                Log.d(TAG, "interval time string error");
            }
            
            return retTime;
        }
	public void requestAreaResource(MyLocationInfo info) {
		GotaCallManager.getInstance().requestAreaResources(info);
	}
}
