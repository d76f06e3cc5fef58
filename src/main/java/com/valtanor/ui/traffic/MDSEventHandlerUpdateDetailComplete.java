/*
 * Handles a contact-detail result: when a list is present and reports success, each entry replaces
 * the stored contact with the same uid. The entry matching the stored IMSI also updates the own
 * number, short number and GPS report settings and restarts system reporting. The detail-complete
 * registrants are then notified with the first entry, or with null when the list is missing or
 * unsuccessful. Afterwards, on either path, the watermark user name from MDSSystem is compared
 * with the stored one and, when different, saved and applied via commitFilterDesc. An exception at
 * any step is only logged and ends the remaining steps.
 */
package com.valtanor.ui.traffic;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtanor.common.ContactInfo;
import com.valtanor.common.ContactsList;
import com.valtanor.common.PubFunction;
import com.valtanor.gps.MDSGPSManager;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.MDSSystem;
import com.valtanor.system.RegistrantList;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.MDSSettingUtils;

public class MDSEventHandlerUpdateDetailComplete extends Handler {
    public MDSEventHandlerUpdateDetailComplete() {
    }
    @Override
    public void handleMessage(Message msg) {
        try {
            synchronized (this) {
                Log.d("MDSEventHandlerUpdateDetailComplete", "---recv2222222--- handmessage!");
                AsyncResult ar = (AsyncResult) msg.obj;
                // A fresh AsyncResult is built so that replacing its result below does not touch
                // the object carried by the message.
                ar = new AsyncResult(ar.userObj,ar.result,ar.exception);
                ContactsList mContactList = (ContactsList) ar.result; 
                Log.d("MDSEventHandlerUpdateDetailComplete", "mContactList=" + mContactList);
                // A list whose getResult is false is handled exactly like a missing list.
                if (mContactList != null && mContactList.getResult()) {
                    MDSApplication.getInstance();
                    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext());
                    // A fixed default is used when no IMSI has been stored.
                    String imsi = mSharedPreferences.getString("key_IMSI", "46001710065");
                    int count = mContactList.getListCount();
                    ContactHelper contactHelper = new ContactHelper(MDSApplication.getContext());
                    for (int num = 0; num < count; num++) {
                        ContactInfo info = mContactList.getContactInfo(num);
                        //compareIMSI
                        if (info.getUid().equals(imsi)) {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("key_my_number", info.getNumber());
                            editor.putString("key_my_short_number", info.getShortNum());
                            // SET GPS REPORT TIME
                            editor.putLong("key_system_report_interval_time", info.getInterval()*1000);
                            editor.putLong("key_system_report_isopen", info.getIsopen());
                            editor.commit();
                            MDSGPSManager.getInstance().reStartSystemReport(info.getInterval()*1000, info.getIsopen());
                        }
                        MDSContactInfo  dmsinfo = ContactInfo2MDSContactInfo(info);
                        // Removing any stored contact with this uid before inserting makes the
                        // received entry replace it.
                        contactHelper.DeleteContactByUid(dmsinfo.getUID());
                        contactHelper.AddOneContact(dmsinfo);
                    }
                    RegistrantList regisList = MDSVideoCallEventHandler.getInstance().getUpdatedDetailCplRegistrantList();
                    // Listeners receive only the first entry of the list, not the whole list.
                    ar.result = mContactList.getContactInfo(0);
                    regisList.notifyRegistrants(ar);
                    Log.d("MDSEventHandlerUpdateDetailComplete", "update true");
                } else {
                    RegistrantList regisList = MDSVideoCallEventHandler.getInstance().getUpdatedDetailCplRegistrantList();
                    ar.result = null;
                    regisList.notifyRegistrants(ar);
                }
                // This watermark check runs whether or not the contact update succeeded.
                String name = MDSSystem.getInstance().getWatermarkUserName();
                Log.d("watermark1111111", "get username = " +name);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext());
                String user = sp.getString("key_watermark_username", "");
                if (!name.equals(user)) {
                	 Log.d("watermark1111111", "updateDetailComplete call commitFilterDesc, WATERMARK_USERNAME_KEY username = "+ name);
                	 sp.edit().putString("key_watermark_username", name).commit();
                	 MDSSettingUtils.getInstance().commitFilterDesc();	                	
                }
            }        
        } catch (Exception e) {
            Log.d("MDSEventHandlerUpdateDetailComplete", "e=" + e);
        }
    }
    /**
     * A null input yields a blank MDSContactInfo; otherwise the type comes from
     * UserType2ContactType, the status from UeStatus2ContactStatus, and location fields are copied
     * as given.
     */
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
        	Log.d("MDSEventHandlerUpdateDetailComplete", " uid=" + info.getUid());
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
}
