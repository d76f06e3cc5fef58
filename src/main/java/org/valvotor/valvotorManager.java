/*
 * Singleton that owns the XMPP session. Its constructor starts a looper thread and waits until
 * that thread's Handler exists, then creates the ValvotorWrapper and a default LoginInfo from
 * GotaCallManager's user info. Public request methods only wrap their arguments in a Message with
 * a JINGLE_REQUEST_* code and post it, so they return before the work runs. The worker's switch
 * unpacks msg.obj for each code and calls the matching wrapper method. Login is debounced on a
 * second thread: starteJingleLogin posts loginrunnable after 500 ms, which releases the wrapper
 * and then queues the login request.
 */
package org.valvotor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valtanor.common.UserInfo;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSContactInfo;

import org.linphone.LinphoneManager;

import java.util.concurrent.CountDownLatch;

/**
 * Singleton that feeds XMPP requests to a single worker thread, so ValvotorWrapper calls run one
 * at a time and in order.
 */
public class valvotorManager {
	private static valvotorManager instance;
	private static String TAG = "ValvotorManager";	
	private ValvotorWrapper mwrapper;
	/**
	 * Static handler on a "jinglemanager" HandlerThread. The first starteJingleLogin call that
	 * passes the mconnect check creates it, and later calls reuse it.
	 */
	private static Handler loginhandler = null;
	/**
	 * Runs on the loginhandler thread and releases the wrapper before every login attempt. It
	 * checks LinphoneManager.mconnect again because the flag is read after the 500 ms delay, not
	 * when the login was scheduled.
	 */
	private Runnable loginrunnable = new Runnable(){
		@Override
		public void run() {
			Log.d(TAG, "doRegister--valvotor--release");
			ValvotorWrapper.getInstance().release();
			Log.d(TAG, "--starteJingleLogin");
			Log.d(TAG, "--loginrunnable--jingleLogin");
			
			if(!LinphoneManager.mconnect){
				Log.e(TAG, " mconnect return");
				return;
			}
			jingleLogin(loginfo);
		}
	};
	
	/**
	 * Stays null when the constructor finds no user info. setLoginInfo, joinchatroom and the
	 * join-room worker case all read it, so they rely on construction having found user info.
	 */
	private LoginInfo loginfo;
	/**
	 * The worker thread assigns this and callers read it. The latch below makes the assignment
	 * happen before the constructor returns.
	 */
	private Handler mHandler = null;
	private final CountDownLatch mHandlerReady = new CountDownLatch(1);
	/**
	 * Static, so it is shared by every instance. It is read and written only through the static
	 * synchronized accessors, which hold the class lock.
	 */
	private static boolean loginState = false;

	/**
	 * Jid used for file server requests: sendFile stores it as the SendFileInfo target, and
	 * requestVersionNumber sends its text to it.
	 */
	private final String fileServer  = "fileServer";
	/**
	 * Request codes for the worker switch: codes 101 to 104 are text and file transfers, 201 to
	 * 204 control the session, and 301 fetches the version file.
	 */
	private final int JINGLE_REQUEST_SEND_TXT = 101; 
	private final int JINGLE_REQUEST_SEND_FILE = 102;
	private final int JINGLE_REQUEST_RECV_FILE = 103; 
	private final int JINGLE_REQUEST_HTTP_SEND_FILE = 104; 
	private final int JINGLE_REQUEST_LOGIN = 201;
	private final int JINGLE_REQUEST_LOGOUT = 202;	
	private final int JINGLE_REQUEST_REFRESH = 203;   
	private final int JINGLE_REQUEST_JOIN_CHAT_ROOM = 204;    
	private final int JINGLE_REQUEST_VERSION_FILE = 301;
	
	private String fileSaveDir;
	/**
	 * Display name used when joining chat rooms; when it is empty, the worker uses the login jid
	 * instead.
	 */
	private String mUserName = "";
	
