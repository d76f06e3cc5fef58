/*
 * Keeps a lazily created singleton that obtains the Bluetooth headset profile proxy. When a
 * headset already has SCO audio connected, it routes audio over SCO and solos the music stream.
 * openProfileProxy must be called first: the proxy arrives only later, in mProfileListener, and
 * until then both connection queries return false. openProfileProxy, the two queries and the
 * connect callback return early when AudioModule.sOpen is false. Closing and disconnecting still
 * release held SCO audio first. mScoAudioHeld records that SCO and the stream solo were turned on,
 * so releaseScoAudio undoes them only once.
 */
package com.valtanor.ui.traffic;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.util.Log;

import com.valtanor.ui.MDSApplication;

import java.util.List;

import org.linphone.AudioModule;

/**
 * 
 * 功   能：蓝牙辅助类
 */
public class BluetoothHelper {
    private static final String TAG = "BluetoothHelper";
    private static BluetoothHelper sMe = null;
    private static boolean        isBluetoothOn = AudioModule.sOpen;

    private BluetoothHeadset      mBluetoothHeadset = null;
    private BluetoothAdapter      mBluetoothAdapter = null;
    private BluetoothDevice       mBluetoothDevice = null;
    /**
     * Stays true from the SCO setup in onServiceConnected until releaseScoAudio. It stops the
     * stream from being soloed twice and stops audio changes that were never made from being
     * undone.
     */
    private boolean               mScoAudioHeld = false;
    
    private BluetoothHelper() {
    	
    	mBluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
    }
    
    public static BluetoothHelper getInstance()
    {
    	if (sMe == null)
    	{
    		sMe = new BluetoothHelper();
    	}
    	return sMe;
    }
    
    /**
     * 
     *<p>功   能：获取音频模式切换所需要的蓝牙代理
     *</p> 
     */
    public void openProfileProxy()
    {
    	
    	if(!AudioModule.sOpen)
    	{
    		return;
    	}
    	log("setAudioDevice openProfileProxy");
    	if (null != mBluetoothAdapter)
    	{
    		// This call only starts the request; the proxy is delivered in
    		// mProfileListener.onServiceConnected.
    		mBluetoothAdapter.getProfileProxy(MDSApplication.getInstance(), mProfileListener, BluetoothProfile.HEADSET);
    	}
    	else
    	{

    		log("setAudioDevice openProfileProxy bluetooth adapter is null");
    		log("bluetooth adapter is null. have you enabled bluetooth or device supports bluetooth?");
    	}
    }
    
    /**
     * 
     *<p>功   能：关闭代理引用，释放资源
     *</p> 
     */
    public void closeProfileProxy()
    {
    	// SCO is released before the sOpen check, so held audio is restored even if the module was
    	// turned off after it was set up.
    	releaseScoAudio();
    	if(!AudioModule.sOpen)
    	{
    		return;
    	}
    	
    	if (null != mBluetoothAdapter)
    	{
    		mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
    	}
    	else
    	{
    		log("bluetooth adapter is null. have you enabled bluetooth or device supports bluetooth?");
    	}
    }
    
    /**
     * 
     *<p>功   能：检查是否有已连接SCO音频的蓝牙耳机
     *</p> 
     *<p>返   回：boolean</p>
     */
    public boolean isAudioConnected()
    {
    	
    	boolean bRet = false;
    	if(!AudioModule.sOpen)
    	{
    		return bRet;
    	}

        if (null != mBluetoothHeadset)
        {
        	List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();

        	if (null != devices)
        	{
        		log("bluetooth ListSize = " + devices.size());
        	}
        
        	// The loop stops at the first device whose SCO audio is connected, so the result is
        	// true if any connected headset has audio.
        	for (BluetoothDevice device: devices)
        	{
        		bRet = mBluetoothHeadset.isAudioConnected(device);
        		if (bRet)
        		{
        			break;
        		}
        	}
        }
        else
        {
        	log("isAudioConnected: bluetooth headset is null.");
        }
        
        return bRet;
        
    }
    
