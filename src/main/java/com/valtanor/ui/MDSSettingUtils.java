/*
 * Connects the app's default SharedPreferences to the runtime call, video, watermark, GPS and
 * server components. Save methods read one or more preference keys, map the stored string codes to
 * GotaCallSetting enums or numbers, and pass the result to MDSSystem, GotaCallManager,
 * MDSGPSManager or the Linphone core. initSettingParam runs the whole sequence at startup;
 * firsttimeInit, cleared at the end of saveVideoParam, decides whether a later resolution change
 * also rewrites the stored bitrate string. Resolution codes are read with one mapping for GH650
 * devices and another for other devices. The bitrate string is checked by parseFrameRates or
 * parseGH650FrameRates, which write back FrameTempDate and broadcast it when the input is
 * rejected.
 */
package com.valtanor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.DeviceInfo;
import com.valtanor.common.GotaCallSetting;
import com.valtanor.common.PubFunction;
import com.valtanor.common.UserInfo;
import com.valtanor.gps.MDSGPSManager;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.util.StringTokenizer;

import org.linphone.LinphoneManager;

public class MDSSettingUtils {
	public static final String TAG = "MDSStingUtils";
	/**
	 * Static, so every instance shares it. setDispatcherID sets it to true, and nothing in this
	 * class sets it back to false.
	 */
	public static boolean ischangeDispatcher = false;
	/**
	 * Holds the GotaCallSetting singleton; getsetting() reassigns it after each save step.
	 */
	private GotaCallSetting mGotaCallSetting = null;
	/**
	 * Assigned once in the constructor; every setting this class handles is read from and written
	 * to these preferences rather than kept in fields.
	 */
	private SharedPreferences mSharedPreferences = null;
	/**
	 * The server-address and saveUserInfo methods read this with a null default and push nothing
	 * when it is absent, while getIMSINumber falls back to DEFAULT_IMSI.
	 */
	public static final String IMSI_KEY = "key_IMSI";
	public static final String DEFAULT_IMSI = "46001710065";
	/**
	 * Primary server address. saveServerAddress may replace it with a per-link address on
	 * GH880/GH900 devices; getHTTPServerIP returns the stored value without that replacement.
	 */
	public static final String IP_KEY = "key_ip";
	public static final String DEFAULT_IP = "192.168.13.20";
	/**
	 * Parsed with Integer.parseInt when a UserInfo is built, so a non-numeric stored port throws
	 * NumberFormatException from the save methods.
	 */
	public static final String PORT_KEY = "key_port";
	public static final String DEFAULT_PORT = "5080";
	public static final String MM_IP_KEY = "key_mm_ip";
	public static final String DEFAULT_MM_IP = "192.168.13.20";
	public static final String MM_PORT_KEY = "key_mm_port";
	public static final String DEFAULT_MM_PORT = "5222";
	public static final String DISPATCH_KEY = "key_dispatch_id";
	public static final String DEFAULT_DISPATCH_ID = "dis01";

	/**
	 * Per-link server addresses. saveServerAddress treats an empty value or DEFAULT_IP_LOCAL as
	 * unset and keeps IP_KEY; saveServerAddressOnly(int) reads them with DEFAULT_IP as the
	 * fallback instead.
	 */
	public static final String IP_KEY_WIFI = "key_ip_wifi";
	public static final String IP_KEY_NET = "key_ip_net";
	public static final String IP_KEY_P2 = "key_ip_p2";

	public static final String AUDIO_PREFERENCE_KEY = "key_audio_preference";
	public static final String LOCAL_VIDEO_KEY = "key_local_video";
	public static final String AUTOGETIMSI_KEY = "key_auto_getimsi";
	public static final String AUTOACCEPT_KEY = "key_auto_accept";
	public static final boolean DEFAULT_AUTOACCEPT = true;
	public static final String FRAME_RATE_KEY = "key_frame_rate";
	/**
	 * Convert2VideoFps accepts "10", "15" and "25"; any other string maps to the high rate, the
	 * same as the default.
	 */
	public static final String DEFAULT_FRAME_RATE = "25";
	/**
	 * Per-resolution defaults for the hidden frame rate: QVGA gets 25 and the other three sizes
	 * get 15.
	 */
	public static final String DEFAULT_FRAME_RATE_FOR_QVGA = "25";
	public static final String DEFAULT_FRAME_RATE_FOR_VGA = "15";
	public static final String DEFAULT_FRAME_RATE_FOR_720P = "15";
	public static final String DEFAULT_FRAME_RATE_FOR_1080P = "15";
	public static final String NETWORK_KEY = "key_network";
	/**
	 * Convert2VideoBandwidth maps "2" to WIFI, "3" to 3G and "4" to LTE; unknown codes also fall
	 * back to LTE.
	 */
	public static final String DEFAULT_NETWORK = "4";
	public static final String BIRTATE_KEY = "key_bitrate";
	/**
	 * The value stored under this key is read by parseFrameRates as up to three dot-separated
	 * integers in thousands, such as "500.1000.2000". synBitrate and synGH650Bitrate overwrite it
	 * with single values such as "2000".
	 */
	public static final String FRAME_KEY = "key_framerate";
	/**
	 * Scales to 2000000 in parseFrameRates, inside the accepted 80000..8000000 range and above the
	 * 720P minimum of 1100000.
	 */
	public static final String DEFAULT_FRAME = "2000";
	public static final String RESOLUTION_KEY = "key_resolution";
	/**
	 * Codes in the non-GH650 mapping: 0=720P, 1=VGA, 2=QVGA, 3=1080P. The GH650 mapping uses 0=VGA
	 * and 1=QVGA, so this default of "0" means 720P on most devices and VGA on GH650.
	 */
	public static final String DEFAULT_RESOLUTION = "0";
	public static final String FOCUS_KEY = "key_focus";
	/**
	 * saveFocusMode enables focus for "1" and disables it for "0"; other strings leave the current
	 * mode untouched.
	 */
	public static final String DEFAULT_FOCUS = "1";
	public static final String QUALITY_KEY = "key_quality";
	/**
	 * saveVideoQuality accepts "0" to "3"; other strings cause no call at all.
	 */
	public static final String DEFAULT_QUALITY = "0";
	public static final String CAMERA_KEY = "key_camera";
	/**
	 * Convert2VideoCamera codes: 0=front, 1=back, 2=UVC, 3=other; unknown strings map to back.
	 */
	public static final String DEFAULT_CAMERA = "1";
	/**
	 * Written by setDefaultUvcCamera and compared against by the two remove methods, which reset
	 * the key to DEFAULT_CAMERA only when it still holds this value.
	 */
	public static final String UVC_CAMERA = "2";
	public static final String STORAGE_KEY = "key_storage";
	public static final String WATERMARK_PREFERENCE_KEY = "key_watermark_preference";
	/**
	 * Holds the drawtext filter string that commitFilterDesc builds and saveWatermarkDesc reads
	 * back.
	 */
	public static final String WATERMARK_DESCRIBE_KEY = "key_watermark_desc";
	public static final String WATERMARK_DETAIL_ENTER_KEY = "key_watermark_detail";
	public static final String WATERMARK_USERNAME_KEY = "key_watermark_username";
	public static final String SMSMESSAGE_PREFERENCE_KEY = "key_message_preference";
	public static final String AGP_KEY = "key_agp";
	public static final String VERSION_KEY = "key_version";
	public static final String SELECTION_UID_KEY = "selection_uid_key";
	public static final String MY_NUMBER = "key_my_number";
	public static final String MY_SHORT_NUMBER = "key_my_short_number";
	/**
	 * Broadcast after a UVC camera is removed, so that listeners can redraw the camera choice.
	 */
	public static final String REFRESH_CAMERA_PREFERENCE_ACTION = "action.zxts.refresh.camera.preference";
	/**
	 * The four hidden keys are always written together by saveHideBitRateAndFrameRate, in a single
	 * commit.
	 */
	public static final String HIDE_BIT_RATE_KEY = "key_bit_rate_hide";
	public static final String HIDE_MAXBIT_RATE_KEY = "key_maxbit_rate_hide";
	public static final String HIDE_BIT_RATE_MODE_KEY = "key_rate_mode_hide";
	public static final String HIDE_FRAME_RATE_KEY = "key_frame_rate_hide";
	/**
	 * Loopback address that saveServerAddress uses as its "unset" marker for the per-link IP keys.
	 */
	public static final String DEFAULT_IP_LOCAL = "127.0.0.1";
	/**
	 * Initial bitrate defaults per resolution, used by getHideBitRate and by the two reset
	 * methods.
	 */
	public static final String DEFAULT_BIT_RATE_FOR_QVGA = "384000";
	public static final String DEFAULT_BIT_RATE_FOR_VGA = "512000";
	public static final String DEFAULT_BIT_RATE_FOR_720P = "2048000";
	public static final String DEFAULT_BIT_RATE_FOR_1080P = "4096000";
	/**
	 * Every reset path and getHideMaxBitRate use this value as the maximum, whatever the
	 * resolution.
	 */
	public static final String DEFAULT_MAXBIT_RATE_MAX = "4096000";
	public static final String DEFAULT_MAXBIT_RATE_MIN = "1024000";
	public static final boolean DEFAULT_BIT_RATE_DYNAMIC_MODE = true;
	public static final String APK_DOWNLOAD_SUCEESEE = "key_apk_download_sucess";
	public static final String APK_VERSION = "key_apk_version";
	public static final String KEY_WATERMARK_TEXT = "key_set_watermark_text";
	// report
	public static final String REPORT_INTERVAL_TIME_KEY = "key_report_interval_time";
	public static final String AUTO_REPORT_LOCATION_KEY = "key_auto_report_location";
	/**
	 * Keys for parameters that saveGPSReportSystemParam writes in one commit and that the
	 * getGPSReportSystem* getters read back.
	 */
	public static final String REPORT_SYSTEM_REPORT_KEY = "key_system_report_isopen";
	public static final String REPORT_SYSTEM_COMMAND_ID_KEY = "key_system_report_command_id";
	public static final String REPORT_SYSTEM_COMMAND_DISPATCH_NAME_KEY = "key_system_report_dispatch_name";
	public static final String REPORT_SYSTEM_START_TIME_KEY = "key_system_report_start_time";
	public static final String REPORT_SYSTEM_STOP_TIME_KEY = "key_system_report_stop_time";
	public static final String REPORT_SYSTEM_INTERVAL_TIME_KEY = "key_system_report_interval_time";
	public static final String DEFAULT_INTERVAL_TIME_FOR_REPORT = "10";
	public static final String DEFAULT_SYSTEM_COMMAND_ID_FOR_REPORT = "0";
	public static final String DEFAULT_SYSTEM_DISPATCH_NAME_FOR_REPORT = "MDS";
	/**
	 * A zero start, stop or interval is what the getters return when nothing has been saved yet.
	 */
	public static final long DEFAULT_SYSTEM_START_TIME_FOR_REPORT = 0;
	public static final long DEFAULT_SYSTEM_STOP_TIME_FOR_REPORT = 0;
	public static final long DEFAULT_SYSTEM_INTERVAL_TIME_FOR_REPORT = 0;
	public static final boolean DEFAULT_AUTOREPORT = false;
	public static final boolean DEFAULT_AGP = false;
	/**
	 * Rollback value for FRAME_KEY. The save*BitrateFromUI methods set it after parsing, so a
	 * rejected entry is replaced by the string stored on the previous call; before any call it is
	 * null.
	 */
	private String FrameTempDate = null;
	