	/**
	 * mHandler stays null until this thread has run Looper.prepare and built it; the constructor
	 * waits for that.
	 */
	private class JingleHandlerThread extends Thread
	{
		@Override
		public void run() {
			// Must run before new Handler() so the handler binds to this thread's looper; without
			// a looper, the Handler constructor throws.
			Looper.prepare();
			mHandler = new Handler()
			{
				public void handleMessage(Message msg) 
				{
					super.handleMessage(msg);					
					// The constructor assigns mwrapper only after the latch releases, so this
					// check drops any message handled before construction finishes.
					if (mwrapper == null)
					{
						Log.d(TAG, "err!! mwrapper is null!");
						return;
					}
					Log.d(TAG, "recv JingleHandlerThread:what="+msg.what +",ag1="+msg.arg1);
					switch (msg.what)
					{
						case JINGLE_REQUEST_SEND_TXT:
							{
								MessageInfo minfo = (MessageInfo)msg.obj;
								mwrapper.sendText(minfo);
							}
							break;
							
						case JINGLE_REQUEST_SEND_FILE:
							{
								SendFileInfo finfo = (SendFileInfo)msg.obj;
								mwrapper.sendFile(finfo);
							}
							break;
							
						case JINGLE_REQUEST_RECV_FILE:
							{
								 RecvFileInfo bfinfo = (RecvFileInfo)msg.obj;
								 // arg1 carries recvFile's long msgId, which the sender narrows to
								 // an int.
								 int msgId = msg.arg1;
								 mwrapper.recvFile(bfinfo,msgId);
							}
							break;
							
						case JINGLE_REQUEST_HTTP_SEND_FILE:
						{
							Log.d("--mdshttp", "--valvotorManager--JINGLE_REQUEST_HTTP_SEND_FILE");
							HttpSendFileInfo httpInfo = (HttpSendFileInfo)msg.obj;
							mwrapper.httpSendFile(httpInfo);
						}
						break;
						
						case  JINGLE_REQUEST_LOGIN:
							{
								Log.d(TAG, "--JINGLE_REQUEST_LOGIN--");
								LoginInfo linfo = (LoginInfo)msg.obj;
								// 12: login complete
								if (mwrapper.login(linfo) == 12)
								{
									Log.d(TAG, "LoginStat EN_LOGIN_COMPLETE ");
									// The XMPP timeout is removed only when login returns 12; any
									// other result leaves it in place.
									mwrapper.removeXmppTimeout();
								}
							}
							break;
							
						case JINGLE_REQUEST_LOGOUT:			
							mwrapper.logout();
							break;
							
						case  JINGLE_REQUEST_REFRESH:
						{
							LoginInfo rlinfo = (LoginInfo)msg.obj;
							mwrapper.refreshRegister(rlinfo);
						}
						break;
						case JINGLE_REQUEST_JOIN_CHAT_ROOM:
						{
							MDSContactInfo info = (MDSContactInfo)msg.obj;
							// The member jid always comes from the default loginfo, never from the
							// message.
							String uid = loginfo.getJid();
							String groupID = info.getUID();
							String name = mUserName;
							// Example: with mUserName empty and a login jid of 1001, the room is
							// joined under the name 1001.
							if (TextUtils.isEmpty(name))
							{
								name = uid;
							}
							Log.d(TAG, "--JingleHandlerThread--uid:"+uid+"--name:"+name+"--groupID:"+groupID);
							mwrapper.joinchatroot(uid, name,groupID);
							Log.d(TAG, "JingleHandlerThread error message:" + msg.what);
						}
						break;
						case JINGLE_REQUEST_VERSION_FILE:
							
							RecvFileInfo vfinfo = (RecvFileInfo)msg.obj;
							mwrapper.getVersionFile(vfinfo);
							break;
						default:
							Log.d(TAG, "JingleHandlerThread error message:" + msg.what);
							break;
					}
				}
			};
			// Counted down only after mHandler is assigned, so the waiting constructor sees a
			// non-null handler. Looper.loop then occupies this thread for good.
			mHandlerReady.countDown();
			Log.e(TAG, "JingleHandlerThread start,id:"+getId());
			Looper.loop();
		}
	}

	/**
	 * The constructor also assigns instance, so both entry points leave a single instance.
	 */
	public static final synchronized valvotorManager getInstance()
	{
		if (instance == null)
		{
			instance = new valvotorManager(null, null,null);
			Log.e(TAG, "ValvotorManager is  be created!");
		}
		return instance;
	}
	
	/**
	 * Toast.makeText needs a looper on the calling thread, so this must be called from one such as
	 * the main thread. Text events show a second toast with the body.
	 */
	public synchronized void onEventArrived(EventInfo einfo)
	{
		Log.d(TAG, "onEventArrievd");
		Toast.makeText(MDSSystem.getInstance().getContext(), einfo.msgType, Toast.LENGTH_SHORT).show();
		if(einfo.msgType.equals("text"))
			Toast.makeText(MDSSystem.getInstance().getContext(), einfo.text, Toast.LENGTH_SHORT).show();
	}
	
