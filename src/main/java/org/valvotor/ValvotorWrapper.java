/*
 * Java side of a native messaging library: outgoing calls (login, text, file send and receive,
 * chat room join) forward to native methods, and results come back through the static
 * postEventFromNative. That callback packs the strings into an EventInfo, picks a what code from
 * msgType and posts it to a Handler on its own HandlerThread, so handleMessage does the
 * message-store updates and manager reports on that one thread. The constructor loads the library
 * and starts the thread, so an instance must exist before any native call. Two static maps link a
 * file receive request to its completion event, and login arms a 2-second timeout that a login
 * event cancels.
 */
package org.valvotor;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.UserInfo;
import com.valtanor.sms.MessageHelp;
import com.valtanor.sms.SmsPermitUtils;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSmsManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ValvotorWrapper {
	//for recv msg type
	public final static int MESSAGE_TEXT = 0;
	public final static int MESSAGE_LOGIN = 1;
	public final static int MESSAGE_SEND_FILE = 2;
	// receive the file path from server
	public final static int MESSAGE_FROM_FILE = 3;
	// receive the server push the available message
	public final static int MESSAGE_ACCEPT_FILE = 4;
	// save the available file to specified folder
	public final static int MESSAGE_SAVE_FILE_PATH = 5;
	public final static int MESSAGE_RECV_FILE_PATH = 6;
	public final static int MESSAGE_GET_FILE = 7;
	
	public final static int MESSAGE_LOGOUT = 8;
	
	public final static int MESSAGE_PING = 9;
	
	public final static int GLOBAL_ERROR = 9;
	/**
	 * Error code values; handleMessage compares an event's errCode against SUCCESS.
	 */
	public final static int SUCCESS						=0;
	public final static int PARA_ERROR					=1;
	public final static int INIT_FAILURE				=2;
	public final static int SERVER_NOT_SUPPORT			=3;
	public final static int NEGOTIATION_FAILURE			=4;
	public final static int PORT_ERROR					=5;
	public final static int TIMEOUT						=6;
	public final static int WRONG_NAME_OR_PASSWORD		=7;
	public final static int SERVER_ERROR				=8;
	public final static int MESSAGE_DOWNLOAD_PROGRESS = 10;
	public final static int MESSAGE_VERSION = 11;
	
	public final static int MESSAGE_RECV_FILE_HTTP = 12;
	
	/**
	 * Strings matched against the msgType that native code reports; GET_VERSION and
	 * GET_VERSION_FILE are matched against msgId instead.
	 */
	public final static String MESSAGE_TYPE_TEXT = "text";
	public final static String MESSAGE_TYPE_LOGIN = "login";
	public final static String MESSAGE_TYPE_SEND_FILE = "sendFile";
	public final static String MESSAGE_TYPE_FROM_FILE = "fromFilePath";
	public final static String MESSAGE_TYPE_ACCEPT_FILE = "newComingFile";
	public final static String MESSAGE_TYPE_SAVE_FILE_PATH = "saveFilePath";
	public final static String MESSAGE_TYPE_RECV_FILE_PATH = "recvFilepath";
	public final static String MESSAGE_TYPE_GET_FILE = "getFile";
	public final static String MESSAGE_TYPE_PING = "ping";
	public final static String MESSAGE_TYPE_DOWNLOAD_PROGRESS = "downloading";
	public final static String MESSAGE_TYPE_GET_VERSION = "GET_VERSION";
	public final static String MESSAGE_TYPE_GET_VERSION_FILE = "GET_VERSION_FILE";
	public final static String MESSAGE_TYPE_RECV_FILE_HTTP = "recvFileHttp";

	private static final String TAG = "valvotor";
	private static ValvotorWrapper instance = null;
	private static MessageEventHandler mHandler = null;
    /**
     * Maps a requested file name to the message id given to recvFile, so the later save-path event
     * can update that message; filled by recvFile and emptied entry by entry on
     * MESSAGE_SAVE_FILE_PATH.
     */
    private static Map<String, Integer> downloadingFiles = null;
    /**
     * Marks thumbnail file names requested for video messages, so the save-path event renames the
     * result to .mp4.
     */
    private static Map<String, Boolean> mDownVideos = null;
    private static EventCallback mCbListener;
    public static OnXmppLoginStateChangeListener onXmppLoginStateChangeListener;
    
	interface EventCallback{
		public void onEventArrived(EventInfo event);
	}
	
	// reports a login failure if the server does not answer in time
	static Runnable xmppLoginTimeoutRunnable = new Runnable(){
		// Runs on the worker thread once the 2000 ms delay set in login passes with no login
		// event, and reports errCode -9, which handleMessage treats as not logged in.
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = ValvotorWrapper.MESSAGE_LOGIN;
			EventInfo event = new EventInfo();
			event.errCode = -9;
			msg.obj = event;
			Log.d(TAG," --xmppLoginTimeoutRunnable--errCode = "+event.errCode);
    		mHandler.sendMessage(msg);
		}
    };
    
    public interface OnXmppLoginStateChangeListener{
    	public void onStateChanged(int errCode);
    }
    
    
	public void setEventListener(EventCallback eventListener){
		mCbListener = eventListener;
	}

	//login operation
	public int login(LoginInfo loginInfo){
		// Removing before posting keeps a single pending timeout when login is called again;
		// mHandler is static and is null only until the constructor has run.
		if (mHandler != null) {
			mHandler.removeCallbacks(xmppLoginTimeoutRunnable);
			mHandler.postDelayed(xmppLoginTimeoutRunnable, 2000);
		}
		// The native result is returned as is; handleMessage learns the outcome from a login event
		// or from the timeout.
		return native_login(loginInfo);
	}

	/**
	 * Cancels a pending login timeout without touching the session; always returns 0.
	 */
	public int removeXmppTimeout() {
		if (mHandler != null) {
			mHandler.removeCallbacks(xmppLoginTimeoutRunnable);
		}
		return 0;
	}
	
	public void setOnXmppLoginStateChangeListener(OnXmppLoginStateChangeListener dc){
		onXmppLoginStateChangeListener = dc;
	}
	
	public void logout(){
		native_logout();
	}

	public void release(){
		Log.d(TAG, "--qrs-- waiting for resouce release");
		native_release();

	}
	//send original text message
	public void sendText(MessageInfo msgInfo){
		native_sendText(msgInfo);
	}
	//send original file information
	public String sendFile(SendFileInfo sendInfo){
		return native_sendFile(sendInfo);
	}
	
	//send file over http
	public int httpSendFile(HttpSendFileInfo sendInfo){
		return native_http_sendFile(sendInfo);
	}
	
	public int joinchatroot(String  strJid,String strBuddyName,String strMucName){
		Log.d(TAG, "--joinchatroot--uid:"+strJid+"--name:"+strBuddyName+"--groupID:"+strMucName);
		return native_join_chat_room(strJid, strBuddyName, strMucName);
	}
	
	//recv file
	public String recvFile(RecvFileInfo sendInfo , int mMsgId){
		// The name is recorded before the native call, so the entry exists before any completion
		// event for it is handled; a second request for the same name replaces the earlier id.
		Log.d(TAG, "I want to recvFile " + sendInfo.strSaveFilePath + " and the MsgId is:" + mMsgId);
		downloadingFiles.put(sendInfo.strFileName, mMsgId);
		return native_recvFile(sendInfo);
	}
	
	public void getVersionFile(RecvFileInfo sendInfo){
		// Unlike recvFile, nothing is recorded in downloadingFiles, and the native return value is
		// dropped.
		Log.d(TAG, "get version file");
		native_recvFile(sendInfo);
	}
	
	//after received a available message from the server, accept the file
	public int acceptFile(String strFileID, String strFilePath) {
		return native_acceptFile(strFileID, strFilePath);
	}
	
	//refresh the register server,reset the online status to peer side
	public void refreshRegister(LoginInfo logInfo){
		native_refreshRegister(logInfo);
	}

	private ValvotorWrapper(){
		// The library must be loaded before any native method is called, so this comes first.
		System.loadLibrary("valvotor");
		// Events are handled on this dedicated looper thread rather than on the thread that calls
		// postEventFromNative.
		HandlerThread workThread = new HandlerThread("valvotor");
		workThread.start();
		Looper sLooper = workThread.getLooper();		
		// mHandler and both maps are static, so the static callbacks use the objects made by this
		// construction.
		mHandler = new MessageEventHandler(this, sLooper);
		downloadingFiles = new HashMap<String, Integer>();
		mDownVideos = new HashMap<>();
	}
	
	public static ValvotorWrapper getInstance(){
		// Creates the single instance on first call and returns it afterwards.
		if(instance==null)
			instance = new ValvotorWrapper();
		return instance;
	}	
	
	/**
	 * Same as getInstance but under the class lock; when an instance already exists it logs an
	 * error and returns that instance.
	 */
	public static final synchronized ValvotorWrapper createAndStart() {
		if (instance != null) {
			Log.e(TAG, "valvotorManager is already created!");
		} else {
			instance = new ValvotorWrapper();
		}
		return instance;
	}

	/**
	 * Receives every field as a string, builds an EventInfo, converts errCode, fileSize and
	 * progress, maps msgType to a what code and posts the event to the worker thread.
	 */
	public static void postEventFromNative(
			String strError,
			String remoteJid,
			String localJid,
			String type,
			String msgType,
			String strMessage,
			String fileId,
			String fileDes,
			String sendFileName,
			String saveFileName,
			String fileSize,
			String progress,
			String msgId
			){
		
		EventInfo ei = new EventInfo();
		try{
			// If strError is not a number the field keeps its default 0, equal to SUCCESS, so the
			// event is handled as a success.
			ei.errCode = Integer.parseInt(strError);
		} catch (NumberFormatException ex) {
			Log.d(TAG, ex.getLocalizedMessage()+" and the errCode is" + strError);
		}
		ei.fromJid = remoteJid;
		ei.msgType = msgType;
		ei.text = strMessage;
		ei.uerJid = localJid;
		ei.chatType = type;
		ei.msgId = msgId;
		
		ei.fileInfo.desJid = fileDes;
		ei.fileInfo.saveFileName = saveFileName;
		ei.fileInfo.sendFileName = sendFileName;
		ei.fileInfo.fileId = fileId;
		try{
			// An unparsable fileSize or progress leaves the field as BackFileInfo set it; the
			// event is still posted.
			ei.fileInfo.fileSize = Long.parseLong(fileSize);
		} catch (NumberFormatException ex) {
			Log.d(TAG, ex.getLocalizedMessage()+" and the fileSize is" + fileSize);
		}
		try{
			ei.fileInfo.progressSize = Long.parseLong(progress);
		} catch (NumberFormatException ex) {
			Log.d(TAG, ex.getLocalizedMessage()+" and the progressSize is" + progress);
		}
		
		Log.d(TAG, " postEventFromNative "+" fromJid = "+remoteJid+
				" desJid = "+fileDes+" msgType = "+ei.msgType+
				" msgid = "+ei.msgId+
				" text = "+strMessage+" uerJid = "+localJid+
				" chatType = "+ type + "  errCode = "+strError);
        // Any msgType not matched below, null included, is posted as MESSAGE_TEXT.
        int msgType1 = MESSAGE_TEXT;
        // Cancelling here, before posting, means a login reply within 2000 ms keeps the timeout
        // from also reporting -9.
        if (MESSAGE_TYPE_LOGIN.equals(ei.msgType) ) {
			if (mHandler != null) {
				Log.d(TAG, "--remove xmppLoginTimeoutRunnable");
				mHandler.removeCallbacks(xmppLoginTimeoutRunnable);
			}
        	msgType1 = MESSAGE_LOGIN;
        }else if (MESSAGE_TYPE_TEXT.equals(ei.msgType) ) {
			// A text event whose msgId is GET_VERSION is posted as MESSAGE_VERSION instead; for
			// example msgType text with msgId GET_VERSION gives what 11.
			if (MESSAGE_TYPE_GET_VERSION.equals(ei.msgId)) {
				msgType1 = MESSAGE_VERSION;
			} else {
				msgType1 = MESSAGE_TEXT;
			}
        } else if(MESSAGE_TYPE_ACCEPT_FILE.equals(ei.msgType)) {
            msgType1 = MESSAGE_ACCEPT_FILE;
        }else if(MESSAGE_TYPE_SEND_FILE.equals(ei.msgType)) {
        	msgType1 = MESSAGE_SEND_FILE;
        }else if(MESSAGE_TYPE_FROM_FILE.equals(ei.msgType)) {
        	msgType1 = MESSAGE_FROM_FILE;
        }else if(MESSAGE_TYPE_RECV_FILE_PATH.equals(ei.msgType)) {
          	msgType1 = MESSAGE_RECV_FILE_PATH;
        }else if (MESSAGE_TYPE_SAVE_FILE_PATH.equals(ei.msgType)) {
        	msgType1 = MESSAGE_SAVE_FILE_PATH;
        }
        else if(MESSAGE_TYPE_PING.equals(ei.msgType)) {
        	msgType1 = MESSAGE_PING; 
        }else if(MESSAGE_TYPE_DOWNLOAD_PROGRESS.equals(ei.msgType)) {
        	msgType1 = MESSAGE_DOWNLOAD_PROGRESS; 
        }else if(MESSAGE_TYPE_RECV_FILE_HTTP.equals(ei.msgType)) {
        	msgType1 = MESSAGE_RECV_FILE_HTTP; 
        	Log.d("--mdshttp","--ValvotorWrapper--recvFileHttp");
        }

	    // Before the singleton exists there is no handler, so the event is logged and dropped.
	    if (mHandler == null) {
	        Log.d(TAG, "mHandler is null");
	        return;
	    }

	    Message msg = new Message();
	        msg.what = msgType1 ;
	        msg.obj = ei;
	        // sendMessage returns false when the looper is quitting; that result is only logged.
	        boolean ret = mHandler.sendMessage(msg);
	        Log.d(TAG, "mHandler what:" + msg.what + ret + "msg info" + ei.text);

	}

	/**
	 * Runs each event on the worker looper and switches on its what code; file receives span
	 * several events, linked through the outer static maps.
	 */
	static class MessageEventHandler extends Handler {
		private static final String TAG = "ValvotorWrapper";
		private ValvotorWrapper mJingle;
		private String mFilePath = null;
		private String mFileID = null;
		private SendFileInfo mSendFileInfo;
		private String fileServer;
		
		public MessageEventHandler(ValvotorWrapper sJingle,
				Looper looper) {
			super(looper);
			mJingle = sJingle;
		}

		/**
		 * Compares canonical paths, so dot segments and links are resolved first: with folder
		 * storage/MDS, storage/MDS/a.jpg is inside, while storage/MDS/../x.jpg resolves to
		 * storage/x.jpg and is outside.
		 */
		private static boolean isInsideFolder(File folder, File file) {
			try {
				// The trailing separator stops a sibling such as storage/MDS2/a from counting as
				// inside MDS.
				String base = folder.getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// Each event reaches here with an EventInfo as obj, from postEventFromNative, the
			// login timeout or the contact retry below.
			EventInfo info = (EventInfo) msg.obj;
			Log.d(TAG, "--tuv-- recv ValvotorWrapper msg:" + msg.what);
			switch (msg.what) {
			case MESSAGE_TEXT:
			    String jid;
			    String text;
				Log.d(TAG, "--tuv-- recv MESSAGE_TEXT: " + info.text + "--chatType:" + info.chatType);

			    new MessageInfo(info.fromJid, null, info.fromUType, info.text,null, info.msgId);
			    //save  the message
			    text = info.text;
			    jid = info.fromJid;
			    Log.d(TAG, "--tuv-- jid:" + jid);

			    if (info.errCode == SUCCESS) {
			        // Permission grant messages are stored with a readable header plus the listed
			        // content (an App header for type 2, otherwise WiFi) instead of the raw text.
			        if(SmsPermitUtils.IsMSGZILTE(info.text)){
			        	if(SmsPermitUtils.getType()==2)
			        		text="您被授权以下App权限:\n"+SmsPermitUtils.getContent();
			        	else
			        		text="您被授权以下WiFi权限:\n"+SmsPermitUtils.getContent();
			        }
			        MessageHelp.insertMessage(jid, text, 0, 1, info.uerJid, info.chatType, -1);
			    } else {
			        // need to update the send message
			        // to be send Failed
			        Log.d(TAG, "--qrs-- update RecentMessage: " + info.msgId + "--text:" + info.text);
			        // Error text 406 with chatType error shows the not-in-group toast before the
			        // status update.
			        if("406".equals(info.text) && "error".equals(info.chatType)){
			        	PubFunction.showToast(MDSApplication.getContext(), R.string.send_error_not_ingroup);
			        }
			        MessageHelp.updateRecentMessage(0, info.msgId);
			    }

				// Reported for both success and error.
				GotaCallManager.getInstance().reportJingleTextRecv(info);



				break;

			case MESSAGE_LOGIN:
		        Log.d(TAG, "--tuv-- recv MESSAGE_LOGIN errcode:" + info.errCode );
				// Only errCode 0 marks the login as up; the timeout's -9 and any other code mark
				// it down, and the listener then gets the raw code.
				if (info.errCode == 0) {
					valvotorManager.setLoginState(true);
		        } else if (info.errCode == -9) {
		        	Log.d(TAG, "--qrs-- recv MESSAGE_LOGOUT,release the resource");
		            valvotorManager.setLoginState(false);
		        } else {
		        	valvotorManager.setLoginState(false);
		        }
				
				if(onXmppLoginStateChangeListener!=null){
					onXmppLoginStateChangeListener.onStateChanged(info.errCode);
				}
				GotaCallManager.getInstance().reportJingleXmppLoginState(info);
				break;

			case MESSAGE_SEND_FILE:
		        // Uploads to the file server are reported whatever the errCode; for other targets
		        // only a failure is acted on, marking the message with status 2.
		        if (info.fileInfo.desJid.equals("fileserver")) {
		        	 if (info.errCode == SUCCESS) {
		            } 
	        	 	GotaCallManager.getInstance().reportJingleUploadFileComplete(info);
		        }else {
		        	if (info.errCode != SUCCESS) {
		                MessageHelp.updateRecentMessage(2, info.msgId);
		            }
				}
			    break;
			case MESSAGE_GET_FILE:
				break;
			case MESSAGE_FROM_FILE:
		        Log.d(TAG, "received the file path from file server");
				break;
			case MESSAGE_ACCEPT_FILE:
		        Log.d(TAG, "new coming file msgId=" + info.msgId);
		        Log.d(TAG, " fromJid:"+info.fromJid+ ", " + info.text +
		        		", info.fileInfo.fileId:" + info.fileInfo.fileId +
		        		",info.fileInfo.saveFileName: " + info.fileInfo.saveFileName +
		        		", info.fileInfo.sendFileName:" + info.fileInfo.sendFileName);
		        
		        // Incoming files are saved under MDS in external storage; mkdir creates only that
		        // last folder.
		        File folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "MDS");
		        if (!folder.exists()) { // 如果文件夹不存在
		        	folder.mkdir(); // 创建文件夹
		        }
				
				// Ordinary files keep the server-given save name; version files use the sent name
				// and replace any earlier copy.
				if (!info.msgId.equals(MESSAGE_TYPE_GET_VERSION_FILE)) {
					// For saveFileName a.jpg the target is storage/MDS/a.jpg; a name resolving
					// outside MDS stops here and the file is not accepted.
					String savePath = Environment.getExternalStorageDirectory().getPath() + 
							File.separator + "MDS" + File.separator + info.fileInfo.saveFileName;
					if (!isInsideFolder(folder, new File(savePath))) {
						Log.e(TAG, "file name outside of MDS folder: " + info.fileInfo.saveFileName);
						break;
					}
					ValvotorWrapper.getInstance().acceptFile(info.fileInfo.fileId, savePath);
				} else {
					
					info.fileInfo.saveFileName = info.fileInfo.sendFileName;
					File verFile = new File (Environment.getExternalStorageDirectory().getPath() +
							File.separator + "MDS" + File.separator + info.fileInfo.saveFileName);
					if (!isInsideFolder(folder, verFile)) {
						Log.e(TAG, "file name outside of MDS folder: " + info.fileInfo.saveFileName);
						break;
					}
					// Deleting first leaves no older version file at the target when the new one
					// is accepted.
					if (verFile.exists()) {
						verFile.delete();
					}
					ValvotorWrapper.getInstance().acceptFile(info.fileInfo.fileId, Environment.getExternalStorageDirectory().getPath() + 
							File.separator + "MDS" + File.separator + info.fileInfo.saveFileName);
				}
				break;
			case MESSAGE_SAVE_FILE_PATH:
		        Log.d(TAG, "MESSAGE_SAVE_FILE_PATH");
		        // Finishes a receive started by recvFile; version files skip the lookup and go to
		        // the version report.
		        if (!info.msgId.equals(MESSAGE_TYPE_GET_VERSION_FILE)) {
		        	String saveFileName, SendFileName, fromJid;
		            saveFileName = info.fileInfo.saveFileName;
		            SendFileName = info.fileInfo.sendFileName;
		            fromJid = info.fromJid;

		            int msgid = -1;

		            if ((downloadingFiles == null
		                    || TextUtils.isEmpty(SendFileName))) {
		                break;
		            }
		            try {
		                // A name with no entry gives null, and unboxing it into int throws, which
		                // lands in the catch and drops the event.
		                msgid = downloadingFiles.get(SendFileName);
		            } catch (Exception e) {
		                Log.e(TAG, "--have an Exception in ValvotorWrapper");
		                e.printStackTrace();
		                break;
		            }
		            // The entry is removed before the status update, so each recorded request
		            // completes once.
		            downloadingFiles.remove(SendFileName);

		            // Video thumbnails were marked when requested; the extension is swapped, so
		            // clip.jpg becomes clip.mp4, and the mark is removed.
		            if (mDownVideos.get(SendFileName) != null) {
		                saveFileName = saveFileName.substring(0,
		                        saveFileName.lastIndexOf("."));
		                saveFileName = saveFileName + ".mp4";
		                mDownVideos.remove(SendFileName);
		            }

		            Log.d(TAG, "--qrs-- SaveFileName:"
		                    + SendFileName + "msgId:" + msgid + "errCode" + info.errCode);
		            Log.d(TAG, " saveFilePath:" + saveFileName + "sendFileName:" + SendFileName);
		            Log.d("wxy", "downed file " + info.errCode + " file " + SendFileName + " PATH " + saveFileName);
		            // Success stores the full MDS path on message msgid; failure marks the message
		            // named by the event's msgId with status 4.
		            if (info.errCode == 0) {
		                MessageHelp.updateFileMessageDownloaded(Environment.getExternalStorageDirectory().getPath() + File.separator +
		                        "MDS" + File.separator + saveFileName, SendFileName, msgid);
		            } else {
		                MessageHelp.updateRecentMessage(4, info.msgId);
		            }
				} else {
				    info.fileInfo.saveFileName = info.fileInfo.sendFileName;
					GotaCallManager.getInstance().reportJingleGetVersionFile(info);
				}
				
				break;
			case MESSAGE_PING:
				Log.d(TAG, "get the ping at " + System.currentTimeMillis());
				// Hands the receipt time to the SMS manager.
				MDSSmsManager.getInstance().setPing(System.currentTimeMillis());
				break;
			case MESSAGE_RECV_FILE_PATH:
				Log.d(TAG, "--tuv-- recv MESSAGE_RECV_FILE_PATH: " + info.text);

				String _saveFileName;
				String _downFileName;
				String _fileID;
				String _jid;

				_saveFileName = info.fileInfo.saveFileName;
				_downFileName = info.fileInfo.sendFileName;
				_fileID = info.fileInfo.fileId;
				_jid = info.fromJid;

				Log.d(TAG, "--tuv-- jid:" + _jid + " info.fileInfo.saveFileName:" + info.fileInfo.saveFileName +
						"info.fileInfo.sendFileName:" + info.fileInfo.sendFileName);

				// Message type is 5 for names ending .mp4 (case-sensitive here), 1 for other names
				// isMediaType accepts, and 4 otherwise.
				int msgType2 = 4;
				if(_downFileName.endsWith(".mp4")){
					msgType2=5;
				}else if(PubFunction.isMediaType(_downFileName)){
					msgType2=1;
				}

				// Non-media files are only stored and reported; no download is started here.
				if(msgType2!=5&&msgType2!=1){
		            int _msgId = (Integer) ((Map.Entry) MessageHelp.insertMessage(_jid, _downFileName, _saveFileName, _fileID,
		                            msgType2, 1, info.uerJid, info.chatType, -1).entrySet().iterator().next()).getValue();
		            GotaCallManager.getInstance().reportJingleFileRecv(info);

				}else{

					// Media needs the current user's contact name for the receive request, so
					// without a user the event is dropped.
					UserInfo user=GotaCallManager.getInstance().GetUserInfo();
					if(user==null){
						Log.d(TAG, "--robin-- userInfo is null");
						break;
					}
					MDSContactInfo contactInfo=MDSSystem.getInstance().queryNumberByUID(user.getId());
					if (contactInfo == null) {
						Log.d(TAG, "--robin-- contactInfo is null");
						// retry once the contact information is available
						Message message = new Message();
						message.what = msg.what;
						message.obj = msg.obj;
						sendMessageDelayed(message, 1000);
						break;
					}

		            // insertMessage returns a map; the value of its first entry is taken as the
		            // new message id and tied to the download through recvFile.
		            int _msgId = (Integer) ((Map.Entry) MessageHelp.insertMessage(_jid, _downFileName, _saveFileName, _fileID,
		                            msgType2, 1, info.uerJid, info.chatType, -1).entrySet().iterator().next()).getValue();
		            GotaCallManager.getInstance().reportJingleFileRecv(info);

		            String userName=contactInfo.getName();
		            String _fileName = _saveFileName;
		            String _saveName = _downFileName;
		            if (msgType2==5) {
						// for videos only the thumbnail is downloaded here
						_saveName=_downFileName.substring(0, _downFileName.lastIndexOf("."))+".jpg";
						_fileName=_saveFileName.substring(0, _saveFileName.lastIndexOf("."))+".jpg";
						mDownVideos.put(_fileName, true);
                    }
		            Log.d("wxy", "------ " + _fileName + " recv " + _saveFileName + " jpg " + _saveName);
		            // recvFile records _msgId under the request's file name, which the save-path
		            // event looks up.
		            ValvotorWrapper.getInstance().recvFile(new RecvFileInfo("fileserver","fileserver",
		                    _fileName,_saveName,userName,"chat",String.valueOf(_msgId),_fileID), _msgId);
				}
				break;
			case MESSAGE_DOWNLOAD_PROGRESS:
				// Equal save and send names are treated as the version-file download, matching the
				// version branches above that set them equal.
				if (info.fileInfo.saveFileName.equals(info.fileInfo.sendFileName)) {
					GotaCallManager.getInstance().reportJingleVersionDownProgress(info);
				} else {
					GotaCallManager.getInstance().reportJingleDownloadProgress(info);
				}
				
				break;
			case MESSAGE_VERSION:
				GotaCallManager.getInstance().reportJingleGetVersion(info);
				break;
			case MESSAGE_RECV_FILE_HTTP:
				Log.d("--mdshttp","--ValvotorWrapper--mHandler--MESSAGE_RECV_FILE_HTTP");
				String _jid1 = info.fromJid;
				String _fileID1 = info.fileInfo.fileId;
				String _downFileName1 = info.fileInfo.sendFileName;
				// In this event the saveFileName field carries the download URL.
				String _downloadUrl1 = info.fileInfo.saveFileName;
				int messageType4 = 4;
				// Here the .mp4 check ignores case, so A.MP4 gives type 5.
				if(_downFileName1.toLowerCase().endsWith(".mp4")){
					messageType4=5;
				}else if(PubFunction.isMediaType(_downFileName1)){
					messageType4=1;
				}
				// The body is a fixed /sdcard/MDS path built from the sent name; the file itself
				// is not fetched here.
				String _body1 = "/sdcard/MDS/" + _downFileName1;
				
                MessageHelp.insertMessage(_jid1, _body1, _downloadUrl1, _fileID1,
                		messageType4, 1, info.uerJid, info.chatType, -1);
                Log.d("--mdshttp","--ValvotorWrapper--jid:" + _jid1 + "--body:" + _body1 + 
                		"--downloadUrl:" + _downloadUrl1 + "--fileId:" + _fileID1 + 
                		"--messageType1:" + messageType4 + "--info.uerJid:" + info.uerJid + "--info.chatType:" + info.chatType);
                break;

			default:
				break;
			}
		}
		
	}
	//native_interface
	private native int native_sendText(MessageInfo msgInfo);
	private native int native_login(LoginInfo loginInfo);
	private native void native_logout();
	private native void native_release();
	private native String native_sendFile(SendFileInfo sendFileInfo);
	private native int native_http_sendFile(HttpSendFileInfo sendFileInfo);
	
	private native int native_setFilePortRange(int start, int end);
	private native int native_join_chat_room(String  strJid,String strBuddyName,String strMucName);

	private native void native_refreshRegister(LoginInfo loginInfo);
	private native String native_recvFile(RecvFileInfo recvFileInfo);
	private native int native_acceptFile(String strFileID, String strFilePath);
}
