/*
 * Keeps contacts in step with server events and login state. As a Handler it receives codes 303,
 * 306 and 311 from GotaCallManager; for 306 it first writes the contact's new status into local
 * storage, and each message except a 306 with a null obj is forwarded to the UI handler. As a
 * login listener it binds the subscription-status service the first time login reaches state 2,
 * and unbinds it when state drops from 2 to 1. Contact and favourite queries are delegated to
 * ContactHelper and FavoritePeopleHelper, and destroy undoes the constructor's registrations and
 * stops the status service.
 */
package com.valtanor.system;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.ContactInfo;
import com.valtanor.common.PubFunction;
import com.valtanor.contactstatus.MDSSubscribeStatus;
import com.valtanor.contactstatus.MDSSubscribeStatusServer;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.FavoritePeopleHelper;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSContactInfo;

import java.util.ArrayList;

public class MDSContactManager extends Handler implements IMDSLoginStatusChangeListener{
	private final static String TAG ="MDSContactManager";
	
	private Context mContext;
	private Handler mUiHandler;
	private static MDSContactManager mContactManager=null;
	/**
	 * Prevents a second bind when state 2 is entered again; it is reset only by a 2 to 1
	 * transition.
	 */
	private boolean mFirstRun = true;
	private ContactHelper mContactHelper = null;
	private FavoritePeopleHelper mFPHelper = null;

	public MDSContactManager(Context context, Handler handler) {
		super();
		mContext = context;
		mUiHandler = handler;
		// Static instance returned by getInstance; it stays null until this constructor has run.
		mContactManager = this;
		mContactHelper = new ContactHelper(mContext);
		mFPHelper = new FavoritePeopleHelper(context);
		registerContactsRequest();
		// Removed again in destroy, together with the event listeners registered above.
		MDSLoginTracker.getInstance().addStatusChangeListener(this);
	}
	