	private  valvotorManager(String jid, String pwd, String domain)
	{
		// Assigned first, so any getInstance call made while this constructor runs returns this
		// object instead of building a second one.
		instance = this;
		fileSaveDir = "/storage/sdcard0/MDS";
		loginState = false;
		JingleHandlerThread jthread = new JingleHandlerThread();
		jthread.setName("XmppRequestHandlerThread");
		jthread.start();
		try {
			// If the wait is interrupted, the interrupt flag is restored and construction
			// continues, and mHandler may still be null.
			mHandlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		UserInfo uinfo = GotaCallManager.getInstance().GetUserInfo();
		// Created before the user info check, so mwrapper is set even when the constructor returns
		// early.
		mwrapper = ValvotorWrapper.createAndStart();
		if (uinfo == null)
		{
			Log.e(TAG, "--uinfo is null ,return");
			return;
		}
		// Builds the default login from the user info's server address, port and id, with a fixed
		// password string.
		loginfo = new LoginInfo("",uinfo.getMMIp(), String.valueOf(uinfo.getMMPort()),uinfo.getId(), "888888"); 
	}
	
	/**
	 * Like getInstance, but it returns nothing and only logs when an instance already exists.
	 */
	public static final synchronized void createAndStart()
	{
		if (instance != null)
		{
			Log.e(TAG, "valvotorManager is already created!");	
			return;
		}
		instance = new valvotorManager(null, null,null);
	}
	
	public void setLoginInfo(String ip, String port, String userid, String passwd)
	{
		Log.d(TAG, "--ip:"+ip+"--port:"+port+"--userid:"+userid);
		
		// A null ip or port leaves the current settings untouched and queues nothing.
		if (ip == null || port == null)
		{
			return;
		}
		
		// Same ip, port and user means nothing changes and no logout is queued. A change of
		// password alone is therefore ignored.
		if (TextUtils.equals(loginfo.getIp(), ip) && TextUtils.equals(loginfo.getPort(), port)
				&& TextUtils.equals(userid, loginfo.getJid()))
			return;
		loginfo.setServer(ip, port);
		loginfo.setUserInfo(userid, passwd);
		Log.d(TAG, "--valvotor--logout");
		// The logout is queued on the worker. The updated loginfo object is used by the next
		// login, such as the one loginrunnable queues.
		jingleLogout();
	}
	
	public LoginInfo getDefaultLoginfo()
	{
		return loginfo;
	}
	
	public static synchronized void setLoginState(boolean login)
	{
		loginState = login;
	}
	
	public static synchronized boolean getLoginState()
	{
		return loginState;
	}
	
	public synchronized void setFileSaveDir(String path){
		fileSaveDir = path;
	}
	
	public void setUserName(String userName){
		this.mUserName = userName;
		Log.d(TAG, "--setUserName:"+userName);
	}
	
	public String getUserName(){
		return this.mUserName;
	}
	
	/**
	 * Returns -1 without scheduling anything when LinphoneManager.mconnect is false, and 0 once a
	 * login is scheduled.
	 */
	public synchronized int starteJingleLogin()
	{
		if(!LinphoneManager.mconnect){
			Log.e(TAG, " mconnect return");
			return -1;
		}
		if(loginhandler== null){
			HandlerThread handlerThread = new HandlerThread("jinglemanager");
			handlerThread.start();
			loginhandler = new Handler(handlerThread.getLooper());
			Log.d(TAG, "loginhandler = new handler");

		}
		// Removing the pending run first merges calls made within 500 ms into one login. For
		// example, calls at 0 ms and 300 ms give a single run at 800 ms.
		loginhandler.removeCallbacks(loginrunnable);
		loginhandler.postDelayed(loginrunnable, 500);
		return 0;
	}
	
	public synchronized void stopJingleLogin()
	{
		// Cancels only the delayed runnable; a login request already queued on the worker still
		// runs.
		setLoginState(false);
		if(loginhandler != null)
			loginhandler.removeCallbacks(loginrunnable);
	}
	
	public int jingleLogout()
	{
		// Skips posting when the worker handler isn't set yet, and returns 0 either way.
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			msg.what = JINGLE_REQUEST_LOGOUT;
			msg.obj = null;
			mHandler.sendMessage(msg);
		}
		return 0;
	}
	