    public boolean isDeviceConnected()
    {
    	boolean bRet = false;
    	
    	if(!AudioModule.sOpen)
    	{
    		return bRet;
    	}

    	if (null != mBluetoothHeadset)
    	{
    		List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();

    		log(" BluetoothHelper isDeviceConnected size = " + devices.size());
    		for(BluetoothDevice device : devices)
    		{
    			int state = mBluetoothHeadset.getConnectionState(device);

    			log(" BluetoothHelper isDeviceConnected state = " + state);
    			// Uses the same any-device rule as isAudioConnected, but checks the profile
    			// connection state instead of the SCO audio link.
    			bRet = (state == BluetoothHeadset.STATE_CONNECTED);
    			if (bRet)
    			{
    				break;
    			}
    		}
    	}
    	else
    	{
    		log(" BluetoothHelper isDeviceConnected  else null");
    		log("isDeviceConnected: bluetooth headset is null.");
    	}
    	
    	return bRet;
    }
    
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
         public void onServiceConnected(int profile, BluetoothProfile proxy) {
         	if(!AudioModule.sOpen)
         	{
         		return;
         	}
         	Log.d(TAG, "profile "+profile);
         	log("setAudioDevice onServiceConnected profile =" + profile);
        	if (profile == BluetoothProfile.HEADSET) {
        		// The proxy is stored before isAudioConnected runs, because that method reads
        		// mBluetoothHeadset.
        		mBluetoothHeadset = (BluetoothHeadset) proxy;
        		if(isAudioConnected())
        		{
        			AudioManager am = (AudioManager)MDSApplication.getContext().getSystemService(Service.AUDIO_SERVICE);
                    // Enables SCO routing and starts the SCO link so audio goes through the
                    // headset; the mode is then set back to MODE_NORMAL.
                    am.setBluetoothScoOn(true);
                    am.startBluetoothSco();
                    boolean isA2dpOn = am.isBluetoothA2dpOn();
                    if(!isA2dpOn)
                    {
                    }
                    log("isBluetoothScoOn  " + am.isBluetoothScoOn());
                    log("isBluetoothA2dpOn  " + am.isBluetoothA2dpOn());
                    // STREAM_MUSIC is soloed only once per hold. releaseScoAudio clears it with a
                    // matching false call.
                    if (!mScoAudioHeld) {
                        am.setStreamSolo(AudioManager.STREAM_MUSIC, true);
                        mScoAudioHeld = true;
                    }
                    am.setMode(AudioManager.MODE_NORMAL);
        		}
        	}
        	
		}
         public void onServiceDisconnected(int profile) {
        	 Log.d(TAG, " setAudioDevice onServiceDisconnected");
        	 // Released before the sOpen check for the same reason as in closeProfileProxy.
        	 releaseScoAudio();
        	  if(!AudioModule.sOpen)
        	  {
        		  return;
        	  }
              if (profile == BluetoothProfile.HEADSET) {
            	  // With the proxy cleared, both connection queries return false until
            	  // openProfileProxy connects again.
            	  mBluetoothHeadset = null;
              }
         }
     };	
     
     private void releaseScoAudio()
     {
    	 if (!mScoAudioHeld)
    	 {
    		 return;
    	 }
    	 // The flag is cleared first, so closeProfileProxy followed by onServiceDisconnected
    	 // undoes the audio state only once.
    	 mScoAudioHeld = false;
    	 AudioManager am = (AudioManager)MDSApplication.getContext().getSystemService(Service.AUDIO_SERVICE);
    	 am.setStreamSolo(AudioManager.STREAM_MUSIC, false);
    	 am.stopBluetoothSco();
    	 am.setBluetoothScoOn(false);
     }
     
     private void log(String msg)
     {
    	 Log.d(this.getClass().getName(), msg);
     }

}
