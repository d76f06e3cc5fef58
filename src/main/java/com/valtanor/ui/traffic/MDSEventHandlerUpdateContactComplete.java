/*
 * Receives a contacts-list result on the handler thread and, when a list is present, rebuilds the
 * local contact store on a background AsyncTask; a null list instead notifies the update-complete
 * registrants with false. The task first clears contacts, either with deleteAllContact or, in
 * contacts mode 1, with DeleteContactNotPersonalType. It then converts the entries of each
 * non-null UE, dispatcher, group and camera list into MDSContactInfo objects, inserts them in one
 * AddAllContact call and notifies the same registrants with true. Group ids seen while logged in
 * are kept in mUidList from one list to the next, so a later list joins chat rooms only for groups
 * that were not there before.
 */
package com.valtanor.ui.traffic;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.valtanor.common.ContactInfo;
import com.valtanor.common.ContactInfoCamera;
import com.valtanor.common.ContactInfoGroup;
import com.valtanor.common.ContactInfoPDS;
import com.valtanor.common.ContactInfoUE;
import com.valtanor.common.ContactsList;
import com.valtanor.common.PubFunction;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.MDSSystem;
import com.valtanor.system.RegistrantList;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.valvotor.valvotorManager;

public class MDSEventHandlerUpdateContactComplete extends Handler {
    private final String TAG = "MDSEventHandlerUpdateContactComplete";
    public MDSEventHandlerUpdateContactComplete() {
    }
    /**
     * Lives on the handler instance, so it keeps its contents between received lists; the code
     * only ever adds to it, and empty ids are skipped.
     */
    private List<String> mUidList = new ArrayList<String>();
    @Override
    public void handleMessage(Message msg) {
        try {
            synchronized (this) {
                Log.d(TAG, "---recv2222222--- handmessage!");
                AsyncResult ar = (AsyncResult) msg.obj;
                // A new AsyncResult is built so that setting its result later leaves the object
                // carried by the message untouched.
                ar = new AsyncResult(ar.userObj,ar.result,ar.exception);
                ContactsList mContactList = (ContactsList) ar.result; 
                Log.d(TAG, "mContactList=" + mContactList);
                if (mContactList != null) {
                	// Conversion and database work run in the task; the success notification with
                	// true is sent from there once the insert is done.
                	UpdateContactAsyncTask updateAsyncTask = new UpdateContactAsyncTask();
                	updateAsyncTask.execute(ar);
                } else {
                    RegistrantList regisList = MDSVideoCallEventHandler.getInstance().getUpdatedContactCompleteRegistrantList();
                    // A missing list is reported to the registrants as a false result and nothing
                    // in the database is changed.
                    ar.result = false;
                    regisList.notifyRegistrants(ar);
                }
            }
        } catch (Exception e) {
            // Any exception here is only logged.
            Log.d(TAG, "e=" + e);
        }
    }
    /**
     * Rebuilds the local contact database from the received contact list in the background.
     */
    public class UpdateContactAsyncTask extends AsyncTask<AsyncResult, Integer, String> {
    	protected String doInBackground(AsyncResult... params) {
    		AsyncResult ar = params[0];
    		updateContacts(ar);
    		return null;
    	}
    	private void updateContacts(AsyncResult ar) {
    		ContactsList mContactList = (ContactsList) ar.result; 
    		List<MDSContactInfo> mdsContactInfoList = new ArrayList<MDSContactInfo>();
    		boolean mode_add;
    		boolean mmLoginSuccess;
    		// Contacts mode 1 selects the incremental path; every other value takes the
    		// full-replacement path.
    		if (1 == MDSSystem.getInstance().getContactsMode()) { // 增量模式
    			mode_add = true;
    		} else {
    			mode_add = false;
    		}
    		MDSApplication.getInstance();
    		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext());
    		// If no preferences object is available, imsi stays empty, and the isEmpty check below
    		// then skips the own-number update.
    		String imsi="";
    		if (sharedPreferences != null) {
    		    imsi = sharedPreferences.getString("key_IMSI", "46001710065");
    		}
    		if (mContactList != null) {
                ContactHelper contactHelper = new ContactHelper(MDSApplication.getContext());
                //改成全量成或增量跟新方式 
                if (mode_add) {
                    Log.d("MDSEventHandlerUpdateContactComplete ", "delete not personal type contantes ***");
                    contactHelper.DeleteContactNotPersonalType();
                } else {
                    Log.d("MDSEventHandlerUpdateContactComplete ", "delete all");
                    contactHelper.deleteAllContact();
                }
                long startTime = System.currentTimeMillis();
                /** 人员列表 */  
                List<ContactInfoUE> ueList = mContactList.getUeList();
                /** 组列表 */  
                List<ContactInfoGroup> groupList = mContactList.getGroupList();
                /** 摄像机列表 */ 
                List<ContactInfoCamera> cameraList = mContactList.getCameraList();
                /** 调度台列表 */ 
                List<ContactInfoPDS> pdsList = mContactList.getPdsList();
                if (ueList != null) {
	                for (int i = 0; i < ueList.size(); i++) {
	                	ContactInfoUE ueInfo = ueList.get(i);
	                	// Only in full mode, and only for the UE whose id equals the stored IMSI,
	                	// are its number and short number saved as the device's own numbers.
	                	if (!mode_add && !TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(ueInfo.getId()) && ueInfo.getId().equals(imsi)) {
		                		Log.d(TAG, "update the key_my_number in sharedPreference--in http");
		                		SharedPreferences.Editor editor = sharedPreferences.edit();
		                		editor.putString("key_my_number", ueInfo.getNum());
		                		editor.putString("key_my_short_number", ueInfo.getSnum());
		                		editor.commit();
	                	}
	                	// Entries are appended in a fixed order: UEs, then dispatchers, then
	                	// groups, then cameras, and they are inserted in that order at the end.
	                	MDSContactInfo mdsInfo = ueInfo2MDSContactInfo(ueInfo);
	                	mdsContactInfoList.add(mdsInfo);
	                }
                }
                if (pdsList != null) {
	                for (int i = 0; i < pdsList.size(); i++) {
	                	ContactInfoPDS pdsInfo = pdsList.get(i);
	                	MDSContactInfo mdsInfo = pdsInfo2MDSContactInfo(pdsInfo);
	                	mdsContactInfoList.add(mdsInfo);
	                }
                }
                if (groupList != null) {
		        	valvotorManager.getInstance();
                	mmLoginSuccess = valvotorManager.getLoginState();
		        	List<String> newUidList = new ArrayList<String>();
		        	Log.d(TAG, "--mmLoginSuccess:"+mmLoginSuccess);
		        	// When not logged in, mUidList is left unchanged and newUidList stays empty,
		        	// so no chat room is joined below.
		        	if (mmLoginSuccess) {
		        		// On the first logged-in pass every non-empty group id is recorded, but
		        		// newUidList stays empty; for example, groups A and B give mUidList [A, B]
		        		// and no joins.
		        		if (mUidList.size() == 0) { //第一次增加
		        			Log.d(TAG, "---muidlist size is 0, we add the uid");
		        			int sum = groupList.size();
                            for (int i = 0; i < sum; i++) {
                            	String uid = groupList.get(i).getId();
                            	Log.d(TAG, "---add uid:"+uid);
                            	if(!TextUtils.isEmpty(uid)) {
                            		mUidList.add(uid);
                            	}
                            }
		        		} else {  //第二次增加
			        		int sum = groupList.size();
			        		for (int i = 0; i < sum; i++) {
			        			String uid = groupList.get(i).getId();
			        			if(!TextUtils.isEmpty(uid) && !mUidList.contains(uid)) {
			        				mUidList.add(uid);
			        				newUidList.add(uid);
			        				Log.d(TAG, "---add diff uid:"+uid);
			        			}
			        		}
		        		}
		        	}
	                for (int i = 0; i < groupList.size(); i++) {
	                	ContactInfoGroup groupInfo = groupList.get(i);
	                	MDSContactInfo mdsInfo = groupInfo2MDSContactInfo(groupInfo);
	                	mdsContactInfoList.add(mdsInfo);
	                	Log.d(TAG, "--groupinfo--"+ i +"--"+ mdsInfo.toString());
	                	// Rooms are joined only when isForEchat is false and the login check
	                	// passed; the match works because groupInfo2MDSContactInfo copies the
	                	// group id into the UID.
	                	if (!MDSApplication.isForEchat && mmLoginSuccess) {  //对讲版本无效化
		                	int newUidSum = newUidList.size();
		                	for (int j = 0; j < newUidSum; j++) {
		                		if (mdsInfo.getUID().equals(newUidList.get(j))) {
		                			Log.d(TAG, "--new uid is:" + newUidList.get(j));
		                			valvotorManager.getInstance().joinchatroom(mdsInfo);
		                		}
		                	}
	                	}
	                }
                }
                if (cameraList != null) {
	                for (int i = 0; i < cameraList.size(); i++) {
	                	ContactInfoCamera cameraInfo = cameraList.get(i);
	                	MDSContactInfo mdsInfo = cameraInfo2MDSContactInfo(cameraInfo);
	                	mdsContactInfoList.add(mdsInfo);
	                }
                } 
                long afterConvetTime = System.currentTimeMillis();
                // The division is integer, so durations under one second log as 0, and 1500 ms
                // logs as 1.
                Log.d(TAG, "convert time cost:" + (afterConvetTime - startTime)/1000 + "seconds");
                // All converted contacts are written in a single call after every list has been
                // processed.
                contactHelper.AddAllContact(mdsContactInfoList);
                long endTime = System.currentTimeMillis();
                Log.d(TAG, "insert time cost:" + (endTime - afterConvetTime)/1000 + "seconds");
                RegistrantList regisList = MDSVideoCallEventHandler.getInstance().getUpdatedContactCompleteRegistrantList();
                // The copy built in handleMessage now carries true as the result for the
                // registrants.
                ar.result = true;
                regisList.notifyRegistrants(ar);
                Log.d(TAG, "update true");
                return;
            }      
    	}
    }
    private MDSContactInfo ContactInfo2MDSContactInfo(ContactInfo info) {
        MDSContactInfo dmsinfo = new MDSContactInfo();
        if (info != null) {
        	dmsinfo.setFID(info.getFid());
        	dmsinfo.setUID(info.getUid());
        	dmsinfo.setNumber(info.getNumber());
        	dmsinfo.setName(info.getName());
        	int utype = info.getUtype();
        	PubFunction.ContactType ct = PubFunction.UserType2ContactType(utype);
        	dmsinfo.setType(ct);
        	Log.d("MDSVideoCallUtils", " uid=" + info.getUid());
        	dmsinfo.setStatus(PubFunction.UeStatus2ContactStatus(info.getStatus()));
        	dmsinfo.setShortNumber(info.getShortNum());
        	dmsinfo.setIpaddr(info.getIpaddr());
        	dmsinfo.setLatitudeType(info.getLatitudeType());
        	dmsinfo.setLatitude(info.getLatitude());
        	dmsinfo.setLongitudeType(info.getLongitudeType());
        	dmsinfo.setLongitude(info.getLongitude());
        	dmsinfo.setSubType(info.getSubType());
        }
        return dmsinfo;
    }
    
    /**
     * A null input yields a blank MDSContactInfo; otherwise the type is fixed to PERSONAL and the
     * UE status is mapped through UeStatus2ContactStatus.
     */
    private MDSContactInfo ueInfo2MDSContactInfo(ContactInfoUE info) {
    	MDSContactInfo mdsInfo = new MDSContactInfo();
    	if (info != null) {
    		mdsInfo.setFID(info.getFid());
    		mdsInfo.setUID(info.getId());
    		mdsInfo.setNumber(info.getNum());
    		mdsInfo.setName(info.getName());
    		mdsInfo.setType(PubFunction.ContactType.PERSONAL);
    		mdsInfo.setStatus(PubFunction.UeStatus2ContactStatus(info.getStatus()));
    		mdsInfo.setShortNumber(info.getSnum());
    		
    	}
    	return mdsInfo;
    }
    
    /**
     * Same mapping as for UEs, except that the type is fixed to DISPATCHER.
     */
    private MDSContactInfo pdsInfo2MDSContactInfo(ContactInfoPDS info) {
    	MDSContactInfo mdsInfo = new MDSContactInfo();
    	if (info != null) {
    		mdsInfo.setFID(info.getFid());
    		mdsInfo.setUID(info.getId());
    		mdsInfo.setNumber(info.getNum());
    		mdsInfo.setName(info.getName());
    		mdsInfo.setType(PubFunction.ContactType.DISPATCHER);
    		mdsInfo.setStatus(PubFunction.UeStatus2ContactStatus(info.getStatus()));
    		mdsInfo.setShortNumber(info.getSnum());
    	}
    	return mdsInfo;
    }
    
    /**
     * Groups always get the GROUP type and the UNDEFINE status, with no mapping from the source
     * status.
     */
    private MDSContactInfo groupInfo2MDSContactInfo(ContactInfoGroup info) {
    	MDSContactInfo mdsInfo = new MDSContactInfo();
    	if (info != null) {
    		mdsInfo.setFID(info.getFid());
    		mdsInfo.setUID(info.getId());
    		mdsInfo.setNumber(info.getNum());
    		mdsInfo.setName(info.getName());
    		mdsInfo.setType(PubFunction.ContactType.GROUP);
    		mdsInfo.setStatus(PubFunction.ContactStatus.UNDEFINE);
    		mdsInfo.setShortNumber(info.getSnum());
    	}
    	return mdsInfo;
    }
    
    /**
     * Cameras get the CAMERA type, and their ip value is stored through setIpaddr.
     */
    private MDSContactInfo cameraInfo2MDSContactInfo(ContactInfoCamera info) {
    	MDSContactInfo mdsInfo = new MDSContactInfo();
    	if (info != null) {
    		mdsInfo.setFID(info.getFid());
    		mdsInfo.setUID(info.getId());
    		mdsInfo.setNumber(info.getNum());
    		mdsInfo.setName(info.getName());
    		mdsInfo.setType(PubFunction.ContactType.CAMERA);
    		mdsInfo.setShortNumber(info.getSnum());
    		mdsInfo.setIpaddr(info.getIp());
    		String lat = info.getLat();
    		// An empty string becomes 0.0, and "12.5" becomes 12.5; a non-numeric string makes
    		// Double.valueOf throw NumberFormatException, which leaves this method uncaught.
    		if (lat.isEmpty()) {
    			mdsInfo.setLatitude(0.0);
    		} else {
    			mdsInfo.setLatitude(Double.valueOf(info.getLat()));
    		}
    		String lng = info.getLng();
    		if (lng.isEmpty()) {
    			mdsInfo.setLongitude(0.0);
    		} else {
    			mdsInfo.setLongitude(Double.valueOf(info.getLng()));
    		}
    		mdsInfo.setStatus(PubFunction.UeStatus2ContactStatus(info.getStatus()));
    	}
    	return mdsInfo;
    }
}