	/**
	 * Returns the instance created when InnerClass is first loaded; JVM class initialisation makes
	 * that creation happen once, on first use, without explicit locking.
	 */
	public static final MDSSettingUtils getInstance()
	{
		return InnerClass.mSetings;
	}
	
	/**
	 * True until saveVideoParam finishes. While it is true, saveVideoSize skips rewriting
	 * FRAME_KEY, so the startup sequence keeps the user's stored bitrate string.
	 */
	public boolean firsttimeInit = true;
	
	/**
	 * Calls MDSApplication.getInstance() before getContext() and loads the default preferences
	 * from that context; the constructor is public, so instances other than the singleton can be
	 * created.
	 */
	public MDSSettingUtils()
	{
		MDSApplication.getInstance();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext());
		firsttimeInit = true;
	}
	
	/**
	 * Passes straight through to MDSSystem without storing anything in preferences.
	 */
	public void saveWatermarkNameTimePos(int user, int time)
	{
		MDSSystem.getInstance().saveWatermarkNameTimePos(user, time);
		
	}

	/**
	 * Chooses a watermark font size from the stored resolution through the non-GH650 mapping, e.g.
	 * "3" → 1080P → "60". Convert2VideoSize only ever returns one of the four sizes tested here,
	 * so a value is always written; an unknown code becomes VGA and gets "26".
	 */
	public void resetWatermarkFontSize() {
		String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
				DEFAULT_RESOLUTION);

		GotaCallSetting.VideoSize size = Convert2VideoSize(videosize);
		if (size.equals(GotaCallSetting.VideoSize.VIDEO_SIZE_1080P)) {
			mSharedPreferences.edit()
					.putString("key_set_watermark_fontsize", "60").commit();
		} else if (size.equals(GotaCallSetting.VideoSize.VIDEO_SIZE_VGA)) {
			mSharedPreferences.edit()
					.putString("key_set_watermark_fontsize", "26").commit();
		} else if (size.equals(GotaCallSetting.VideoSize.VIDEO_SIZE_QVGA)) {
			mSharedPreferences.edit()
					.putString("key_set_watermark_fontsize", "18").commit();
		} else if (size.equals(GotaCallSetting.VideoSize.VIDEO_SIZE_720P)) {
			mSharedPreferences.edit()
					.putString("key_set_watermark_fontsize", "40").commit();
		}
	}
	/**
	 * Holder class: its static field is initialised only when getInstance first reads it.
	 */
	static class InnerClass
	{
		private static  MDSSettingUtils mSetings = new MDSSettingUtils();
	}
	/**
	 * Builds the full server UserInfo from preferences and passes it to MDSSystem.setUserInfo,
	 * after replacing the main IP with a per-link address on GH880/GH900 devices. Nothing is sent
	 * when no IMSI is stored.
	 */
	public void saveServerAddress()
	{
		String portstr = mSharedPreferences.getString(PORT_KEY, DEFAULT_PORT);
		String ipstr = mSharedPreferences.getString(IP_KEY, DEFAULT_IP);
		String mmIpStr = mSharedPreferences.getString(MM_IP_KEY, DEFAULT_MM_IP);
		String mmPortStr = mSharedPreferences.getString(MM_PORT_KEY, DEFAULT_MM_PORT);
		String dispatchstr = mSharedPreferences.getString(DISPATCH_KEY, DEFAULT_DISPATCH_ID);
		String IMSI  = mSharedPreferences.getString(IMSI_KEY, null);

		int curType = 0;

		// Link-specific addresses apply only to these models; on other devices the stored IP_KEY
		// is always used.
		if((Build.MODEL.startsWith("GH880") || DeviceInfo.isGH900Devices())) 
		{
			curType = NetStatusManager.getInstance().getCurrentNetLink();
			switch(curType)
			{
				// wifi link
				case 1:
				{
					String ipWifi = mSharedPreferences.getString(IP_KEY_WIFI, DEFAULT_IP_LOCAL);
					// A missing key returns DEFAULT_IP_LOCAL, so an unset link address and an
					// empty one both leave ipstr as IP_KEY.
					if(!"".equals(ipWifi) && !DEFAULT_IP_LOCAL.equals(ipWifi))
					{
						ipstr = ipWifi;
					}
					break;
				}
				// lte link, second server only when P2 is selected
				case 9:
				{
					// On this link the P2 address is used only when the second server is selected;
					// otherwise IP_KEY stays.
					if(NetStatusManager.getInstance().getServerP1orP2() == 2) {
						String ipLte2 = mSharedPreferences.getString(IP_KEY_P2, DEFAULT_IP_LOCAL);
						if(!"".equals(ipLte2) && !DEFAULT_IP_LOCAL.equals(ipLte2))
						{
							ipstr = ipLte2;
						}
					}
					break;
				}
				// wired network link
				case 0:
				{
					String ipNet = mSharedPreferences.getString(IP_KEY_NET, DEFAULT_IP_LOCAL);
					if(!"".equals(ipNet) && !DEFAULT_IP_LOCAL.equals(ipNet))
					{
						ipstr = ipNet;
					}
					break;
				}
				default:
					break;
			}
		}
		log("saveServerAddress ip:" + ipstr + "  portstr:" + portstr + "  dispatchid:" + dispatchstr 
				+ "  mmIpStr:"
				+ mmIpStr
				+ "  mmPortStr:"
				+ mmPortStr
				+ "  IMSI:"
				+ IMSI);

		// Without an IMSI the address values are only logged, and MDSSystem keeps its previous
		// user info.
		if(IMSI != null) {
			// Both port strings go through Integer.parseInt here, so a non-numeric port throws
			// before MDSSystem is called.
			UserInfo serverInfo = new UserInfo("0", IMSI, null, null, 1, ipstr, Integer.parseInt(portstr), mmIpStr, Integer.parseInt(mmPortStr), dispatchstr);
			MDSSystem.getInstance().setUserInfo(serverInfo);
		}
	}


	/**
	 * Same UserInfo as saveServerAddress, but without the per-link override. It goes to
	 * setUserInfoChangeServerIpOnly, so MDSSystem treats it as a server-IP change only.
	 */
	public void saveServerAddressOnly()
	{
		
		String portstr = mSharedPreferences.getString(PORT_KEY, DEFAULT_PORT);
		String ipstr = mSharedPreferences.getString(IP_KEY, DEFAULT_IP);	
		String mmIpStr = mSharedPreferences.getString(MM_IP_KEY, DEFAULT_MM_IP);
		String mmPortStr = mSharedPreferences.getString(MM_PORT_KEY, DEFAULT_MM_PORT);
		String dispatchstr = mSharedPreferences.getString(DISPATCH_KEY, DEFAULT_DISPATCH_ID);
		String IMSI  = mSharedPreferences.getString(IMSI_KEY, null);

		log("saveServerAddressOnly ip="
				+ ipstr
				+ "  portstr="
				+ portstr
				+ "dispatchid="
				+ dispatchstr
				+ "--mmIpStr:"
				+ mmIpStr
				+ "--mmPortStr:"
				+ mmPortStr
				+ "--IMSI:"
				+ IMSI);

		if(IMSI != null) {
			UserInfo serverInfo = new UserInfo("0", IMSI, null, null, 1, ipstr, Integer.parseInt(portstr), mmIpStr, Integer.parseInt(mmPortStr), dispatchstr);
			MDSSystem.getInstance().setUserInfoChangeServerIpOnly(serverInfo);
		}
	}

	/**
	 * Chooses the server IP by event code, each with DEFAULT_IP as the fallback: 998 → IP_KEY,
	 * 1006 → IP_KEY_P2, 1007 → IP_KEY_NET, 1008 → IP_KEY_WIFI. It then hands that IP to the GPS
	 * manager and sends a server-IP-only UserInfo.
	 */
	public void saveServerAddressOnly(int event)
	{

		String ipstr = mSharedPreferences.getString(IP_KEY, DEFAULT_IP);
		
		switch(event)
		{
			case 998:
			{
				log("saveServerAddressOnly lte");
				ipstr = mSharedPreferences.getString(IP_KEY, DEFAULT_IP);
				break;
			}
			case 1006:
			{
				log("saveServerAddressOnly lte2");
				ipstr = mSharedPreferences.getString(IP_KEY_P2, DEFAULT_IP);
				break;		
			}
			case 1007:
			{
				log("saveServerAddressOnly net");
				ipstr = mSharedPreferences.getString(IP_KEY_NET, DEFAULT_IP);
				break;
			}
			case 1008:
			{
				log("saveServerAddressOnly wifi");
				ipstr = mSharedPreferences.getString(IP_KEY_WIFI, DEFAULT_IP);
				break;
			}
			// An unknown event keeps the IP_KEY value read above, the same result as 998.
			default:
				break;
		}
		// The GPS manager receives the chosen IP even when no IMSI is stored and the UserInfo step
		// below is skipped.
		MDSSettingUtils setting = MDSSettingUtils.getInstance();
		setting.setServerIP(ipstr);
	
		String portstr = mSharedPreferences.getString(PORT_KEY, DEFAULT_PORT);
		String mmIpStr = mSharedPreferences.getString(MM_IP_KEY, DEFAULT_MM_IP);
		String mmPortStr = mSharedPreferences.getString(MM_PORT_KEY, DEFAULT_MM_PORT);
		String dispatchstr = mSharedPreferences.getString(DISPATCH_KEY, DEFAULT_DISPATCH_ID);
		String IMSI  = mSharedPreferences.getString(IMSI_KEY, null);
		
		log("saveServerAddressOnly ip="
				+ ipstr
				+ "  portstr="
				+ portstr
				+ "dispatchid="
				+ dispatchstr
				+ "--mmIpStr:"
				+ mmIpStr
				+ "--mmPortStr:"
				+ mmPortStr
				+ "--IMSI:"
				+ IMSI);

		if(IMSI != null) {
			UserInfo serverInfo = new UserInfo("0", IMSI, null, null, 1, ipstr, Integer.parseInt(portstr), mmIpStr, Integer.parseInt(mmPortStr), dispatchstr);
			MDSSystem.getInstance().setUserInfoChangeServerIpOnly(serverInfo);
		}
	}

	/**
	 * Sends the same fields as saveServerAddressOnly(), but through setUserInfoChangeMmIpOnly, so
	 * MDSSystem applies only the mm address and port.
	 */
	public void saveMmAddressOnly()
	{
		String portstr = mSharedPreferences.getString(PORT_KEY, DEFAULT_PORT);
		String ipstr = mSharedPreferences.getString(IP_KEY, DEFAULT_IP);	
		String mmIpStr = mSharedPreferences.getString(MM_IP_KEY, DEFAULT_MM_IP);
		String mmPortStr = mSharedPreferences.getString(MM_PORT_KEY, DEFAULT_MM_PORT);
		String dispatchstr = mSharedPreferences.getString(DISPATCH_KEY, DEFAULT_DISPATCH_ID);
		String IMSI  = mSharedPreferences.getString(IMSI_KEY, null);
		
		log("saveMmAddressOnly ip="
				+ ipstr
				+ "  portstr="
				+ portstr
				+ "dispatchid="
				+ dispatchstr
				+ "--mmIpStr:"
				+ mmIpStr
				+ "--mmPortStr:"
				+ mmPortStr
				+ "--IMSI:"
				+ IMSI);

		if(IMSI != null) {
		UserInfo serverInfomm = new UserInfo("0", IMSI, null, null, 1, ipstr, Integer.parseInt(portstr), mmIpStr, Integer.parseInt(mmPortStr), dispatchstr);
		MDSSystem.getInstance().setUserInfoChangeMmIpOnly(serverInfomm);
		}
    }
	
	/**
	 * GH65X path: defaults to "300" when FRAME_KEY is unset, then records the string as the next
	 * rollback value.
	 */
	public void saveGH650BitrateFromUI () {
		
		String framerate = mSharedPreferences.getString(FRAME_KEY,
				"300");
		parseGH650FrameRates(framerate);
		// Assigned after parsing, so a rejection inside the parse writes back the string from the
		// previous call, not this one.
		FrameTempDate = framerate;
	}
	/**
	 * Non-GH65X path: defaults to DEFAULT_FRAME "2000", validates and applies it, then records it
	 * as the next rollback value.
	 */
	public void saveBitrateFromUI()
	{
		String framerate = mSharedPreferences.getString(FRAME_KEY,
				DEFAULT_FRAME);
		parseFrameRates(framerate);
		FrameTempDate = framerate;
	}
		
	/**
	 * Validates a dot-separated list of up to three rates in thousands and pushes them to the
	 * Linphone core. It returns how many rates were used, or 0 on rejection. For example
	 * "500.1000.2000" becomes 500000, 1000000, 2000000 and number 3; "2000.1000" is rejected
	 * because the order descends.
	 */
	public int parseFrameRates(String frameRate) {

		// Spaces are removed first, so "500. 1000" parses the same as "500.1000".
		String a = frameRate.replace(" ", "");
		Log.i("MDSSettingUtil", "0827 frameRate = " + a);
		// StringTokenizer merges consecutive dots and skips empty tokens, so "1000..2000" yields
		// two tokens; tokens after the third are ignored.
		StringTokenizer st = new StringTokenizer(a, ".");

		boolean isIllegal = false;
		String b1 = "0";
		String b2 = "0";
		String b3 = "0";
		if (st.hasMoreElements()) {
			b1 = st.nextToken();
		}
		if (st.hasMoreElements()) {
			b2 = st.nextToken();
		}
		if (st.hasMoreElements()) {
			b3 = st.nextToken();
		}

		Log.d(TAG, "b1:" + b1 + ",b2:" + b2 + ",b3:" + b3);

		int bb1 = 0;
		int bb2 = 0;
		int bb3 = 0;
		// Each token is scaled by 1000, so "2000" becomes 2000000; a token that is not a number
		// throws and is caught below as illegal.
		try {
			bb1 = Integer.parseInt(b1) * 1000;
			bb2 = Integer.parseInt(b2) * 1000;
			bb3 = Integer.parseInt(b3) * 1000;
			// A nonzero rate must lie in 80000..8000000, i.e. an input of 80..8000; "50" becomes
			// 50000 and is rejected. Zero means "absent" and is not range-checked.
			if (bb1 != 0) {
				if (bb1 < 80000 || bb1 > 8000000) {
					isIllegal = true;
				}
			}
			if (bb2 != 0) {
				if (bb2 < 80000 || bb2 > 8000000) {
					isIllegal = true;
				}
			}
			if (bb3 != 0) {
				if (bb3 < 80000 || bb3 > 8000000) {
					isIllegal = true;
				}
			}
		} catch (Exception e) {
			isIllegal = true;
			e.printStackTrace();
		}

		Log.d(TAG, "bb1:" + bb1 + ",bb2:" + bb2 + ",bb3:" + bb3);
		// here judge the values impact

		int number = 0;
		// Counts leading nonzero rates. A zero stops the count, so "1000.0.2000" gives number 1
		// and the third value is never sent.
		if (bb1 == 0) {
			number = 0;
		} else if (bb2 == 0) {
			number = 1;
		} else if (bb3 == 0) {
			number = 2;
		} else {
			number = 3;
		}

		switch (number) {
		case 1: {

			break;
		}
		// With two or more rates they must not descend: 1000.500 fails, while 500.500 passes
		// because equal values are allowed.
		case 2: {
			if (bb1 > bb2) {
				isIllegal = true;

			}
			break;
		}

		case 3: {
			if (bb1 > bb2 || bb2 > bb3 || bb1 > bb3) {
				isIllegal = true;

			}
			break;
		}
		}

		Log.i("MDSSettingUtil", "0827 frameRate number = " + number);
		Log.d("MDSSettingUtil", "isIllegal:" + isIllegal);

		// Rejected input shows an error toast, restores FrameTempDate into FRAME_KEY, broadcasts
		// it, and returns 0 without calling the Linphone core.
		if (isIllegal) {
			PubFunction.showToast(MDSApplication.getContext(),
					R.string.mds_rate_error);
			setDefaultBitRate();

			number = 0;

		}
		else {
			// Empty input gives number 0 and is not illegal, so it skips the minimum checks and
			// reaches setbitratefromui with zero rates.
			String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
					DEFAULT_RESOLUTION);
			// With resolution "3" (1080P) the first rate must be at least 1700000, so "1500" is
			// rejected while "2000" passes.
			if(videosize.equals("3") && number > 0 && bb1 < 1700000){
				PubFunction.showToast(MDSApplication.getContext(),
						R.string.mds_rate_error_1080P);
				setDefaultBitRate();
				number = 0;
			}
			else if(videosize.equals("0") && number > 0 && bb1 < 1100000){
				PubFunction.showToast(MDSApplication.getContext(),
						R.string.mds_rate_error_720P);
				setDefaultBitRate();
				number = 0;
			}
			else{
			Log.i("MDSSettingUtil", "b1  = " + bb1);
			Log.i("MDSSettingUtil", "b2  = " + bb2);
			Log.i("MDSSettingUtil", "b3  = " + bb3);
			// GH65X devices at resolution "0" ignore the parsed rates and send fixed values, while
			// still passing the counted number.
			if(DeviceInfo.isGH65XDevices() && videosize.equals("0")) {
				Log.i("MDSSettingUtil", "650 720P");
				LinphoneManager.getLc().setbitratefromui(number, 15, 2048000, 30, 0, 30, 0);
			} else {
				// Every parsed rate is sent with 30 next to it; unused slots carry 0.
				LinphoneManager.getLc().setbitratefromui(number, 30, bb1, 30, bb2, 30, bb3);
			}
			
			Log.i("MDSSettingUtil", "number last  = " + number);
			}
		}

		return number;

	}
	
		/**
		 * Same tokenising, range, ordering and rollback rules as parseFrameRates. Here the only
		 * minimum is 300000 at resolution "0", and the Linphone core is called only for GH65X
		 * devices at resolution "0"; other accepted inputs are validated but not applied.
		 */
		public int parseGH650FrameRates(String frameRate) {

			String a = frameRate.replace(" ", "");
			Log.i("MDSSettingUtil", "0827 frameRate = " + a);
			StringTokenizer st = new StringTokenizer(a, ".");

			boolean isIllegal = false;
			String b1 = "0";
			String b2 = "0";
			String b3 = "0";
			if (st.hasMoreElements()) {
				b1 = st.nextToken();
			}
			if (st.hasMoreElements()) {
				b2 = st.nextToken();
			}
			if (st.hasMoreElements()) {
				b3 = st.nextToken();
			}

			Log.d(TAG, "b1:" + b1 + ",b2:" + b2 + ",b3:" + b3);

			int bb1 = 0;
			int bb2 = 0;
			int bb3 = 0;
			try {
				bb1 = Integer.parseInt(b1) * 1000;
				bb2 = Integer.parseInt(b2) * 1000;
				bb3 = Integer.parseInt(b3) * 1000;
				if (bb1 != 0) {
					if (bb1 < 80000 || bb1 > 8000000) {
						isIllegal = true;
					}
				}
				if (bb2 != 0) {
					if (bb2 < 80000 || bb2 > 8000000) {
						isIllegal = true;
					}
				}
				if (bb3 != 0) {
					if (bb3 < 80000 || bb3 > 8000000) {
						isIllegal = true;
					}
				}
			} catch (Exception e) {
				isIllegal = true;
				e.printStackTrace();
			}

			Log.d(TAG, "bb1:" + bb1 + ",bb2:" + bb2 + ",bb3:" + bb3);
			// here judge the values impact

			int number = 0;
			if (bb1 == 0) {
				number = 0;
			} else if (bb2 == 0) {
				number = 1;
			} else if (bb3 == 0) {
				number = 2;
			} else {
				number = 3;
			}

			switch (number) {
			case 1: {

				break;
			}
			case 2: {
				if (bb1 > bb2) {
					isIllegal = true;

				}
				break;
			}

			case 3: {
				if (bb1 > bb2 || bb2 > bb3 || bb1 > bb3) {
					isIllegal = true;

				}
				break;
			}
			}

			Log.i("MDSSettingUtil", "0827 frameRate number = " + number);
			Log.d("MDSSettingUtil", "isIllegal:" + isIllegal);

			if (isIllegal) {
				PubFunction.showToast(MDSApplication.getContext(),
						R.string.mds_rate_error);
				setDefaultBitRate();

				number = 0;

			}
			else {
				String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
						DEFAULT_RESOLUTION);
				// Resolution "0" is VGA in the GH650 mapping; "200" gives 200000 and is rejected,
				// while "300" passes.
				if(videosize.equals("0") && number > 0 && bb1 < 300000){
					PubFunction.showToast(MDSApplication.getContext(),
							R.string.mds_rate_error_VGA);
					setDefaultBitRate();
					number = 0;
				}
				else{
				Log.i("MDSSettingUtil", "b1  = " + bb1);
				Log.i("MDSSettingUtil", "b2  = " + bb2);
				Log.i("MDSSettingUtil", "b3  = " + bb3);
				
				if(DeviceInfo.isGH65XDevices() && videosize.equals("0")) {
					Log.i("MDSSettingUtil", "650 VGA");
					// The fixed value replaces the parsed rates; only number comes from the input.
					LinphoneManager.getLc().setbitratefromui(number, 30, 1100000, 30, 0, 30, 0);
				} 
				
				Log.i("MDSSettingUtil", "number last  = " + number);
				}
			}

			return number;

		}
	/**
	 * Restores the last recorded string to FRAME_KEY and broadcasts the same value, so that the
	 * settings UI can show it again.
	 */
	private void setDefaultBitRate(){
		Log.d(TAG, "--setDefaultBitRate");
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(MDSSettingUtils.FRAME_KEY, FrameTempDate);
		edit.commit();
		sendBroadcastTosaveFrameRate();
	}
	/**
	 * Carries FrameTempDate under the FRAME_KEY extra; it can be null if no save*BitrateFromUI
	 * call has run yet.
	 */
	private void sendBroadcastTosaveFrameRate(){
		Intent intent = new Intent("com.ztegota.action.save.before.frame.rate");
		intent.putExtra(MDSSettingUtils.FRAME_KEY, FrameTempDate);
		MDSApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * Startup sequence. The bitrate parse runs last because it reads the resolution and the
	 * FRAME_KEY string, which saveVideoParam may have updated through saveVideoSize.
	 */
	public void initSettingParam()
	{ 
		log("initSettingParam");
		saveServerAddress();
		saveAutoAccept();
		saveVideoParam();
		saveVideoBandwidth();
		// GH65X devices use the GH650 parser with its "300" default; other devices use the general
		// parser with "2000".
		if(DeviceInfo.isGH65XDevices()) {
			saveGH650BitrateFromUI();
		} else {
			saveBitrateFromUI();
		}
	}

	/**
	 * Pushes fps, camera, focus, size and quality, then rebuilds the watermark. Clearing
	 * firsttimeInit last means saveVideoSize inside this sequence never runs its final bitrate
	 * resync.
	 */
	private void saveVideoParam() {
		saveVideoFps();
		saveVideoCamera();
		log("watermark1111111 saveVideoParam call commitFilterDesc");
		saveFocusMode();
		saveVideoSize();
		saveVideoQuality();
		commitFilterDesc();
		firsttimeInit = false;
	}

	/**
	 * Sends the stored filter string to MDSSystem when the watermark is enabled, otherwise an
	 * empty string. MDSVideoCallUtils' default applies only if the key is missing.
	 */
	private void saveWatermarkDesc() {
		String watermarkDesc = "";
		if (isWatermarkEnabled()) {
			watermarkDesc = mSharedPreferences.getString(
					MDSSettingUtils.WATERMARK_DESCRIBE_KEY,
					MDSVideoCallUtils.getDefaultWatermarkDesc());
		}
		Log.d(TAG, "watermark1111111 saveWatermarkDesc call MDSSystem.setWatermarkDesc " + watermarkDesc);
		MDSSystem.getInstance().setWatermarkDesc(watermarkDesc);
	}
	
	/**
	 * Cuts the name to 30 characters and joins chunks with newlines, the chunk length depending on
	 * resolution and font size. For 720P and font "40": 720*19/20/40 = 17, so a 20-character name
	 * becomes 17 characters, a newline, then 3. QVGA and other sizes keep 15. A non-numeric or
	 * zero fontSize throws.
	 */
	public String splitByPerlineLength(String srcName, String fontSize) {
		String finalName="";
		String UsrName1="";
		if (srcName.length() > 30) {
			UsrName1 = srcName.substring(0, 30);
		} else {
			UsrName1 = srcName;
		}
		GotaCallSetting.VideoSize vs = GotaCallSetting.getInstance().getVideoSize();
		int glyphsPerLine = 15;
		if(vs.equals(GotaCallSetting.VideoSize.VIDEO_SIZE_720P)){
			// Integer arithmetic in order: 720*19 = 13680, /20 = 684, /40 = 17; the truncation
			// happens at each step.
			glyphsPerLine = 720 * 19 / 20 / Integer.parseInt(fontSize);
		}else if(vs.equals(GotaCallSetting.VideoSize.VIDEO_SIZE_1080P)){
			glyphsPerLine = 1080 * 19 / 20 / Integer.parseInt(fontSize);
		}else if(vs.equals(GotaCallSetting.VideoSize.VIDEO_SIZE_VGA)){
			glyphsPerLine = 480 * 19 / 20 / Integer.parseInt(fontSize);
		}
	    Log.d("watermark_multi", "glyphsPerLine="+glyphsPerLine);

		// A chunk gets a trailing newline only when text remains after it; a name of exactly 34
		// characters at 17 per line ends without a newline.
		for (int i=0;i<UsrName1.length();i+=glyphsPerLine){
			
			if(glyphsPerLine + i < UsrName1.length()){
				finalName += UsrName1.substring(i, i+glyphsPerLine); 
				finalName += "\n";
			}
			else{
				finalName += UsrName1.substring(i, UsrName1.length());
				break;
			}
		}
		
		return finalName;
	
	}
	
	/**
	 * Builds a drawtext filter string from the watermark preferences and commits it under
	 * WATERMARK_DESCRIBE_KEY, then calls saveWatermarkDesc, which reads that key back. The commit
	 * must come first. With every flag on, the result is a text filter for the user name plus a
	 * second filter whose text is '%{localtime\:%Y-%m-%d %X %a}'.
	 */
	public void commitFilterDesc() {
		
		// watermark date time now more than one ,so construct them to one string themselves
		
		boolean addText = mSharedPreferences.getBoolean(
				"key_watermark_text", true);
        boolean addDate = mSharedPreferences.getBoolean(
				"key_watermark_date", true);
        boolean addTime = mSharedPreferences.getBoolean(
				"key_watermark_time", true);
        boolean addWeek = mSharedPreferences.getBoolean(
				"key_watermark_week", true);
		String fontColor = mSharedPreferences.getString("key_set_watermark_fontcolor",
				"Brown");
		String fontSize = mSharedPreferences.getString("key_set_watermark_fontsize",
				"40");
		
		// The font file path is built from MDSVideoCallUtils.FontFileShortName; colour and size
		// come from the preferences, with defaults "Brown" and "40".
		StringBuilder mWatermarkDesc = new StringBuilder(
				"drawtext=fontfile=/data/data/com.valtanor/files/"
						+ MDSVideoCallUtils.FontFileShortName
						+ ":fontcolor=");
		mWatermarkDesc.append(fontColor).append(":fontsize=").append(fontSize);
		
		// s starts as a single space. That space is used when the text flag is off, and it is also
		// the default when no user name is stored.
		String s =" ";
		String userName = mSharedPreferences.getString(MDSSettingUtils.WATERMARK_USERNAME_KEY, s);
		// The name is cut to 30 characters but not wrapped here; splitByPerlineLength is a
		// separate step. The text is quoted with single quotes as stored.
		if (addText) {
			
			if (userName.length() > 30) {
				s = userName.substring(0, 30);
			} else {
				s = userName;
			}
			
			mWatermarkDesc.append(":text='").append(s).append("'");
		} else {
			mWatermarkDesc.append(":text='").append(s).append("'");
		}
		
		// Date, time and weekday use strftime codes (%Y-%m-%d, %X, %a) joined by single spaces; a
		// separator is added only when something precedes it, so time plus weekday alone gives "%X
		// %a".
		StringBuilder rightBottom = new StringBuilder("");

		 Log.d("watermark", "rightBottom len= "+rightBottom.length());
		
		if (addDate) {
			rightBottom.append("%Y-%m-%d");
		}
		
		 Log.d("watermark", "rightBottom len fresh = "+rightBottom.length());
        if (addTime && rightBottom.length() > 0) {
        	rightBottom.append(" %X");
		} else if(addTime) {
			rightBottom.append("%X");
		}
        if (addWeek && rightBottom.length() > 0) {
			rightBottom.append(" %a");
		} else if (addWeek){
			rightBottom.append("%a");
		}     
        // The second drawtext filter, after a comma, is added only if at least one of date, time
        // or week is on; with all three off the string holds just the text filter.
        if(rightBottom.length() > 0){
        	mWatermarkDesc.append(",drawtext=fontfile=/data/data/com.valtanor/files/"
					+ MDSVideoCallUtils.FontFileShortName
					+ ":fontcolor=");
			mWatermarkDesc.append(fontColor).append(":fontsize=").append(
					fontSize);
        	// The Java literal "\\:" produces "\:", which escapes the colon after localtime inside
        	// the single-quoted text.
        	mWatermarkDesc.append(":text='%{localtime\\:");
        	mWatermarkDesc.append(rightBottom.toString());
			mWatermarkDesc.append("}'");

		}
		
		mSharedPreferences.edit()
				.putString(MDSSettingUtils.WATERMARK_DESCRIBE_KEY, mWatermarkDesc.toString()).commit();
		Log.d("watermark1111111", "commitFilterDesc call saveWatermarkDesc  mWatermarkDesc="+mWatermarkDesc.toString());
		saveWatermarkDesc();
	}
	
	/**
	 * GH650 devices (checked through the gh650 DeviceInfo class) always report false; other
	 * devices use the preference, which defaults to enabled.
	 */
	public boolean isWatermarkEnabled() {
		return com.valtanor.gh650.common.DeviceInfo.isGH650Device() ? false : mSharedPreferences.getBoolean(
				WATERMARK_PREFERENCE_KEY, true);
	}
	
	/**
	 * Pushes the auto-accept flag, default true, to MDSSystem, then refreshes the cached
	 * GotaCallSetting.
	 */
	public void saveAutoAccept()
	{
		boolean AutoAccept = mSharedPreferences.getBoolean(
				MDSSettingUtils.AUTOACCEPT_KEY, MDSSettingUtils.DEFAULT_AUTOACCEPT);
		log("saveAutoAccept AutoAccept ="
				+ AutoAccept);
		MDSSystem.getInstance().setAutoAccept(AutoAccept);
		getsetting();
	}
	/**
	 * Defaults to true when the key has never been written.
	 */
	public boolean getAutoGetImsi()
	{
		boolean AutoGetImsi = mSharedPreferences.getBoolean(
				MDSSettingUtils.AUTOGETIMSI_KEY, true);
		return AutoGetImsi;
	}
	
	public boolean getAutoAccept()
	{
		boolean AutoAccept = mSharedPreferences.getBoolean(
				MDSSettingUtils.AUTOACCEPT_KEY, MDSSettingUtils.DEFAULT_AUTOACCEPT);
		return AutoAccept;
	}

	/**
	 * Converts the stored fps code and logs the enum, but passes it to no other component; only
	 * the cached GotaCallSetting is refreshed.
	 */
	public void saveVideoFps() {
		String frame = mSharedPreferences.getString(MDSSettingUtils.FRAME_RATE_KEY,
				MDSSettingUtils.DEFAULT_FRAME_RATE);

		GotaCallSetting.VideoFps videofps = Convert2VideoFps(frame);
		log("saveVideoFps videofps ="
				+ videofps);
		getsetting();
	}

	/**
	 * Starts from HIGH, so "25" and any unrecognised string both give VIDEO_FPS_HIGH.
	 */
	private GotaCallSetting.VideoFps Convert2VideoFps(String fps) {
		GotaCallSetting.VideoFps videoFps = GotaCallSetting.VideoFps.VIDEO_FPS_HIGH;
		if (fps.equals("10")) {
			videoFps = GotaCallSetting.VideoFps.VIDEO_FPS_LOW;
		} else if (fps.equals("15")) {
			videoFps = GotaCallSetting.VideoFps.VIDEO_FPS_MID;
		} else if (fps.equals("25")) {
			videoFps = GotaCallSetting.VideoFps.VIDEO_FPS_HIGH;
		}
		return videoFps;
	}

	/**
	 * Maps the stored network code to a bandwidth enum and passes it to MDSSystem; with the
	 * default "4" this is LTE.
	 */
	public void saveVideoBandwidth() {
		String network = mSharedPreferences.getString(MDSSettingUtils.NETWORK_KEY,
				MDSSettingUtils.DEFAULT_NETWORK);

		GotaCallSetting.VideoBandWidth bandwidth = Convert2VideoBandwidth(network);
		log("saveVideoBandwidth bandwidth ="
				+ bandwidth);
		MDSSystem.getInstance().setVideoBandwidth(bandwidth);
		getsetting();
	}

	/**
	 * Starts from LTE, so "4" and unknown codes give the same result.
	 */
	private GotaCallSetting.VideoBandWidth Convert2VideoBandwidth(String network) {
		GotaCallSetting.VideoBandWidth bandwidth = GotaCallSetting.VideoBandWidth.VIDEO_BW_LTE;
		if (network.equals("2")) {
			bandwidth = GotaCallSetting.VideoBandWidth.VIDEO_BW_WIFI;
		} else if (network.equals("3")) {
			bandwidth = GotaCallSetting.VideoBandWidth.VIDEO_BW_3G;
		} else if (network.equals("4")) {
			bandwidth = GotaCallSetting.VideoBandWidth.VIDEO_BW_LTE;
		}
		return bandwidth;
	}

	/**
	 * Applies the stored resolution to MDSSystem and resets the hidden bit and frame rate
	 * defaults. On GH65X devices FRAME_KEY is rewritten right away, on every call. After startup
	 * (firsttimeInit false) FRAME_KEY is also rewritten for the current device family.
	 */
	public void saveVideoSize() {

		String videosize = null;
		// GH65X devices default the resolution to "1" instead of "0", and synGH650Bitrate runs
		// here even during the first init.
		if(DeviceInfo.isGH65XDevices()) {
			videosize = mSharedPreferences.getString(MDSSettingUtils.RESOLUTION_KEY,
					"1");
			synGH650Bitrate(videosize);
		} else {
			videosize = mSharedPreferences.getString(MDSSettingUtils.RESOLUTION_KEY,
					MDSSettingUtils.DEFAULT_RESOLUTION);
		}
		// isGH650Device selects the GH650 code mapping and reset; it is a separate check from
		// isGH65XDevices above, so the two branches are chosen independently.
		if(DeviceInfo.isGH650Device()) {
			GotaCallSetting.VideoSize size = Convert2VideoSizeForGH650(videosize);
			Log.d(TAG, "[saveVideoSize] 650 size =" + size);
			MDSSystem.getInstance().setVideoSize(size);
			resetGH650HideBitAndFrameRate();
		} else {
			GotaCallSetting.VideoSize size = Convert2VideoSize(videosize);
			Log.d(TAG, "[saveVideoSize] size =" + size);
			MDSSystem.getInstance().setVideoSize(size);
			resetHideBitAndFrameRate();
		}

		getsetting();
		Log.d("saveVideoSize", "firsttimeInit--"+ firsttimeInit);
		// Skipped during initSettingParam, so the bitrate string the user stored survives startup;
		// later resolution changes replace it with the size default.
		if(!firsttimeInit)
		{
			if(DeviceInfo.isGH650Device()) {
				synGH650Bitrate(videosize);
			} else {
				synBitrate(videosize);
			}
		}
	}
	
	/**
	 * Applies the given size code to GotaCallManager instead of MDSSystem. The hidden rate reset
	 * and the FRAME_KEY resync both use the resolution stored in preferences, read at entry, not
	 * sizetype.
	 */
	public void saveVideotypeSize(int sizetype) {

		String videosize = mSharedPreferences.getString(MDSSettingUtils.RESOLUTION_KEY,
				MDSSettingUtils.DEFAULT_RESOLUTION);
		if(DeviceInfo.isGH650Device()) {
			GotaCallSetting.VideoSize size = Convert2VideoSizeForGH650(Integer.toString(sizetype));
			Log.d(TAG, "[saveVideotypeSize] 650 size =" + size);
			GotaCallManager.getInstance().SetVideoSize(size);
			resetGH650HideBitAndFrameRate();
	
			getsetting();
			synGH650Bitrate(videosize);
		} else {
			GotaCallSetting.VideoSize size = Convert2VideoSize(Integer.toString(sizetype));
			Log.d(TAG, "[saveVideotypeSize] size =" + size);
			GotaCallManager.getInstance().SetVideoSize(size);
			resetHideBitAndFrameRate();
	
			getsetting();
			synBitrate(videosize);
		}
	}

	/**
	 * Writes the default bitrate string for a non-GH650 resolution code and broadcasts it:
	 * "0"→"2000", "1"→"1400", "2"→"300", "3"→"3000", anything else "2000". These values then pass
	 * the minimums in parseFrameRates, e.g. "3000" → 3000000 ≥ 1700000 for 1080P.
	 */
	public void synBitrate(String size) {
		String defaultBitrate = "2000";
		if (size.equals("1")) {
			defaultBitrate = "1400";
		} else if (size.equals("2")) {
			defaultBitrate = "300";
		}
		else if (size.equals("0")) {
			defaultBitrate = "2000";
		}
		else if (size.equals("3")) {
			defaultBitrate = "3000";
		}
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(MDSSettingUtils.FRAME_KEY, defaultBitrate);
		edit.commit();
		sendBroadcastToShowFrameRate(defaultBitrate);
	}
	
	/**
	 * GH650 counterpart: "0" (VGA) gets "1400" and every other code "300"; "1400" scales to
	 * 1400000, above the 300000 VGA minimum in parseGH650FrameRates.
	 */
	public void synGH650Bitrate(String size) {
		String defaultBitrate = "300";
		if (size.equals("0")) {
			defaultBitrate = "1400";
		} else if (size.equals("1")) {
			defaultBitrate = "300";
		} 
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(MDSSettingUtils.FRAME_KEY, defaultBitrate);
		edit.commit();
		sendBroadcastToShowFrameRate(defaultBitrate);
	}
	/**
	 * Unlike sendBroadcastTosaveFrameRate, this sends a new default rather than a rolled-back
	 * value, on a different action.
	 */
	private void sendBroadcastToShowFrameRate(String defaultBitrate){
		Intent intent = new Intent("com.ztegota.action.show.frame.rate");
		intent.putExtra(MDSSettingUtils.FRAME_KEY, defaultBitrate);
		MDSApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * Starts from VGA, so "1" and any unknown code both map to VGA.
	 */
	private GotaCallSetting.VideoSize Convert2VideoSize(String size) {
		GotaCallSetting.VideoSize videosize = GotaCallSetting.VideoSize.VIDEO_SIZE_VGA;
		if (size.equals("1")) {

			videosize = GotaCallSetting.VideoSize.VIDEO_SIZE_VGA;
		} else if (size.equals("2")) {

			videosize = GotaCallSetting.VideoSize.VIDEO_SIZE_QVGA;
		} else if (size.equals("0")) {

			videosize = GotaCallSetting.VideoSize.VIDEO_SIZE_720P;
		} else if (size.equals("3")) {

			videosize = GotaCallSetting.VideoSize.VIDEO_SIZE_1080P;
		}
		return videosize;
	}
	
	/**
	 * Only "0" (VGA) and "1" (QVGA) are distinct; every other string, including the non-GH650
	 * codes "2" and "3", maps to VGA.
	 */
	private GotaCallSetting.VideoSize Convert2VideoSizeForGH650(String size) {
		GotaCallSetting.VideoSize videosize = GotaCallSetting.VideoSize.VIDEO_SIZE_VGA;
		if (size.equals("0")) {

			videosize = GotaCallSetting.VideoSize.VIDEO_SIZE_VGA;
		} else if (size.equals("1")) {

			videosize = GotaCallSetting.VideoSize.VIDEO_SIZE_QVGA;
		} 
		return videosize;
	}

	public void saveFocusMode() {
		String focusMode = mSharedPreferences.getString(MDSSettingUtils.FOCUS_KEY,
				MDSSettingUtils.DEFAULT_FOCUS);
		if (focusMode.equals("0")) {
			MDSSystem.getInstance().setFocusMode(false);
		} else if (focusMode.equals("1")) {
			MDSSystem.getInstance().setFocusMode(true);
		}
	}

	public void saveVideoQuality() {
		String videoQuality = mSharedPreferences.getString(MDSSettingUtils.QUALITY_KEY,
				MDSSettingUtils.DEFAULT_QUALITY);
		if (videoQuality.equals("0")) {
			MDSSystem.getInstance().setVideoQuality(GotaCallSetting.VideoQuality.VIDEO_QUALITY_DEFAULT);

		} else if (videoQuality.equals("1")) {

			MDSSystem.getInstance().setVideoQuality(GotaCallSetting.VideoQuality.VIDEO_QUALITY_LOW_DELAY);
		} else if (videoQuality.equals("2")) {
			MDSSystem.getInstance().setVideoQuality(GotaCallSetting.VideoQuality.VIDEO_QUALITY_FLUENT);
		} else if (videoQuality.equals("3")) {
			MDSSystem.getInstance().setVideoQuality(GotaCallSetting.VideoQuality.VIDEO_QUALITY_ZEROLATENCY);
		}
	}
			/**
			 * Reads and converts the stored camera code without pushing it anywhere, so it reports
			 * the preference even if MDSSystem holds another camera.
			 */
			public GotaCallSetting.VideoCamera getCurrentCameraId() {
				String videocamera = mSharedPreferences.getString(MDSSettingUtils.CAMERA_KEY,
						MDSSettingUtils.DEFAULT_CAMERA);

				GotaCallSetting.VideoCamera camera = Convert2VideoCamera(videocamera);

				return camera;
			}

			/**
			 * False only on GH65X devices.
			 */
			public boolean uvcUseGlSurfaceView() {
				return (!DeviceInfo.isGH65XDevices());
			}

			/**
			 * Pushes the stored camera choice, default back camera, to MDSSystem and refreshes the
			 * cached GotaCallSetting.
			 */
			public void saveVideoCamera() {

				String videocamera = mSharedPreferences.getString(
						MDSSettingUtils.CAMERA_KEY, MDSSettingUtils.DEFAULT_CAMERA);

				GotaCallSetting.VideoCamera camera = Convert2VideoCamera(videocamera);
				Log.d("sxjuvccam", "saveVideoCamera camera =" + camera);
				MDSSystem.getInstance().setVideoCamera(camera);

				getsetting();
			}

			/**
			 * Stores and applies the UVC camera directly. Unlike the remove methods, it sends no
			 * refresh broadcast.
			 */
			public void setDefaultUvcCamera() {
				Log.d("sxjuvccam", "addDefaultUvcCamera");
				mSharedPreferences.edit()
						.putString(MDSSettingUtils.CAMERA_KEY, MDSSettingUtils.UVC_CAMERA)
						.commit();

				GotaCallSetting.VideoCamera camera = Convert2VideoCamera(MDSSettingUtils.UVC_CAMERA);
				MDSSystem.getInstance().setVideoCamera(camera);
				Log.d("sxjuvccam", "addDefaultUvcCamera end");
			}

			/**
			 * Resets the preference to the back camera only when it currently holds UVC, without
			 * telling MDSSystem. The refresh broadcast is sent in every case.
			 */
			public void removeDefaultUvcCamera() {
				Log.d("sxjuvccam", "removeDefaultUvcCamera");
				if (mSharedPreferences.getString(MDSSettingUtils.CAMERA_KEY,
						MDSSettingUtils.DEFAULT_CAMERA).equals(MDSSettingUtils.UVC_CAMERA)) {
					mSharedPreferences.edit()
							.putString(MDSSettingUtils.CAMERA_KEY,
									MDSSettingUtils.DEFAULT_CAMERA).commit();
				}
				MDSApplication.getInstance();
            	MDSApplication.getContext().sendBroadcast(new Intent(REFRESH_CAMERA_PREFERENCE_ACTION));
			}

			/**
			 * Like removeDefaultUvcCamera, but also applies the back camera to MDSSystem when the
			 * preference was UVC, so the preference and the active camera change together.
			 */
			public void removeUvcAndSetLc() {
				Log.d("sxjuvccam", "removeUvcAndSetLc");
				if (mSharedPreferences.getString(MDSSettingUtils.CAMERA_KEY,
						MDSSettingUtils.DEFAULT_CAMERA).equals(MDSSettingUtils.UVC_CAMERA)) {
					mSharedPreferences.edit()
							.putString(MDSSettingUtils.CAMERA_KEY,
									MDSSettingUtils.DEFAULT_CAMERA).commit();

					GotaCallSetting.VideoCamera camera = Convert2VideoCamera(MDSSettingUtils.DEFAULT_CAMERA);
					MDSSystem.getInstance().setVideoCamera(camera);
				}
				MDSApplication.getInstance();
            	MDSApplication.getContext().sendBroadcast(new Intent(REFRESH_CAMERA_PREFERENCE_ACTION));
			}

			/**
			 * The parameter holds a camera code, not a size: "0" front, "1" back, "2" UVC, "3"
			 * other, anything else back.
			 */
			private GotaCallSetting.VideoCamera Convert2VideoCamera(String size) {
				GotaCallSetting.VideoCamera videoCamera = GotaCallSetting.VideoCamera.VIDEO_CAMERA_BACK;
				if (size.equals("0")) {

					videoCamera = GotaCallSetting.VideoCamera.VIDEO_CAMERA_FRONT;
				} else if (size.equals("1")) {

					videoCamera = GotaCallSetting.VideoCamera.VIDEO_CAMERA_BACK;
				} else if (size.equals("2")) {

					videoCamera = GotaCallSetting.VideoCamera.VIDEO_CAMERA_UVC;
				} else if (size.equals("3")) {

					videoCamera = GotaCallSetting.VideoCamera.VIDEO_CAMERA_OTHER;
				}
				return videoCamera;
			}

			/**
			 * Assigns the GotaCallSetting singleton to the field; the save methods call it after
			 * pushing their values.
			 */
			public void getsetting() {
				mGotaCallSetting = GotaCallSetting.getInstance();
			}

			private void log(String message) {
				Log.d("MDSSettingUtils", message);
			}

			/**
			 * Sends a UserInfo that carries only the IMSI, with null addresses and zero ports.
			 * Nothing is sent when no IMSI is stored or when MDSSystem.getInstance() returns null.
			 */
			public void saveUserInfo()
			{
				String IMSI  = mSharedPreferences.getString(IMSI_KEY, null);
				if(IMSI != null) {
					UserInfo userinfo = new UserInfo("0", IMSI, null, null, 1, null, 0, null, 0, null);
					Log.d(TAG, "--saveUserInfo--IMSI:" + IMSI);
					if (MDSSystem.getInstance() != null)
					{
						MDSSystem.getInstance().setUserInfo(userinfo);
					}
				}
			}
			
			// save main activity selection fp uid to preference
			public void setMainActivitySelectionFPUID(String UID)
			{
				// Writes only when preferences exist; otherwise the UID is silently dropped.
				if( mSharedPreferences != null){
					SharedPreferences.Editor edit = mSharedPreferences.edit();
		            	    edit.putString(SELECTION_UID_KEY, UID);
		            	    edit.commit();
				}
			}
			
			// get main activity selection fp uid from preference
			public String GetMainActivitySelectionFPUID()
			{
				String SelectionUID = null;		        	
				if( mSharedPreferences != null){
					SelectionUID = mSharedPreferences.getString(SELECTION_UID_KEY, null);
				}
				return SelectionUID;
			}
			
			/**
			 * Defaults to dynamic mode on when the reset methods have not stored a value yet.
			 */
			public boolean getHideBitrateMode()
			{
				 boolean buRet = mSharedPreferences.getBoolean(HIDE_BIT_RATE_MODE_KEY, true);
				 return buRet;
			}
			/**
			 * The stored hidden bitrate wins; the per-resolution default applies only when the key
			 * is unset, e.g. "0" (720P) → "2048000", and any code other than 0–2 → the 1080P
			 * value.
			 */
			public String getHideBitRate()
			{
				String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
						DEFAULT_RESOLUTION);
				String DefaultbitRateStr;
				if (videosize.equals("1")) {
					DefaultbitRateStr = DEFAULT_BIT_RATE_FOR_VGA;
				} else if (videosize.equals("2")) {
					DefaultbitRateStr = DEFAULT_BIT_RATE_FOR_QVGA;
				} else if (videosize.equals("0")) {
					DefaultbitRateStr = DEFAULT_BIT_RATE_FOR_720P;
				}
				else
				{
					DefaultbitRateStr = DEFAULT_BIT_RATE_FOR_1080P;
				}
				
				String RetbitRateStr = mSharedPreferences.getString(HIDE_BIT_RATE_KEY, DefaultbitRateStr);
				return RetbitRateStr;
			}
			/**
			 * Always uses the maximum default of 4096000 when unset; the resolution read here does
			 * not change the result.
			 */
			public String getHideMaxBitRate()
			{
				String DefaultbitRateStr = DEFAULT_MAXBIT_RATE_MAX;
				String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
						DEFAULT_RESOLUTION);
				
				String RetbitRateStr = mSharedPreferences.getString(HIDE_MAXBIT_RATE_KEY, DefaultbitRateStr);
				log("DefaultbitRateStr=" + DefaultbitRateStr);
				log("RetbitRateStr=" + RetbitRateStr);
				return RetbitRateStr;
			}
			
			/**
			 * The stored hidden frame rate wins; otherwise 15 for every size except "2" (QVGA),
			 * which gets 25.
			 */
			public String getHideFrameRate()
			{
				String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
						DEFAULT_RESOLUTION);
				String DefaultFrameRateStr;
				if (videosize.equals("1")) {
					DefaultFrameRateStr = DEFAULT_FRAME_RATE_FOR_VGA;
				} else if (videosize.equals("2")) {
					DefaultFrameRateStr = DEFAULT_FRAME_RATE_FOR_QVGA;
				} else if (videosize.equals("0")) {
					DefaultFrameRateStr = DEFAULT_FRAME_RATE_FOR_720P;
				}
				else
				{
					DefaultFrameRateStr = DEFAULT_FRAME_RATE_FOR_1080P;
				}
				return mSharedPreferences.getString(HIDE_FRAME_RATE_KEY, DefaultFrameRateStr);
			}
			
			/**
			 * Returns only the per-resolution default, never the stored HIDE_FRAME_RATE_KEY value:
			 * 25 for "2", 15 otherwise.
			 */
			public int getHideFrameRateMAX()
			{
				int MaxDefaultFrameRate = Integer.parseInt(DEFAULT_FRAME_RATE_FOR_QVGA);
				String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
						DEFAULT_RESOLUTION);
				if (videosize.equals("1")) {
					MaxDefaultFrameRate = Integer.parseInt(DEFAULT_FRAME_RATE_FOR_VGA);
				} else if (videosize.equals("2")) {
					MaxDefaultFrameRate = Integer.parseInt(DEFAULT_FRAME_RATE_FOR_QVGA);
				} else if (videosize.equals("0")) {
					MaxDefaultFrameRate = Integer.parseInt(DEFAULT_FRAME_RATE_FOR_720P);
				}
				else
				{
					MaxDefaultFrameRate = Integer.parseInt(DEFAULT_FRAME_RATE_FOR_1080P);
				}
				return MaxDefaultFrameRate;
			}
			
			/**
			 * Overwrites every hidden rate with the non-GH650 defaults for the stored resolution,
			 * e.g. "0" → frame "15", bit "2048000", max "4096000", dynamic on, and applies them to
			 * MDSSystem.
			 */
			private void resetHideBitAndFrameRate()
			{
				String BitRateStr;
				String MaxBitRateStr = DEFAULT_MAXBIT_RATE_MAX;
				String FrameRateStr;
				boolean dynamic_bit = DEFAULT_BIT_RATE_DYNAMIC_MODE;
				String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
						DEFAULT_RESOLUTION);
				if (videosize.equals("1")) {
					FrameRateStr = DEFAULT_FRAME_RATE_FOR_VGA;
					BitRateStr = DEFAULT_BIT_RATE_FOR_VGA;
				} else if (videosize.equals("2")) {
					FrameRateStr = DEFAULT_FRAME_RATE_FOR_QVGA;
					BitRateStr = DEFAULT_BIT_RATE_FOR_QVGA;
				} else if (videosize.equals("0")) {
					FrameRateStr = DEFAULT_FRAME_RATE_FOR_720P;
					BitRateStr = DEFAULT_BIT_RATE_FOR_720P;
				}
				else
				{
					FrameRateStr = DEFAULT_FRAME_RATE_FOR_1080P;
					BitRateStr = DEFAULT_BIT_RATE_FOR_1080P;
				}
				
				saveHideBitRateAndFrameRate(dynamic_bit, BitRateStr, MaxBitRateStr, FrameRateStr);	
			}
			
			/**
			 * GH650 version: "0" gets the VGA pair (15, 512000); "1" and every other code get the
			 * QVGA pair (25, 384000). The resolution is read with DEFAULT_RESOLUTION "0", so an
			 * unset key gives VGA.
			 */
			private void resetGH650HideBitAndFrameRate()
			{
				String BitRateStr;
				String MaxBitRateStr = DEFAULT_MAXBIT_RATE_MAX;
				String FrameRateStr;
				boolean dynamic_bit = DEFAULT_BIT_RATE_DYNAMIC_MODE;
				String videosize = mSharedPreferences.getString(RESOLUTION_KEY,
						DEFAULT_RESOLUTION);
				if (videosize.equals("0")) {
					FrameRateStr = DEFAULT_FRAME_RATE_FOR_VGA;
					BitRateStr = DEFAULT_BIT_RATE_FOR_VGA;
				} else if (videosize.equals("1")) {
					FrameRateStr = DEFAULT_FRAME_RATE_FOR_QVGA;
					BitRateStr = DEFAULT_BIT_RATE_FOR_QVGA;
				} else {
					FrameRateStr = DEFAULT_FRAME_RATE_FOR_QVGA;
					BitRateStr = DEFAULT_BIT_RATE_FOR_QVGA;
				}
				
				saveHideBitRateAndFrameRate(dynamic_bit, BitRateStr, MaxBitRateStr, FrameRateStr);	
			}
			
			/**
			 * Stores the four hidden values in one commit and then applies them to MDSSystem as an
			 * InitParamForDebug plus the dynamic flag. Any null string returns early, so nothing
			 * is stored or applied.
			 */
			public void saveHideBitRateAndFrameRate(boolean dynamic_bit, String initbit, String maxbit, String frame)
			{
				if(initbit == null || maxbit == null || frame == null)
					return;
				if( mSharedPreferences != null){
					SharedPreferences.Editor edit = mSharedPreferences.edit();
		            edit.putBoolean(HIDE_BIT_RATE_MODE_KEY, dynamic_bit);
		            edit.putString(HIDE_FRAME_RATE_KEY, frame);
		            edit.putString(HIDE_BIT_RATE_KEY, initbit);
		            edit.putString(HIDE_MAXBIT_RATE_KEY, maxbit);
		            edit.commit();
				}
				// Parsing happens after the commit, so a non-numeric value is already saved when
				// Integer.parseInt throws, and MDSSystem is not updated.
				int intbit = Integer.parseInt(initbit);
				int intmaxbit = Integer.parseInt(maxbit);
				int intframe = Integer.parseInt(frame);
				GotaCallSetting.InitParamForDebug bitAndframe = new GotaCallSetting.InitParamForDebug();
				bitAndframe.dynamic_bit = dynamic_bit;
				bitAndframe.dinit_fps = intframe;
				bitAndframe.dinit_bit = intbit;
				bitAndframe.dmax_bit = intmaxbit;
				Log.d(TAG, "intframe=" + bitAndframe.dinit_fps + " ,intbit=" + bitAndframe.dinit_bit + " ,maxbit=" + bitAndframe.dmax_bit);
				
				// The init parameters are set before the dynamic flag is switched.
				MDSSystem.getInstance().setInitParam(bitAndframe);
				MDSSystem.getInstance().useDynamicBitrate(dynamic_bit);
			}

		/**
		 * Defaults to off both when the key is unset and when preferences are missing.
		 */
		public boolean getGPSReportSwitch()
		{	
			boolean reportswitch = false;
			
			if( mSharedPreferences != null){
				reportswitch = (mSharedPreferences.getBoolean(AUTO_REPORT_LOCATION_KEY, false));
			}
			Log.d("MDSStingUtils", "getGPSReportSwitch reportswitch " + reportswitch);
			return reportswitch;
		}
		
		/**
		 * Converts the stored interval from seconds to milliseconds, e.g. "10" → 10000; a
		 * non-numeric value throws NumberFormatException.
		 */
		public long getGPSReportInterval()
		{	
			String reportIntervalString = "10";
			
			if( mSharedPreferences != null){
				reportIntervalString = mSharedPreferences.getString(REPORT_INTERVAL_TIME_KEY,DEFAULT_INTERVAL_TIME_FOR_REPORT);
			}
			Log.d("MDSStingUtils", "getGPSReportInterval reportIntervalString " + reportIntervalString);
			long reportInterval = (Integer.parseInt(reportIntervalString)) * 1000;
			Log.d("MDSStingUtils", "getGPSReportInterval reportInterval " + reportInterval);
			return reportInterval;
		}
		
		/**
		 * The same flag goes to both the GPS manager and MDSSystem, so they stay in step.
		 */
		public void setGPSReportSwitch()
		{	
			boolean gpsSwitch = getGPSReportSwitch();
			Log.d("MDSStingUtils", "setGPSReportSwitch gpsSwitch " + gpsSwitch);
			MDSGPSManager.getInstance().setSettingSwitchGpsReport(gpsSwitch);
			MDSSystem.getInstance().setAutoReport(gpsSwitch);
		}
		
		/**
		 * The GPS manager receives milliseconds, as computed by getGPSReportInterval.
		 */
		public void setGPSReportInterval()
		{	
			long intervalTime = getGPSReportInterval();
			Log.d("MDSStingUtils", "setGPSReportInterval intervalTime " + intervalTime);
			MDSGPSManager.getInstance().setSettingIntervalTime(intervalTime);
		}
		
		public void setIMSINumber(String imsi)
		{
			MDSGPSManager.getInstance().setIMSINumber(imsi);
		}
		
		/**
		 * Silently skipped when the GPS manager instance is not available.
		 */
		public void setServerIP(String serverIp)
		{
			if (MDSGPSManager.getInstance() != null) {
				MDSGPSManager.getInstance().setServerIP(serverIp);
			}
		}
		
		/**
		 * The five values share one commit, so readers see them all updated at once.
		 */
		public void saveGPSReportSystemParam(long interval, long start, long stop, String systemid, String dispatchName)
		{
			Log.d("MDSStingUtils", "saveGPSReportSystemParam interval=" + interval + "start=" + start + "stop= " + stop +"systemid= " + systemid);
			if( mSharedPreferences != null){
				SharedPreferences.Editor edit = mSharedPreferences.edit();
		            	    edit.putLong(REPORT_SYSTEM_INTERVAL_TIME_KEY, interval);
		            	    edit.putLong(REPORT_SYSTEM_START_TIME_KEY, start);
		            	    edit.putLong(REPORT_SYSTEM_STOP_TIME_KEY, stop);
		            	    edit.putString(REPORT_SYSTEM_COMMAND_ID_KEY, systemid);
		            	    edit.putString(REPORT_SYSTEM_COMMAND_DISPATCH_NAME_KEY, dispatchName);
		            	    edit.commit();
			}
		}
		
		/**
		 * Returns 0 when nothing has been saved.
		 */
		public long getGPSReportSystemInterval()
		{
			long reportInterval = DEFAULT_SYSTEM_INTERVAL_TIME_FOR_REPORT;
			if( mSharedPreferences != null){
				reportInterval = mSharedPreferences.getLong(REPORT_SYSTEM_INTERVAL_TIME_KEY, DEFAULT_SYSTEM_INTERVAL_TIME_FOR_REPORT);
			}
			return reportInterval;
		}
		
		public long getGPSReportSystemStartTime()
		{
			long reportStart = DEFAULT_SYSTEM_START_TIME_FOR_REPORT;
			if( mSharedPreferences != null){
				reportStart = mSharedPreferences.getLong(REPORT_SYSTEM_START_TIME_KEY, DEFAULT_SYSTEM_START_TIME_FOR_REPORT);
			}
			return reportStart;
		}
		
		public long getGPSReportSystemStopTime()
		{
			long reportStop = DEFAULT_SYSTEM_STOP_TIME_FOR_REPORT;
			if( mSharedPreferences != null){
				reportStop = mSharedPreferences.getLong(REPORT_SYSTEM_STOP_TIME_KEY, DEFAULT_SYSTEM_STOP_TIME_FOR_REPORT);
			}
			return reportStop;
		}
		
		public String getGPSReportSystemCommandID()
		{
			String commandID = DEFAULT_SYSTEM_COMMAND_ID_FOR_REPORT;
			if( mSharedPreferences != null){
				commandID = mSharedPreferences.getString(REPORT_SYSTEM_COMMAND_ID_KEY, DEFAULT_SYSTEM_COMMAND_ID_FOR_REPORT);
			}
			return commandID;
		}
		
		/**
		 * Defaults to "MDS" when the key is unset, but returns null when preferences are missing.
		 */
		public String getGPSReportSystemDispatchName()
		{
			String dispatchName = null;
			if( mSharedPreferences != null){
				dispatchName = mSharedPreferences.getString(REPORT_SYSTEM_COMMAND_DISPATCH_NAME_KEY, DEFAULT_SYSTEM_DISPATCH_NAME_FOR_REPORT);
			}
			return dispatchName;
		}
		
		/**
		 * Defaults to "0" when unset and returns null only if preferences are missing.
		 */
		public String getStorageSelect() {
			String StorageSelceted = null;
			if( mSharedPreferences != null){
				StorageSelceted = mSharedPreferences.getString(MDSSettingUtils.STORAGE_KEY,
						"0");
			}
			Log.d("MDSStingUtils", "getStorageSelect select storage: " + StorageSelceted);
			return StorageSelceted;

		}
		
		public String getDispatcherID() {
			String dispatcherNumber=DEFAULT_DISPATCH_ID;
			if( mSharedPreferences != null){
				dispatcherNumber = mSharedPreferences.getString(MDSSettingUtils.DISPATCH_KEY,
						DEFAULT_DISPATCH_ID);
			}
			Log.d("MDSStingUtils", "getDispatcherID dispatcherNumber== " + dispatcherNumber);
			return dispatcherNumber;

		}
		
		/**
		 * The static ischangeDispatcher flag is raised even when preferences are missing and the
		 * id is not stored.
		 */
		public void setDispatcherID(String id) {
			if( mSharedPreferences != null){
				Log.d("MDSStingUtils", "setDispatcherID id= " + id);
				SharedPreferences.Editor edit = mSharedPreferences.edit();
		            	    edit.putString(MDSSettingUtils.DISPATCH_KEY, id);
		            	    edit.commit();
			}
			ischangeDispatcher = true;

		}
		
		/**
		 * Unlike the server-address methods, which skip work when no IMSI is stored, this falls
		 * back to DEFAULT_IMSI.
		 */
		public String getIMSINumber() {
			String IMSINumber = DEFAULT_IMSI;
			if( mSharedPreferences != null){
				IMSINumber = mSharedPreferences.getString(MDSSettingUtils.IMSI_KEY,
						DEFAULT_IMSI);
			}
			Log.d("MDSStingUtils", "getIMSINumber IMSINumber== " + IMSINumber);
			return IMSINumber;

		}
		
		/**
		 * Returns the stored IP_KEY as is; the per-link addresses chosen in saveServerAddress are
		 * not applied here.
		 */
		public String getHTTPServerIP() {
			String HttpIP = DEFAULT_IP;
			if( mSharedPreferences != null){
				HttpIP = mSharedPreferences.getString(MDSSettingUtils.IP_KEY,
						DEFAULT_IP);
			}
			Log.d("MDSStingUtils", "getIMSINumber IMSINumber== " + HttpIP);
			return HttpIP;

		}
		
		/**
		 * Defaults to false when the key has never been written.
		 */
		public boolean getAGPSetting()
		{
			boolean AutoAccept = mSharedPreferences.getBoolean(
					MDSSettingUtils.AGP_KEY, DEFAULT_AGP);
			return AutoAccept;
		}
		
		/**
		 * Only stores the flag; it is not pushed to any other component here.
		 */
		public void saveAGPSetting(boolean openflag)
		{
			Log.d("MDSStingUtils", "saveAGPSetting =" + openflag);
			if( mSharedPreferences != null){
				SharedPreferences.Editor edit = mSharedPreferences.edit();
		            	    edit.putBoolean(AGP_KEY, openflag);
		            	    edit.commit();
			}
		}
}
