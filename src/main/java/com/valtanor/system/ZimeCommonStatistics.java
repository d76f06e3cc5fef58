/*
 * Runs a background thread that turns video statistics into a text summary once a second and
 * publishes it in sDownlinkStat. startStatistics and stopStatistics share the static mStopped flag
 * and the thread reference. The running loop reads the static counters of ZIMEFramerateCtrl and
 * builds either send-side or receive-side text; a second runnable builds a fuller summary from the
 * QoS structures it fills through MDSSystem.
 */
package com.valtanor.system;

import android.util.Log;

import zime.media.ZIMEFramerateCtrl;
import zime.media.ZIMEVideoClientJNI.T_ZIMEVideoDownlinkStat;
import zime.media.ZIMEVideoClientJNI.T_ZIMEVideoUplinkStat;

public class ZimeCommonStatistics {
	
	private static boolean mStopped = false;
	private static Thread mGetZimeThread = null;
	private static T_ZIMEVideoUplinkStat mUplinkStat = null;
	private static T_ZIMEVideoDownlinkStat mDownlinkStat = null;
	/**
	 * Holds the latest summary text; it stays at its last value after the loop stops.
	 */
	public static String sDownlinkStat = "";
	
	
	/**
	 * Returns the structure that mGetZimeRunnalbe_origin fills; it is null until that loop
	 * allocates it and again once that loop exits.
	 */
	public static T_ZIMEVideoUplinkStat getVideoUplinkStat() {
		return mUplinkStat;
	}


	public static T_ZIMEVideoDownlinkStat getDownlinkStat() {
		return mDownlinkStat;
	}

