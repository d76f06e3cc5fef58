/*
 * Holds call and video preferences in one lazily built instance that every caller reaches through
 * synchronized static methods, so all callers see the same fields. Each enum ties a preset to an
 * int fixed at declaration, and only VideoBandWidth exposes that int, through getIntBandWidth.
 * setInitParamForDebug merges a supplied parameter set into the setting's own copy. destroy drops
 * the shared reference, so the next getInstance or create starts again from constructor defaults.
 */
package com.valtanor.common;

public class GotaCallSetting {
	public static enum VideoSize {
		VIDEO_SIZE_QVGA(256 * 300),
		VIDEO_SIZE_VGA(640 * 480),
		VIDEO_SIZE_720P(1280 * 720),
		VIDEO_SIZE_1080P(1920 * 1080);
		
		private int mIndex;
		private VideoSize(int index){mIndex = index;}
	};
	
	public static enum VideoQuality {
		VIDEO_QUALITY_DEFAULT(0),
		VIDEO_QUALITY_LOW_DELAY(1),
		VIDEO_QUALITY_FLUENT(2),
		VIDEO_QUALITY_ZEROLATENCY(3);
		
		private int mQuality;
		private VideoQuality(int quality) {mQuality = quality;}
	}
	
	public static enum VideoFps {
		VIDEO_FPS_LOW(10),
		VIDEO_FPS_MID(15),
		VIDEO_FPS_HIGH(25);
		
		private int mfps;
		private VideoFps (int fps) {mfps = fps;}
	};
	
	public static enum VideoBandWidth {
		VIDEO_BW_NONE(10),
		VIDEO_BW_WIFI(30),
		VIDEO_BW_3G(300),
		/**
		 * 2 * 1024 evaluates to 2048, the number getIntBandWidth returns for this preset.
		 */
		VIDEO_BW_LTE(2 * 1024);
				
		private int mBandWidth;
		private VideoBandWidth(int bandwidth){mBandWidth = bandwidth;}
		
		public int getIntBandWidth() {
			return mBandWidth;
		}
	};
	
	public static enum VideoCamera {
		VIDEO_CAMERA_BACK(0),
		VIDEO_CAMERA_FRONT(1),
		VIDEO_CAMERA_UVC(2),
		VIDEO_CAMERA_OTHER(3);
		
		private int mCamera;
		private VideoCamera(int camera) {mCamera = camera;}
	};
	
	/**
	 * The setting keeps its own instance of this class and copies values into it, so edits to a
	 * caller's object after the call do not reach the setting.
	 */
	public static class InitParamForDebug {
		public boolean dynamic_bit = true;
		public int dinit_fps = 30;
		public int dinit_bit = 512000;
		public int dmax_bit = 4096000;
	}
	/**
	 * Null until create or getInstance first runs, and null again after destroy; only the three
	 * synchronized static methods touch it.
	 */
	private static GotaCallSetting instance = null;
	
	private boolean autoAccept = true;
	private VideoSize vsize = VideoSize.VIDEO_SIZE_VGA;
	private VideoQuality vquality = VideoQuality.VIDEO_QUALITY_DEFAULT;
	private VideoFps vfps = VideoFps.VIDEO_FPS_HIGH;
	private VideoBandWidth vbandwidth = VideoBandWidth.VIDEO_BW_NONE;
	private int vcamera = 0;
	private InitParamForDebug vinitParam = new InitParamForDebug();
	private boolean autoFocus = true;
	
	/**
	 * Runs after the field initializers, so its values win: a new instance starts with
	 * VIDEO_FPS_LOW and VIDEO_BW_LTE, not the initializer values, and with autoFocus false, while
	 * vquality keeps VIDEO_QUALITY_DEFAULT from its initializer.
	 */
	private GotaCallSetting(){
		autoAccept = true;
		vsize = VideoSize.VIDEO_SIZE_VGA;
		vfps =  VideoFps.VIDEO_FPS_LOW;
		vbandwidth = VideoBandWidth.VIDEO_BW_LTE;
		
		vcamera = 0;
		autoFocus = false;
	}
	
	public final static synchronized GotaCallSetting create() {
		GotaCallSetting st = null;
		
		if (instance != null) {
			st = instance;
		}else {
			instance = new GotaCallSetting();
			st = instance;
		}
		
		return st;
	}
	
	/**
	 * Calls create while already holding the class lock; Java monitors are reentrant, so this
	 * nested synchronized call does not block.
	 */
	public final static synchronized GotaCallSetting getInstance() {
		if (instance == null){
			instance = create();
		
		}
		return instance;
	}
	
	/**
	 * Clears only the static reference: objects already handed out keep working, and values set on
	 * them do not carry into the next instance.
	 */
	public final static synchronized void destroy() {
		instance = null;
	}
	
	public void setAutoAccept(boolean val) {
		autoAccept = val;
	}
	
	public boolean getAutoAccept() {
		return autoAccept;
	}
	
	public void setVideoSize(VideoSize  val) {
		vsize = val;
	}
	
	public VideoSize getVideoSize() {
		return vsize;
	}
	
	public void setVideoQuality(VideoQuality val) {
		vquality = val;
	}
	
	public VideoQuality getVideoQuality() {
		return vquality;
	}
	
	public void setVideoFps(VideoFps val) {
		vfps = val;
	}
	public VideoFps getVideoFps() {
		return vfps;
	}
	
	public void setVideoBandWidth(VideoBandWidth val) {
		vbandwidth = val;
	}
	
	
	public VideoBandWidth getVideoBandWidth() {
		return vbandwidth;
	}
	
	/**
	 * Stored as a plain int with no range check, so any number is kept; the default 0 equals the
	 * int given to VIDEO_CAMERA_BACK.
	 */
	public void setVideoCamera(int val) {
		vcamera = val;
	}
	
	public int getVideoCamera() {
		return vcamera;
	}
	
	/**
	 * dynamic_bit is always copied, but each number only when it is above zero. On a fresh
	 * instance, passing dinit_fps 0 and dinit_bit 256000 keeps fps at 30 and sets the bit value to
	 * 256000. A null argument throws NullPointerException.
	 */
	public void setInitParamForDebug(InitParamForDebug vparam) {
		vinitParam.dynamic_bit = vparam.dynamic_bit;
		if(vparam.dinit_bit > 0) {
			vinitParam.dinit_bit = vparam.dinit_bit;
		}
		if(vparam.dmax_bit > 0) {
			vinitParam.dmax_bit = vparam.dmax_bit;
		}
		
		if(vparam.dinit_fps > 0) {
			vinitParam.dinit_fps = vparam.dinit_fps;
		}
	}
	
	public boolean getInitParamDynamicBitrate() {
		return vinitParam.dynamic_bit;
	}
	
	public int getInitParamFps() {
		return vinitParam.dinit_fps;
	}
	
	public int getInitParamBitrate() {
		return vinitParam.dinit_bit; 
	}
	
	public int getInitParamMaxBitrate() {
		return vinitParam.dmax_bit;
	}
	
	public void setAutoFocus(boolean val) {
		autoFocus = val;
	}
	
	public boolean getAutoFocus() {
		return autoFocus;
	}
}
