/*
 * Keeps contact status subscriptions alive with the call manager for as long as the service runs.
 * Binder requests are checked against call-manager registration and turned into handler messages.
 * Only the handler adds to, scans or removes from the static contact list, so list work runs on
 * one thread in arrival order. A background thread posts an update every minute, and the handler
 * resubscribes each contact that reports itself expired. Removing contacts sends matching cancels,
 * and cancel-all answers with the caller's completion message.
 */
package com.valtanor.contactstatus;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.PubFunction;
import com.valtanor.common.ZXTSCallParam;
import com.valtanor.dataprovider.FavoritePeopleHelper;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;

import java.util.ArrayList;

public class MDSSubscribeStatusServer extends Service{
	private final static String  TAG = "MDSSubscribeStatusServer";
	private final static int UPDATE_SUBSCRIBE_STATUS = 1;
	private final static int ADD_SUBSCRIBE_CONTACTS = 2;
	private final static int DELETE_SUBSCRIBE_CONTACTS = 3;
	private final static int DELETE_SUBSCRIBE_All_CONTACTS = 4;
	/**
	 * Sixty seconds between update passes; with the ten-minute interval in SubscribeContact, a
	 * contact is renewed roughly every 10 to 11 minutes.
	 */
	private final static long UPDATETIME = 60 * 1000;
	
	/**
	 * Static, so the contacts outlive a single service instance; every read and change of it
	 * happens inside the handler.
	 */
	private static ArrayList<SubscribeContact> mArraySubscribeContactList = new ArrayList<SubscribeContact>();
	private Thread mSubscribeThread = null;
	