	/**
	 * Called only from loginrunnable. It queues the login and returns before the wrapper acts on
	 * it.
	 */
	private int jingleLogin(LoginInfo logInfo)
	{
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			msg.what = JINGLE_REQUEST_LOGIN;
			msg.obj = logInfo;
			mHandler.sendMessage(msg);
		}
		return 0;
	}
	
	/**
	 * The LoginInfo is passed by reference, so the worker sees any changes made to it before it
	 * handles the message.
	 */
	public synchronized void refreshRegister(LoginInfo logInfo)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = JINGLE_REQUEST_REFRESH;
		msg.obj = logInfo;
		mHandler.sendMessage(msg);
	}
	
	public synchronized void requestVersionNumber()
	{
		// The sender name is the contact name stored for the current user id, or "Default" when no
		// contact entry exists.
		UserInfo uinfo = GotaCallManager.getInstance().GetUserInfo();
		String id = uinfo.getId();
		String userName;
		MDSContactInfo cinfo = MDSSystem.getInstance().queryNumberByUID(id);
		if(cinfo == null){
			userName = "Default";	
		} else {
			userName = cinfo.getName();
		}
		final String msgId = "GET_VERSION";
		MessageInfo msgInfo = new MessageInfo(userName, 
				fileServer, "chat", "I want the version number", null, msgId);
		Message msg = mHandler.obtainMessage();
		msg.what = JINGLE_REQUEST_SEND_TXT;
		msg.obj = msgInfo;
		mHandler.sendMessage(msg);
	}
	
	public synchronized void requestVersionFile()
	{
		String msgId = "GET_VERSION_FILE";
		// Builds a fixed request naming the fileserver account, GotaMDS.apk and message id
		// GET_VERSION_FILE; the worker passes it to getVersionFile.
		RecvFileInfo info = new RecvFileInfo("fileserver","fileserver", 
				"GotaMDS.apk", "GotaMDS.apk", null,
				"chat", msgId,
				"RequestFile");
		Message msg = mHandler.obtainMessage();
		msg.what = JINGLE_REQUEST_VERSION_FILE;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Queues a text message for sending.
	 * @param msgInfo the message to send
	 * @return always 0
	 */
	public synchronized int sendText(MessageInfo msgInfo)
	{
		Log.d(TAG, "to:"+msgInfo.strToJid);
		Message msg = mHandler.obtainMessage();
		msg.what = JINGLE_REQUEST_SEND_TXT;
		msg.obj = msgInfo;
		mHandler.sendMessage(msg);
		return 0;
	}
	
	public synchronized int joinchatroom(MDSContactInfo info)
	{
		Log.d(TAG, "joinchatroom uid:"+loginfo.getJid()+"--groupID:"+info.getUID());
		Message msg = mHandler.obtainMessage();
		msg.what = JINGLE_REQUEST_JOIN_CHAT_ROOM;
		msg.obj = info;
		mHandler.sendMessage(msg);
		
		return 0;
	}
	
	/**
	 * Queues a file to be sent to a user through the file server.
	 * @param desJid the receiving user id
	 * @param filename the url of the file
	 * @return always 0
	 */
	public synchronized int sendFile(String desJid, String filename, String fromJid, String desUtype, String msgid)
	{
		Log.d(TAG, "sendfile to:"+desJid+" id:"+msgid);
		Log.d(TAG, "url:"+filename);
		// fileServer fills strToJID, desJid fills strDesJID and fromJid fills strFromName,
		// following SendFileInfo's constructor order.
		SendFileInfo fileInfo = new SendFileInfo(fileServer, desJid, filename,
				fromJid, desUtype, msgid);
		Message msg = mHandler.obtainMessage();
		msg.what = JINGLE_REQUEST_SEND_FILE;
		msg.obj = fileInfo;
		mHandler.sendMessage(msg);
		return 0;
	}
	
	public synchronized int httpSendFile(HttpSendFileInfo fileInfo){
		
		// A null fileInfo queues nothing and still returns 0.
		if(fileInfo != null){
			Log.d(TAG, "--valvotorManager--httpSendFile--receiveId:" +fileInfo.getStrToJID()
					+"--sendId:"+fileInfo.getStrDesJID()
					+"--url:"+fileInfo.getStrUrl()
					+"--from:"+fileInfo.getStrFromName()
					+"--messageId:"+fileInfo.getStrMsgid()
					+"--fileId:"+fileInfo.getStrFileId()
					+"--fileName:"+fileInfo.getStrFileName());
			
			Message msg = mHandler.obtainMessage();
			msg.what = JINGLE_REQUEST_HTTP_SEND_FILE;
			msg.obj = fileInfo;
			mHandler.sendMessage(msg);
		}
		
		return 0;
	}
	
	public synchronized int recvFile(RecvFileInfo fileinfo, long msgId)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = JINGLE_REQUEST_RECV_FILE;
		// Values beyond the int range wrap when cast. For example, 2^32 + 5 arrives at the worker
		// as 5.
		msg.arg1 = (int)msgId;
		msg.obj = fileinfo;
		mHandler.sendMessage(msg);
		return 0;
	}

}