	private static Runnable mGetZimeRunnalbe_origin = new Runnable() {

		@Override
		public void run() {
			// The stat structures are allocated once per run, and getVideoQosStat fills them in
			// place on each pass.
			mUplinkStat = new T_ZIMEVideoUplinkStat(0, 0, 0, 0, 0, 0, 0, 0, -1,
					-1, -1, -1, -1, -1, -1);
			mDownlinkStat = new T_ZIMEVideoDownlinkStat(0, 0, 0, 0, 0, 0, 0, 0,
					-1, -1, -1, -1, -1, -1, -1);

			while (!mStopped) {
				
				String res = "720P";
				// Width picks the label: 1920 gives 1080P, 1280 gives 720P, 640 gives VGA, 320
				// gives QVGA, and any other width keeps the 720P default.
				if( ZIMEFramerateCtrl.s_CurrentResWidth == 1920 ) {
					res = "1080P";
				}
				else if( ZIMEFramerateCtrl.s_CurrentResWidth == 1280 ) {
					res = "720P";
				}
				else if( ZIMEFramerateCtrl.s_CurrentResWidth == 640 ) {
					res = "VGA";
				}
				else if( ZIMEFramerateCtrl.s_CurrentResWidth == 320 ) {
					res = "QVGA";
				}
				Log.d("ZimeCommonStatistics","--ZIMEFramerateCtrl.s_CurrentResWidth:"+ZIMEFramerateCtrl.s_CurrentResWidth+
						                     "--Resolution:"+res);
				try {
					MDSSystem.getInstance().getVideoQosStat(mUplinkStat,
							mDownlinkStat);
					
					String videoInfo = "Video \nFPS C/S/R/D:" + mUplinkStat.iRealCapFrameRate
							+ "/" + ZIMEFramerateCtrl.s_u8RealFramerateAfterSkip+"/"
							+ mDownlinkStat.iRecvFrameRate
							+ "/"
							+ mDownlinkStat.iDisplayFrameRate
							+ "\nRes S/R:" + mUplinkStat.iWidth
							+ "/" + mDownlinkStat.iWidth
							+ "\nTrigger S/R:" + mUplinkStat.iResSwitchTrigger
							+ "/" + mDownlinkStat.iResSwitchTrigger
							+ "\nTotal kbps S/R:" 
							+ mUplinkStat.iCurBitrate
							+ "/"
							+ mDownlinkStat.iCurBitrate
							+"\nEncode kbps S:"
							+ mUplinkStat.iExpectedESBitRate
							+"\nES kbps S/R:"
							+ mUplinkStat.iRealESBitRate_Cur
							+ "/"
							+ mDownlinkStat.iESBitRate_Cur
							+"\nRed kbps S/R:"
							+ mUplinkStat.iRedundantBitRate_Cur
							+ "/"
							+ mDownlinkStat.iRedundantBitRate_Cur
							+"\nNetwork Lost:"
							+ mDownlinkStat.iCurFractionLost+"%" 
							+"\nReal Lost:" 
							+ mDownlinkStat.iRealPktLostRate+"%"
							+ "\nResolution: " + res + "\n";
					Log.d("ZimeCommonStatistics", videoInfo);
					sDownlinkStat = videoInfo;
					// The one-second sleep sets the refresh rate and also delays stopping by up to
					// a second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			
			// Clearing both structures after the loop makes the getters return null once polling
			// ends.
			mUplinkStat = null;
			mDownlinkStat = null;
		}
	};
	
	
	private static Runnable mGetZimeRunnalbe = new Runnable() {
		
		@Override
		public void run() {
			
			while (!mStopped) {
				
				String res = "720P";
				if( ZIMEFramerateCtrl.s_CurrentResWidth == 1920 ) {
					res = "1080P";
				}
				else if( ZIMEFramerateCtrl.s_CurrentResWidth == 1280 ) {
					res = "720P";
				}
				else if( ZIMEFramerateCtrl.s_CurrentResWidth == 640 ) {
					res = "VGA";
				}
				else if( ZIMEFramerateCtrl.s_CurrentResWidth == 320 ) {
					res = "QVGA";
				}
				try {
					String videoInfo = "Video \n";
					// An s_sendrecv of 1 builds send-side text and 2 builds receive-side text; any
					// other value publishes just the header "Video \n".
					if( ZIMEFramerateCtrl.s_sendrecv == 1 ) {
					  ZIMEFramerateCtrl.s_sendBytes = Math.round(ZIMEFramerateCtrl.s_sendBytes * 10.0f) / 10;
					  videoInfo =  "Video \nFPS Expect/Real:" + ZIMEFramerateCtrl.s_u8ExpectFramerate + "/"+ZIMEFramerateCtrl.s_u8RealFramerateAfterSkip+
							  "\nSendData kbps :" + ZIMEFramerateCtrl.s_sendBytes + "\nTcpBuffer :" + ZIMEFramerateCtrl.s_TcpBufferIndex+ "/" 
							  + "27" + "\nResolution: " + res + "\n";
					}
					else if( ZIMEFramerateCtrl.s_sendrecv == 2 ) {
						ZIMEFramerateCtrl.s_recvBytes = Math.round(ZIMEFramerateCtrl.s_recvBytes * 10.0f) / 10;
					  videoInfo =  "Video \nFPS :" + ZIMEFramerateCtrl.s_u8RealFramerateRecv +
							        "\nRecvData kbps :" + ZIMEFramerateCtrl.s_recvBytes + "\nResolution: " + res + "\n";
					}
					sDownlinkStat = videoInfo;
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	};
	
	public static void startStatistics() {
		mStopped = false;
		// A thread can run only once, so a dead one is replaced with a new Thread.
		if (mGetZimeThread == null || !mGetZimeThread.isAlive()) {
			mGetZimeThread = new Thread(mGetZimeRunnalbe);
		}

		// If stop and then start are called within the same second, the old thread is still alive;
		// because mStopped has been cleared again, that same thread simply keeps running and no
		// second thread is started.
		if (!mGetZimeThread.isAlive()) 
			mGetZimeThread.start();
	}

	public static void stopStatistics() {
		// Only sets the flag; the thread exits after its current sleep and is not joined.
		mStopped = true;
	}
}