	/**
	 * Built with the default constructor, so messages run on the looper of the thread that
	 * constructs the service.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUBSCRIBE_STATUS:
				int size = mArraySubscribeContactList.size();
				Log.d(TAG,"UPDATE_SUBSCRIBE_STATUS size=" + size);
				if(mArraySubscribeContactList.size() > 0){
					for (SubscribeContact subScribeContact : mArraySubscribeContactList) {
						// isExpired restamps the contact as a side effect, so any other call to it
						// would push back that contact's renewal.
						if(subScribeContact.isExpired()){
							subscribeStatusInfo(subScribeContact.getUid(),subScribeContact.getPeopleType());							
						}
					}
				}
				break;
				
			case ADD_SUBSCRIBE_CONTACTS:
				Log.d(TAG,"ADD_SUBSCRIBE_CONTACTS");
				String uidStr = (String) msg.obj;
				// The type arrives as the number put in arg1 by addSubscribeContact and is rebuilt
				// here.
				PubFunction.PeopleType peopleType = PubFunction.PeopleType.fromInt(msg.arg1);
				long time = System.currentTimeMillis();
				SubscribeContact subContact = new SubscribeContact(uidStr, time);
				subContact.setPeopleType(peopleType);
				addSubscribeContact(uidStr, subContact, peopleType);
				int size1 = mArraySubscribeContactList.size();
				Log.d(TAG,"ADD_SUBSCRIBE_CONTACTS size=" + size1);
				// Subscribes at once even when the same uid and type were already listed, because
				// addSubscribeContact only skips the list insert.
				subscribeStatusInfo(uidStr, peopleType);
				break;
				
			case DELETE_SUBSCRIBE_CONTACTS:
				final int size2 = mArraySubscribeContactList.size();
				Log.d(TAG,"DELETE_SUBSCRIBE_CONTACTS size=" + size2);
				// Walks backwards so a removal does not shift entries still to be visited; every
				// entry with a matching uid is removed and cancelled, whatever its people type.
				for(int i = size2 -1;i >= 0;i--){
					SubscribeContact subScribeContact = mArraySubscribeContactList.get(i);
					String uid = (String) msg.obj;
					Log.d(TAG,"DELETE_SUBSCRIBE_CONTACTS uid=" + uid);
					String deteteUidStr = subScribeContact.getUid();
					if(deteteUidStr != null && deteteUidStr.equals(uid)){
						Log.d(TAG,"DELETE_SUBSCRIBE_CONTACTS deteteUidStr.equals(uid)");
						mArraySubscribeContactList.remove(subScribeContact);
						Log.d(TAG,"DELETE_SUBSCRIBE_CONTACTS  subScribeContact.getPeopleType()" + subScribeContact.getPeopleType());
						cancelSubscribeStatusInfo(deteteUidStr, subScribeContact.getPeopleType());
					}
				}
				
				break;
			case DELETE_SUBSCRIBE_All_CONTACTS: 
				final int size4 = mArraySubscribeContactList.size();				
				Log.d(TAG,"DELETE_SUBSCRIBE_All_CONTACTS size=" + size4);
				Message completeMessage = (Message) msg.obj;
				Log.d(TAG,"completeMessage==" + completeMessage);
				// Empties the list backwards, cancelling each entry with its stored type, and
				// sends the completion message after all cancels are issued.
				for(int i = size4 -1;i >= 0;i--){
					SubscribeContact subScribeContact = mArraySubscribeContactList.get(i);
					if(subScribeContact != null){
						mArraySubscribeContactList.remove(subScribeContact);
						Log.d(TAG,"DELETE_SUBSCRIBE_All_CONTACTS  subScribeContact.getPeopleType()" + subScribeContact.getPeopleType());
						cancelSubscribeStatusInfo(subScribeContact.getUid(), subScribeContact.getPeopleType());
					}
				}
				if(completeMessage != null){
					completeMessage.sendToTarget();
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Inserts only when no entry has both the same uid and the same type; a null uid or type never
	 * matches. Example: with (u1, A) listed, adding (u1, B) inserts a second entry, while adding
	 * (u1, A) again is skipped.
	 */
	private void addSubscribeContact(String uid,SubscribeContact subContact,PubFunction.PeopleType peopletype) {
		    boolean exist = false;
		    int size = mArraySubscribeContactList.size();
			for(int i = 0; i < size; i++){
				SubscribeContact  subScribeContact =   mArraySubscribeContactList.get(i);
				String uidExist = subScribeContact.getUid();
				PubFunction.PeopleType utypeExist = subScribeContact.getPeopleType();
				Log.d(TAG,"addSubscribeContact: "+uid +" uidExist: " +uidExist);
				if((uidExist != null) && (uid != null)
						&& (utypeExist != null) && (peopletype != null)
						&& uidExist.equals(uid) && utypeExist.equals(peopletype)){
					exist = true;
				}
			}
			if(!exist){
				mArraySubscribeContactList.add(subContact);
			}else{
				Log.d(TAG,"already exist" + uid);
			}
	}
	
	/**
	 * Maps the people type to the call manager's user type and subscribes; used both for the first
	 * subscription and for each renewal.
	 */
	private void subscribeStatusInfo(String uid, PubFunction.PeopleType peopleType) {
		ZXTSCallParam param = new ZXTSCallParam();
		param.uid  = uid;
		param.utype = PubFunction.PeopleType2UserType(peopleType);
		GotaCallManager.getInstance().SubscribeStatusInfo(param);
	}
	
