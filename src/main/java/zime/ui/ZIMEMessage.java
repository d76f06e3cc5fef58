/*
 * Defines integer message codes in two nested holders: one for commands named after a JNI thread
 * (parameters, starting and stopping calls, audio or audio-video mode, DTMF, devices) and one for
 * view actions.
 */
package zime.ui;

public class ZIMEMessage {
	
	/**
	 * Codes here run from 1 to 17 without gaps.
	 */
	class JniThreadMessage
	{
		public final static int SET_PARAM = 1;
		public final static int SET_PARAM_RUNTIME = 2;
		public final static int START = 3;			//开始通话(开始收发音频)
		public final static int STOP = 4;			//停止通话(停止收发音频)
		public final static int EXIT = 5;
		public final static int UPDATE_CONF = 6;	//更改配置
		public final static int STARTSEND = 7;		//开始发送音频数据
		public final static int STARTRECV = 8;		//开始接收音频数据
		public final static int SENDDTMF = 9;		//发送拨号信息(数字键盘)
		//音频部分
		public final static int ASTART_BY_AVCLIENTINTERFACE = 10;
		public final static int TOA = 11;
		public final static int TOAV = 12;
		public final static int SET_VIDEOPARAM = 13;
		public final static int SET_AUDIOPARAM_BEFORSTART = 14;
		//配置部分
		public final static int CONF_PARAM = 15;
		public final static int CONNECT_DEVICE = 16;
		public final static int DISCONNECT_DEVICE = 17;
	}
	
	/**
	 * Numbering restarts at 1, so 1 means SET_PARAM in one holder and TOASTSHOW_ZIME here; a code
	 * is only meaningful together with its holder.
	 */
	class ViewMessage
	{
		public final static int TOASTSHOW_ZIME = 1;
		public final static int START_ZIMEVIDEOCLIENT_AV = 2;
		public final static int START_ZIMEVIDEOCLIENT_A = 3;
		public final static int START_ZIMECLIENT = 4;
		public final static int STOP_ZIME = 5;
		public final static int TABSWITCH_ZIME = 6;      //切换TabHost界面
	}

}
