/*
 * Tracks device tilt through an OrientationEventListener and turns the latest raw angle into
 * rotation values for a video call: a local rotation, a rotation for the remote side, and a
 * display rotation kept in the static mOrientation. The listener callback only stores the raw
 * angle in mCurrentOrientation, and every getter reads that value later, so
 * startListenOrientation(true) must run before results follow the device. Camera facing is passed
 * as an ordinal of the VideoCamera enum, and device-model checks add fixed offsets.
 */
package com.valtanor.ui.traffic;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;

import com.valtanor.common.DeviceInfo;
import com.valtanor.common.GotaCallSetting;

public final class OrientationListener{ 
	private static final String TAG = "OrientationListener";
	private Context mContext = null;
	private SensorManager mSensorManager;
	private Sensor mOrientationSensor;
	private OrientationEventListener orientationEventListener;
	
	private final static int CREAT_CALL_DELAY_SET_ORIENTATION = 1500;
	/**
	 * Starts at -1, the value of ORIENTATION_UNKNOWN, so the unknown-angle branches apply until
	 * the first callback.
	 */
	private int mCurrentOrientation = -1;
	private int preOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * Static, so it is shared by all instances; only calculateTargetOrientationForDisplay writes
	 * it.
	 */
	public static int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private static Camera.CameraInfo infoBack;
	private static Camera.CameraInfo infoFront;
	

	public OrientationListener(Context context) {
		mContext = context;
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	    mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	    infoBack = new Camera.CameraInfo(); 
	    try{
	    	// If the query throws, the field is set to null instead of failing the constructor.
	    	Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, infoBack); // 后置摄像头  
	    }catch(Exception e){
	    	Log.e(TAG, "  can't get CAMERA_FACING_BACK info");
	    	infoBack = null;
	    }
	    infoFront = new Camera.CameraInfo(); 
	    try{
	    	Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, infoFront); // 前置摄像头 
	    }catch(Exception e){
	    	Log.e(TAG, "  can't get CAMERA_FACING_FRONT info");
	    	infoFront = null;
	    }
	    
	    // The rate 3 matches SensorManager.SENSOR_DELAY_NORMAL.
	    orientationEventListener = new OrientationEventListener(mContext, 3) {
				
				@Override
				public void onOrientationChanged(int orientation) {
					mCurrentOrientation = orientation; 
				}
		};
	}
	
	public void startListenOrientation(boolean start) {
    	if(!start){
    		orientationEventListener.disable();
    	}else{
    		orientationEventListener.enable();
    	}
    }

	
	/**
	 * Recomputes the shared display rotation for the given camera and returns it.
	 */
	public int synOrientAfterSwitchCamera (int cameraFacing) {
		calculateTargetOrientationForDisplay(cameraFacing);
		return mOrientation;
    }
	
	public int getRemoteRotation(int cameraFacing) {
        int ret = 0;
        if (mCurrentOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            // With no known angle, this returns the last display rotation, which is 0 unless
            // synOrientAfterSwitchCamera has run.
            ret = mOrientation;
        } else {
            int sSensorOrientation = resortScreenOrientation();
            // Example: a raw angle of 100 snaps to 90, giving a remote rotation of 180.
            ret = (sSensorOrientation + 90) % 360;
            if (DeviceInfo.isGH65XDevices() && cameraFacing ==  GotaCallSetting.VideoCamera.VIDEO_CAMERA_BACK.ordinal()
                    ){
                ret = (ret+180)%360;
            }
            if (DeviceInfo.isT100Device() && cameraFacing ==  GotaCallSetting.VideoCamera.VIDEO_CAMERA_BACK.ordinal()
                    ){
                ret = (ret+270)%360;
            }
            // For the front camera, this branch rebuilds the value from the snapped angle, so
            // snapped 0 gives 270 and 180 gives 90. Snapped 90 or 270 keeps the +90 result.
            if (cameraFacing ==  GotaCallSetting.VideoCamera.VIDEO_CAMERA_FRONT.ordinal()) {
                if (sSensorOrientation == 0 || sSensorOrientation == 180) {
                    ret = (sSensorOrientation + 270) % 360;
                }
                
                if(DeviceInfo.isGH820Devices()){
                    ret = (ret+270)%360;
                }
                if(DeviceInfo.isGH900Devices()){
                    ret = (ret+180)%360;
                }
            }
        }
        return ret;
    }
	

    // local rotation derived from the current screen orientation
    public int getLocalRotation() 
    {
        return resortScreenOrientation();
    }

	// snaps the raw orientation angle to 0, 90, 180 or 270
	private int resortScreenOrientation() {
		// The default of 270 also covers values outside 0 to 360, such as -1 for an unknown angle.
		// Example: 320 gives 0, 46 gives 90, and 300 gives 270.
		int sSensorOrientation = 270;
        if ((mCurrentOrientation <= 45 && mCurrentOrientation >= 0) || ((mCurrentOrientation <= 360) && (mCurrentOrientation > 315))) {
        	sSensorOrientation = 0;
        } else if (mCurrentOrientation <= 135 && mCurrentOrientation > 45) {
            sSensorOrientation = 90;
        } else if (mCurrentOrientation <= 225 && mCurrentOrientation > 135) {
            sSensorOrientation = 180;
        } else if (mCurrentOrientation <= 315 && mCurrentOrientation > 225) {
            sSensorOrientation = 270;
        }
		return sSensorOrientation;
	}
	
	/**
	 * Later checks override earlier ones. An unknown angle replaces the front-camera result, UVC
	 * forces 0, and T100 with the back camera forces 90.
	 */
	private  synchronized void calculateTargetOrientationForDisplay(int cameraFacing) {
        // Camera direction.
		mOrientation = 0;
		if (cameraFacing ==  GotaCallSetting.VideoCamera.VIDEO_CAMERA_FRONT.ordinal()
		        ) { //for front camera
			int sOrient = resortScreenOrientation();
			if (sOrient == 0 || sOrient == 180) {
			    // Example: a front camera at snapped 0 on a GH820 device gives 180 + 90 = 270.
			    mOrientation = 180;
			}
			
			if(DeviceInfo.isGH820Devices()){
			    mOrientation = (mOrientation+90)%360;
			}
			if(DeviceInfo.isGH900Devices()){
			    mOrientation = (mOrientation+180)%360;
			}
		}
		
        if(mCurrentOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			Log.d(TAG, "synori123 shuiping ");
			if (DeviceInfo.isGH65XDevices()) {
				mOrientation = 270;
			} else {
				mOrientation = 0;
			}
		}
        
        if(cameraFacing == GotaCallSetting.VideoCamera.VIDEO_CAMERA_UVC.ordinal()) {
            mOrientation = 0;
        }
        Log.d(TAG, "sxjxxx  device " + Build.MODEL);
        
        if(DeviceInfo.isT100Device() && cameraFacing == GotaCallSetting.VideoCamera.VIDEO_CAMERA_BACK.ordinal()){
            mOrientation = 90;
        }
	    
	}
	    
}