	private void cancelSubscribeStatusInfo(String uid, PubFunction.PeopleType peopleType) {
		Log.d("MDSVideoCallUtils", "CancelSubscribeStatusInfo"+"uid="+uid+" peopleType"+peopleType);
		ZXTSCallParam param = new ZXTSCallParam();
		param.uid  = uid;
		param.utype = PubFunction.PeopleType2UserType(peopleType);
		GotaCallManager.getInstance().CancelSubscribeStatusInfo(param);
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return mSubscribeStatusBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when new clients bind after all have
		// unbound.
		return true;
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG,"onCreate");
		 super.onCreate();
		 FavoritePeopleHelper FPHelper = new   FavoritePeopleHelper(MDSSystem.getInstance().getContext());
		 FPHelper.GetAllFavoritePeople();
		 // The loop ends when onDestroy interrupts it, so each service instance has one thread.
		 if(mSubscribeThread == null){
				// periodically asks the handler to renew expired subscriptions
				mSubscribeThread = new Thread(){
					@Override
					public void run() {
						// An update is posted before the first sleep, so a pass runs as soon as
						// the service is created.
						while(true){
							updateSubscribe();
							try {
								sleep(UPDATETIME);
							} catch (InterruptedException e) {
								Log.d(TAG,"exception =" + e);
								// An interrupt during sleep ends the thread. One that lands while
								// updateSubscribe runs leaves the flag set, so the next sleep
								// throws at once.
								return;
							}
						}
					}
				};
				mSubscribeThread.setName("SubscribeThread");
				mSubscribeThread.start();
			}
	}

	/**
	 * Each call goes straight to a private service method that only queues a message, so callers
	 * return before the list or the call manager is touched.
	 */
	public class SubscribeStatusBinder extends Binder {

		public void addSubscribeContact(final String uid,final PubFunction.PeopleType type){
			MDSSubscribeStatusServer.this.addSubscribeContact(uid,type);
		}
		
		public void cancelSubscribeContact(final String uid){
			MDSSubscribeStatusServer.this.cancelSubscribeContact(uid);
		}
		
		public void cancelAllSubscribeContact(final Message completeMessage){
			MDSSubscribeStatusServer.this.cancelAllSubscribeContact(completeMessage);
		}

	}
	
	/**
	 * Set when the service object is built, before any onBind, so every client gets this same
	 * binder.
	 */
	private SubscribeStatusBinder mSubscribeStatusBinder = new SubscribeStatusBinder();
	
	private void updateSubscribe(){
		if(mHandler != null)
			mHandler.removeMessages(UPDATE_SUBSCRIBE_STATUS);
		Message msg = mHandler.obtainMessage(UPDATE_SUBSCRIBE_STATUS);
		mHandler.sendMessage(msg);
		
	}

	private void addSubscribeContact(final String uid,final PubFunction.PeopleType type){
		// While not registered with the call manager the request is dropped, not queued for later.
		if (!GotaCallManager.getInstance().isRegistered()) {
			Log.d(TAG, "system unRejister");
			return;
		}
		Log.d(TAG, "addSubscribeContact uid=" + uid + " type=" + type);
		int peopleType = type.ordinal();
		if(mHandler != null) {
			// The type's ordinal travels in arg1 and the uid in obj.
			Message msg = mHandler.obtainMessage(ADD_SUBSCRIBE_CONTACTS,peopleType, 0,uid);
			mHandler.sendMessage(msg);
		}
		
	}
	
	private void cancelSubscribeContact(final String uid){
		Log.d(TAG,"cancelSubscribeContact uid="+uid);
		if(!GotaCallManager.getInstance().isRegistered())
		{
			Log.d(TAG,"system unRejister");
			return;
		}
		// Only a pending cancel with the same uid object is dropped; cancels for other uids stay.
		if(mHandler != null)
		   mHandler.removeMessages(DELETE_SUBSCRIBE_CONTACTS, uid);
		Message msg = mHandler.obtainMessage(DELETE_SUBSCRIBE_CONTACTS,uid);
		mHandler.sendMessage(msg);		
	}
	
	public void cancelAllSubscribeContact(final Message completeMessage){
		// Unlike add and cancel, the unregistered case still sends the completion message, so a
		// waiting caller is answered here too.
		if(!GotaCallManager.getInstance().isRegistered())
		{
			Log.d(TAG,"system unRejister");
			if(completeMessage != null){
				completeMessage.sendToTarget();
			}
			return;
		}
		
		if(mHandler != null)
			   mHandler.removeMessages(DELETE_SUBSCRIBE_All_CONTACTS);
		Message msg = mHandler.obtainMessage(DELETE_SUBSCRIBE_All_CONTACTS,0, 0,completeMessage);
		mHandler.sendMessage(msg);		
	}
	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		// Ends the renewal thread; the static contact list is left untouched.
		mSubscribeThread.interrupt();
		super.onDestroy();
	}
}
