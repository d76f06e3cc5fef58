package org.valvotor;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.sms.MessageHelp;
import com.valtanor.system.GotaCallManager;

import java.io.File;

/**
 * Routes valvotor events by msg.what; msg.obj is expected to be an EventInfo for every code, and
 * it is cast before the switch.
 */
public class  MessageEventHandler extends Handler {
	private static final String TAG = "MessageEventHandler";
	private ValvotorWrapper mJingle;
	private String mFilePath = null;
	private String mFileID = null;
	private SendFileInfo mSendFileInfo;
	
	private String fileServer;
	
	public MessageEventHandler(ValvotorWrapper jingle)
	{
		mJingle = jingle;
	}
	@Override
	public void handleMessage(Message msg) {
		EventInfo einfo = (EventInfo)msg.obj;
		Log.d(TAG, "--jdoe-- recv valvotor event:"+msg.what);
		switch(msg.what)
		{
			// text message received
			case 0:
			{
				MessageInfo mInfo = new MessageInfo(einfo.fromJid, null, einfo.fromUType, einfo.text, null, null);
				String content = einfo.text;
				String  from = einfo.fromJid;
				MessageHelp.insertMessage(from, content, 0, 1, einfo.uerJid, einfo.chatType, -1);
			}
			break;
			// new file coming
			case 4:
			{
				Log.d(TAG, "new coming file");
				// Saved under its own name, without any folders, in the MDS folder.
				File folder = new File(Environment.getExternalStorageDirectory(), "MDS");
				folder.mkdir();
				mFileID = einfo.fileInfo.fileId;
				mFilePath = new File(folder, new File(einfo.fileInfo.saveFileName).getName()).getPath();
				mJingle.acceptFile(mFileID, mFilePath);
			}
			break;
			// file path received from the file server
			case 3:
			{
				Log.d(TAG, "received the file path from file server");
			}
			break;
			case 6:
			{
				GotaCallManager.getInstance().reportJingleFileRecv(einfo);
			}
			break;
			// login succeeded
			case 1:
				// Sets the shared static flag that valvotorManager.getLoginState reports.
				valvotorManager.getInstance().setLoginState(true);
			break;
			// file received over http
			case 5:
				String sid = einfo.fromJid;
				// Stored with type 4, where case 0 stores text with type 0.
				MessageHelp.insertMessage(sid, einfo.fileInfo.saveFileName, 4, 1, einfo.uerJid, einfo.chatType, -1);
			default:
			break;
		}
	}
}