	@Override
	public void onLoginStateChange(int currentStateId, int lastStateId) {
		Log.d(TAG, "onLoginStateChange cur:" + currentStateId );

		if (currentStateId == 2
				&& lastStateId != 2 && mFirstRun) {
			
			initbindSubscribeStatusServce();
			mFirstRun = false;
		} 
		else if(currentStateId == 1 
				&& lastStateId == 2 ) {
			 unbindSubscribeStatusServce();
			 mFirstRun = true;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		AsyncResult ar;
		ar = (AsyncResult) msg.obj ;
		Log.d(TAG, "MDSContactManager  " + "handleMessage what=" + msg.what);
		switch (msg.what) {
			case 306:
				if(ar != null){
					ContactInfo ci = (ContactInfo)ar.result;
					if(ci!= null){
						ContactHelper contactHelper = new ContactHelper(mContext);
						// Writes the status into local contact storage before the UI is told, so
						// the UI can read the updated value.
						contactHelper.updateContactStatusByUID(ci.getUid(), ci.getStatus());
					}
				}else{
					return;
				}
				break;
		}
		sendMsgToUI(msg.what, msg.obj);
	}
	
	/**
	 * A null input gives an empty MDSContactInfo rather than null. User type and status are
	 * converted through PubFunction.
	 */
	private MDSContactInfo ContactInfo2MDSContactInfo(ContactInfo info){
		MDSContactInfo dmsinfo = new MDSContactInfo();
		if(info != null){	
			dmsinfo.setUID(info.getUid());
			dmsinfo.setNumber(info.getNumber());
			dmsinfo.setName(info.getName());
			int utype = info.getUtype();
			dmsinfo.setType(PubFunction.UserType2ContactType(utype));
			Log.d("MDSVideoCallUtils", " uid=" + info.getUid());
			dmsinfo.setStatus(PubFunction.UeStatus2ContactStatus(info.getStatus()));
			dmsinfo.setShortNumber(info.getShortNum());
		}
		return dmsinfo;
	}
	
	private void sendMsgToUI(int what, Object obj){ 
		Message msg = mUiHandler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		mUiHandler.sendMessage(msg);
	}
	
/**
 * Registers the same three codes that unregisterContactsRequest removes; the two lists must stay
 * in sync.
 */
private void registerContactsRequest(){
		
		GotaCallManager.getInstance().registerGotaCallListener(this, 303, null);
		GotaCallManager.getInstance().registerGotaCallListener(this, 306, null);
		GotaCallManager.getInstance().registerGotaCallListener(this, 311, null);
	}
    private void unregisterContactsRequest(){
		
		GotaCallManager.getInstance().unregisterGotaCallListener(this, 303);
		GotaCallManager.getInstance().unregisterGotaCallListener(this, 306);
		GotaCallManager.getInstance().unregisterGotaCallListener(this, 311);
	}

	/**
	 * Returns null until the constructor has run.
	 */
	public static MDSContactManager getInstance(){
		if(mContactManager ==  null){
			return null;
		}else
		{
			return mContactManager;
		}
	}
	
    
	public void searchSingleInfo(String id,int utype,String number) {
		
		GotaCallManager.getInstance().SearchSingleInfo(id,utype,number);	
	}
	
	public void updateContacts(){
    	GotaCallManager gcm = GotaCallManager.getInstance();
    	gcm.UpdataContactList();
    }
    
    public void updateContactDetail(String num,int type){
    	GotaCallManager gcm = GotaCallManager.getInstance();
    	gcm.UpdataContactDetail(num,type);
    }
	
	public ArrayList<MDSContactInfo> getPersonContacts(){
		return mContactHelper.GetOneTypeContacts(PubFunction.ContactType.PERSONAL);
	}
	
	public ArrayList<MDSContactInfo> getGroupContacts(){
		return mContactHelper.GetOneTypeContacts(PubFunction.ContactType.GROUP);
	}
	
	public ArrayList<MDSContactInfo> getCameraContacts(){
		return mContactHelper.GetOneTypeContacts(PubFunction.ContactType.CAMERA);
	}
	public ArrayList<MDSContactInfo> getDispatcherContacts(){
		return mContactHelper.GetOneTypeContacts(PubFunction.ContactType.DISPATCHER);
	}
	
	public ArrayList<MDSContactInfo> getAllContacts(){
		return mContactHelper.GetAllContacts();
	}
	
	public MDSContactInfo queryNameBynumber(String number){
		return mContactHelper.queryContactByNumber(number);
	}
	
	public MDSContactInfo queryNameByUID(String uid){
		return mContactHelper.queryContactByUID(uid);
	}
	
	public MDSContactInfo queryNameByShortNumber(String shortnum){
		return mContactHelper.queryContactByShortNumber(shortnum);
	}
	
	public long addOneFavoritePeople(FavoritePeople peopleInfo){
		return mFPHelper.AddOneFavoritePeople(peopleInfo);
	}
	
	public int deleteFavoritePeopleByUID(String uid){
		return mFPHelper.DeleteFavoritePeopleByUID(uid);
	}
	
	public ArrayList<FavoritePeople> getAllFavoritePeople(){
		return mFPHelper.GetAllFavoritePeople();
	}
	
	public void initbindSubscribeStatusServce(){
		MDSSubscribeStatus.getInstance().initbindSubscribeStatusServce();
	}
	
	public void unbindSubscribeStatusServce(){
		MDSSubscribeStatus.getInstance().unbindSubscribeStatusServce();
	}
	
	public void addSubscribeContact(String uid , PubFunction.PeopleType type){
		MDSSubscribeStatus.getInstance().addSubscribeContact(uid , type);
	}
	
	public void cancelSubscribeStatus(String uid){
		MDSSubscribeStatus.getInstance().cancelSubscribeContact(uid);
	}
	/**
	 * Local favourites are deleted before the subscriptions are cancelled, and completeMessage is
	 * passed on to MDSSubscribeStatus.
	 */
	public void cancelAllSubscribeContact(Message completeMessage){
		mFPHelper.deleteAllFavoritePeople();
		MDSSubscribeStatus.getInstance().cancelAllSubscribeContact(completeMessage);
	}
	/**
	 * Unbinds and unregisters, also from MDSLoginTracker, before stopping the service.
	 */
	public void destroy() {
		unbindSubscribeStatusServce();
		unregisterContactsRequest();
		MDSLoginTracker.getInstance().removeStatusChangeListener(this);
		// Runs after the unbind above, so this object no longer holds a binding when the service
		// is stopped.
		mContext.stopService(new Intent(mContext, MDSSubscribeStatusServer.class));
	}
}
