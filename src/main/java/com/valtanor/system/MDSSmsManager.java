/*
 * Connects the messaging layer to the UI and to the local message store. The constructor
 * subscribes this Handler to five GotaCallManager event codes, and handleMessage passes each of
 * those events on to the UI handler, noting along the way whether event 403 reported success.
 * Outgoing text and files are first written through MessageHelp to get a local message id, then
 * passed to valvotorManager or uploaded over HTTP. Queries and deletes delegate to SmsProviderHelp
 * using the stored Context.
 */
package com.valtanor.system;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.valtanor.common.ServerFileInfo;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.MessageHelp;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.sms.ThreadCache;
import com.valtanor.ui.sms.http.HttpDownloadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valvotor.EventInfo;
import org.valvotor.MessageInfo;
import org.valvotor.RecvFileInfo;
import org.valvotor.valvotorManager;

public class MDSSmsManager extends Handler implements
        IMDSLoginStatusChangeListener {

    private static final String TAG = "MDSSmsManager";
    private static MDSSmsManager mInstance;
    private Context mContext;
    private Handler mUiHandler;
    private int mFailedCount = 0;
    private boolean mLoginState = false;
    private long mLastPing = 0;
    private final long THRESHOLD = 1000 * 60 * 6;

    public MDSSmsManager(Context context, Handler uiHandler) {
        mContext = context;
        // The static instance is set only here, so getInstance returns null until the first
        // manager is built and afterwards returns the most recently built one.
        mInstance = this;
        mUiHandler = uiHandler;

        registerSmsMessageArrived();
        MDSLoginTracker.getInstance().addStatusChangeListener(this);

    }

    public static MDSSmsManager getInstance() {
        return mInstance;
    }

    public void setPing(long time) {
        mLastPing = time;
    }

    public void destroy() {
        unregisterSmsMessageArrived();
    }

    private void registerSmsMessageArrived() {
        // Each code registered here must also be unregistered in unregisterSmsMessageArrived, or
        // destroy would leave this Handler receiving events.
        GotaCallManager.getInstance().registerGotaCallListener(this,
                400, null);
        GotaCallManager.getInstance().registerGotaCallListener(this,
                401, null);
        GotaCallManager.getInstance().registerGotaCallListener(this,
                402, null);
        GotaCallManager.getInstance().registerGotaCallListener(this,
                403, null);
        GotaCallManager.getInstance().registerGotaCallListener(this,
                407, null);
    }

    private void unregisterSmsMessageArrived() {
        GotaCallManager.getInstance().unregisterGotaCallListener(this,
                400);
        GotaCallManager.getInstance().unregisterGotaCallListener(this,
                401);
        GotaCallManager.getInstance().unregisterGotaCallListener(this,
                402);
        GotaCallManager.getInstance().unregisterGotaCallListener(this,
                403);
        GotaCallManager.getInstance().unregisterGotaCallListener(this,
                407);
    }

    public void handleMessage(Message msg) {
        Log.d(TAG, "sms handleMessage what=" + msg.what);
        // The casts run before the switch for every code, so every registered event must carry an
        // AsyncResult whose result is an EventInfo, or a ClassCastException is thrown.
        AsyncResult aResult = (AsyncResult) msg.obj;
        EventInfo eventInfo = (EventInfo) aResult.result;
        switch (msg.what) {
        case 403:
            // Only an errCode of 0 counts as logged in; any other value clears the flag that
            // sendFile checks.
            if (eventInfo.errCode == 0) {
                setXmppLoginState(true);
            } else {
                setXmppLoginState(false);
            }
            break;
        }
        // Every event, 403 included, reaches the UI with the same what and the same obj, so the UI
        // receives the AsyncResult itself.
        sendMsgToUI(msg.what, msg.obj);
    }

    private void sendMsgToUI(int what, Object value) {
        Message msg = mUiHandler.obtainMessage();
        msg.obj = value;
        msg.what = what;
        mUiHandler.sendMessage(msg);
    }

    public void sendText(MessageInfo msgInfo) {
        valvotorManager.getInstance().sendText(msgInfo);
    }

    public void saveText(String userName, String msgId, String strUType,
            String content, String number) {

        // Only stores the message locally, passing 6 where the sending overload passes 4; nothing
        // is given to valvotorManager.
        MessageHelp.insertMessage(msgId, content, 0, 6,
                null, strUType, -1);
       
    }

    public void sendText(String userName, String msgId, String strUType,
            String content, String number,int usertype) {

        HashMap<Integer, Integer> insertData = MessageHelp.insertMessage(msgId, content,
                0, 4,  null,strUType,usertype);
        // Takes the value of whichever entry the map's iterator yields first as the local id for
        // the outgoing message; an empty map would make next() throw NoSuchElementException.
        int msgIDToSend = insertData.entrySet().iterator().next().getValue();

        MessageInfo msgInfo = new MessageInfo(userName, msgId, strUType,
                content, number, String.valueOf(msgIDToSend));
        valvotorManager.getInstance().sendText(msgInfo);
    }

    public void sendFile(String sendId, String path, String reveiveName,
            String receiveId, int isGPSlocation,int usertype) {

        // mLoginState turns true only after a 403 event with errCode 0, so before then the call
        // returns without storing anything.
        if (!mLoginState) {
            Log.d(TAG, "valvotor is not in logined state");
            return;
        }
        HashMap<Integer, Integer> insertData = MessageHelp.insertMessage(sendId, path,
                isGPSlocation, 4, null, null,usertype);
        // As in sendText, the first map value becomes the local id, and the HTTP upload is tagged
        // with it.
        int msgIDToSend = insertData.entrySet().iterator().next().getValue();

        // The sender id sent to the upload is the logged-in user's id, not the sendId argument.
        String id = GotaCallManager.getInstance().GetUserInfo().getId();

        HttpDownloadUtil.getInstance().async_upload(path, msgIDToSend,
                null, sendId, id, reveiveName, receiveId);

        Log.d("--mdshttp", "--MDSSmsManager--sendFile by http--path:"+path+"--number:"+sendId+"--sendId:"+id+"--msgId:"+msgIDToSend
                +"--reveiveName:"+reveiveName+"--chatType:"+receiveId);
    }

    /**
     * send file by http
     * 
     * @param path
     *            file path
     * @param handler
     *            update UI handler
     */
    @SuppressWarnings("deprecation")
	public void sendFile(String path, long msgId, Handler handler) {
    	String id = GotaCallManager.getInstance().GetUserInfo().getId();
    	// Unlike the overload above, this one neither checks the login flag nor writes a message
    	// row.
    	HttpDownloadUtil.getInstance().sendFileToServer(path,id,msgId,handler);
    }

    /**
     * receive file from server
     * 
     * @param fileInfo
     *            received file information
     */
    public void recvFile(RecvFileInfo fileInfo, long fileSaveDataID) {
        valvotorManager.getInstance().recvFile(fileInfo, fileSaveDataID);
    }

    @SuppressWarnings("deprecation")
	public void recvFile(ServerFileInfo fileInfo, Handler handler) {
        // Downloads always go into the fixed directory /sdcard/MDS/Down/, and progress is reported
        // to the supplied handler.
        HttpDownloadUtil.getInstance().downloadFileFromServer(fileInfo,
                "/sdcard/MDS/Down/", handler);
    }

    /**
     * interface API to access the database
     */
    public int queryMessagesUnread(ContentResolver resolver, int threadId) {
        return SmsProviderHelp.queryMessagesUnread(threadId, resolver);
    }

    public int queryThreadIdFromThreads(String number) {
        return SmsProviderHelp.queryThreadIdFromThreads(mContext, number);
    }

    public ArrayList<MessageCache> getMessagesByThreadID(int threadId) {
        return SmsProviderHelp.getMessages(mContext, threadId);
    }
    
    
    public int getMessagesCountByThreadID(int threadId) {
        return SmsProviderHelp.getMessagesCount(mContext, threadId);
    }
    
    /**
     * 查询以limit为数量的短信
     */
    public ArrayList<MessageCache> getMessagesByThreadID(int threadId,int limit,int offset) {
        // Reads one page of at most limit messages starting at offset, for loading long threads in
        // pieces.
        return SmsProviderHelp.getMessages(mContext, threadId,limit,offset);
    }

    public ArrayList<MessageCache> getMessagesByNumber(String number) {
        return SmsProviderHelp.getMessages(mContext, number);
    }

    public ArrayList<ThreadCache> getThreads() {
        return SmsProviderHelp.getThreads(mContext);
    }

    public void deleteMessage(SparseBooleanArray messageChecked, int token,
            boolean delAll, int threadId) {
        SmsProviderHelp.deleteMessage(mContext.getContentResolver(), token,
                messageChecked, delAll, threadId);
    }

    public void deleteMessage(String msgId) {
        SmsProviderHelp.deleteMessage(mContext.getContentResolver(), msgId);
    }

    public void resetMessageToRead(int threadId) {
        // An empty ContentValues is passed, so any column values are left for SmsProviderHelp to
        // set.
        SmsProviderHelp.resetMessageRead(mContext.getContentResolver(),
                threadId, new ContentValues());
    }

    private void setXmppLoginState(boolean isSucceed) {
        Log.d(TAG, "setXmppLoginState " + isSucceed);
        mLoginState = isSucceed;
    }

    public boolean getXmppLoginState() {
        Log.d(TAG, "getXmppLoginState " + mLoginState);

        return mLoginState;
    }

	@Override
	public void onLoginStateChange(int currentState, int lastState) {
		// Only logs the change; the flag used by sendFile comes from event 403 in handleMessage,
		// not from this callback.
		Log.d(TAG, "--onLoginStateChange--currentState:"+LoginStatusID.getLoginStatusNameForID(currentState)
				+"--lastState:"+LoginStatusID.getLoginStatusNameForID(lastState));
	}
}
