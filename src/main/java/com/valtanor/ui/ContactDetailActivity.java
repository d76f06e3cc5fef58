/*
 * Screen showing one contact's details, with buttons for video push, video pull, sending a message
 * and clearing messages for that contact. Data is loaded in onResume rather than onCreate:
 * initData fills the fields from intent extras or from a lookup by number, and the screen closes
 * if no contact type results. onResume then binds the views, subscribes to the contact's status
 * through MDSSystem and registers mReflashHandler for status changes. onPause undoes both, so the
 * subscription is live only while the screen is in front. Each status-change message re-reads the
 * status by UID and redraws the status text.
 */
package com.valtanor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.common.MDSActivity;
import com.valtanor.ui.common.MDSTextView;
import com.valtanor.ui.tools.PubFunctions;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class ContactDetailActivity extends MDSActivity implements View.OnClickListener 
{
    private String TAG = "ContactDetailActivity";
    
    public static final Uri QUERY_THREAD_UID = 
            Uri.parse("content://gotasms/query/thread");
    
    public static final Uri FAVORITE_PERSON = Uri
            .parse("content://com.valtanor.dataprovider.favoritepeopleprovider/all_people");
    
    /**
     * Null until initData sets it; onResume and onPause both treat null as "no usable contact".
     */
    private PubFunction.ContactType mType;
    private ImageView mImgaeView;
    private MDSTextView mNameText;
    private TextView mFidText;
    private TextView mUidText;
    private TextView mNumberText;
    private String mName = null;
    private String mNumber = null;
    private String mLongNumber = null;
    private String mShortNumber = null;
    /**
     * Starts as an empty string and is replaced only when the number lookup finds a contact, so
     * the HTTP and dispatcher paths keep whatever it held before.
     */
    private String mFID="";

    private String mUID = null;
	/**
	 * Holds a ContactStatus ordinal; viewStatus converts it back with ContactStatus.fromInt.
	 */
	private int mStatus;
    private TextView mShortNumberText;
	private TextView mStatusText;
	
    private View mStatusView = null;
    private View mStatusMerginView = null;
    private Button mDMSPushButton = null;

    private Button mDMSPullButton = null;
    private Button mVoiceCallButton = null;
    private Button mSendMsgButton = null;
    
    private RelativeLayout mClearMessage =null;
    

    private Handler mainHandler = null;
    
    private SharedPreferences mSharedPreferences;
    /**
     * Set once messages are deleted; together with mFromThread, it decides where onBackPressed
     * leads.
     */
    private boolean mDeleteMessage = false;
    private boolean mFromThread = false;
    private boolean mFromHttp = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Devices whose model name starts with e700 or GH900 get their own layout; every other
    	// model uses contact_detail.
    	if (Build.MODEL.startsWith("e700") || Build.MODEL.startsWith("GH900")) {
    		super.onCreate(savedInstanceState, R.layout.contact_detail_e700);
    	} else {
    		super.onCreate(savedInstanceState, R.layout.contact_detail);
    	}
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    // mType is still null here because the fields are first filled in onResume.
	    Log.d("ContactDetailActivity", " mType =" + mType);
    }

    /**
     * Reads the intent each time the screen resumes. When there are no extras the fields keep old
     * values and mType may stay null, in which case onResume finishes the screen.
     */
    private void initData()
    {
        Bundle bundle;
        if (getIntent() != null
        		&& getIntent().getExtras() != null) {
        	bundle = getIntent().getExtras();
            
            mNumber = bundle.getString("number");
            mFromHttp = bundle.getBoolean("fromHttp", false);
    		Log.d(TAG, "--initData--mNumber:" + mNumber + "--mFromHttp:" + mFromHttp);
    		
            // In the HTTP case, the "number" extra doubles as the UID and every other detail comes
            // from extras. Only utype 1 means PERSONAL; a missing utype reads as 0 and so counts
            // as CAMERA.
            if (mFromHttp) {
            	mUID = bundle.getString("number");
            	if (1 == bundle.getInt("utype")) {
            		mType= PubFunction.ContactType.PERSONAL;
            	} else {
            		mType= PubFunction.ContactType.CAMERA;
            	}
            	// A missing status extra reads as 0, the first ContactStatus ordinal.
            	mStatus = bundle.getInt("status");
        		Log.d(TAG,"mType=="+ mType+"mStatus=="+mStatus);
            	
                mLongNumber = bundle.getString("phonenum");
                mShortNumber = bundle.getString("shortnumber");
            	mName = bundle.getString("name");
            } else {
                mFromThread = bundle.getBoolean("fromThread", false);
            	// Otherwise the number is looked up as a UID. When nothing is found, the contact
            	// is treated as a dispatcher whose UID and short number are the number itself and
            	// whose name is the fixed dispatcher string.
            	MDSContactInfo info = MDSVideoCallUtils.queryNumberByUID(mNumber);
        		Log.d(TAG, "this number is " + mNumber+ " info " + info);
            	if (info != null) {
                    mFID = info.getFID();
            		mUID = info.getUID();
            		mType= info.getType();
            		mStatus = info.getStatus().ordinal();
                    mLongNumber = info.getNumber();
                    mShortNumber = info.getShortNumber();
            		mName = info.getName();
            	} else {
            		mUID = mNumber;
            		mType= PubFunction.ContactType.DISPATCHER;
                    mShortNumber = mNumber;
                    mName = this.getResources().getString(R.string.dms_contact_dispatcher);
            	}
            }
        } else {
    		Log.d(TAG, "--initData--error");
        }
    }
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        // Always switches to contact_detail, including on the models that onCreate gave
        // contact_detail_e700. Every view and listener is then rebound, because setContentView
        // replaced them.
        setContentView(R.layout.contact_detail);  
        initView();
    } 
    
    @Override
    protected void onResume() {
        super.onResume();
        initData();
        // Without a type there is nothing to show or subscribe to. The early return also keeps
        // initView from switching on a null type.
        if (mType == null) {
            finish();
            return;
        }
        initView();
	    Log.d("ContactDetailActivity", "onResume");
        // The conversion goes through the ordinal, so it holds only while ContactType and
        // PeopleType list their members in the same order.
        PubFunction.PeopleType peopletype =  PubFunction.PeopleType.fromInt(mType.ordinal());
        Log.d(TAG, "peopletype" + peopletype);
        MDSSystem.getInstance().addSubscribeContact(mUID, peopletype);
        MDSVideoCallEventHandler.getInstance().registerContactStatusChange(mReflashHandler);

    }
    
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "--onPause");
        // Matches the early finish in onResume: no subscription was made in that case, so nothing
        // is cancelled.
        if (mType == null) {
            return;
        }
        PubFunction.PeopleType peopletype =  PubFunction.PeopleType.fromInt(mType.ordinal());
        MDSSystem.getInstance().cancelSubscribeContact(mUID);
        MDSVideoCallEventHandler.getInstance().unregisterContactStatusChange(mReflashHandler);
    }
    
    @Override  
    protected void onDestroy() {
        super.onDestroy();
    	Log.d(TAG, "--onDestory");
    } 


    
    /**
     * Any message, whatever its content, triggers a fresh status read for mUID through
     * ContactHelper, followed by a redraw of the status text. The handler is created on the thread
     * that constructs the activity.
     */
    private Handler mReflashHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
    	    Log.d(TAG, "handleMessage ");
            ContactHelper help = new ContactHelper(MDSApplication.getContext());
    		mStatus = help.getStatusByUID(mUID).ordinal();
    	    Log.d(TAG, "handleMessage mUID" + mUID);
		    Log.d(TAG, "handleMessage status" + mStatus);
            viewStatus();
        };
    }; 
    
    private void viewStatus(){
		// Only online, offline and in-traffic change the text; any other status leaves the
		// previous text in place.
		if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_ONLINE) 
		{
			mStatusText.setText(this.getResources().getString(R.string.status_on_line));
		}
		else if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_OFFLINE) 
		{
			mStatusText.setText(R.string.status_off_line);
		}
		else if (PubFunction.ContactStatus.fromInt(mStatus) == PubFunction.ContactStatus.USER_TRAFFIC) 
		{
			mStatusText.setText(R.string.status_traffic);
		}
    }
    
    private void initView()
    {
    	// PERSONAL and DISPATCHER get their own titles; every other type, CAMERA included, uses
    	// the group detail title.
    	if( mType == PubFunction.ContactType.PERSONAL ){
    		setTitle(R.string.dms_Contact_detail); 
    	} else if ( mType == PubFunction.ContactType.DISPATCHER) { 
    		setTitle(R.string.dms_contact_dispatcher_person_detail);  
        } else {
    		setTitle(R.string.dms_Group_detail);  
        }
        
        mImgaeView = (ImageView) findViewById(R.id.detail_type_image);
        mNameText = (MDSTextView) findViewById(R.id.contact_name);
        mFidText = (TextView) findViewById(R.id.FID);
        mUidText = (TextView) findViewById(R.id.UID);
        
        mNumberText = (TextView) findViewById(R.id.number);
        mStatusText = (TextView) findViewById(R.id.status);
        mStatusView = (View) findViewById(R.id.status_lable);
        mStatusMerginView = (View) findViewById(R.id.status_mergin);
        // The status row is visible only for PERSONAL and DISPATCHER contacts.
        if(mType == PubFunction.ContactType.PERSONAL || mType == PubFunction.ContactType.DISPATCHER){
            mStatusView.setVisibility(View.VISIBLE);
            mStatusMerginView.setVisibility(View.VISIBLE);
            mStatusText.setVisibility(View.VISIBLE);
        }else{
            mStatusView.setVisibility(View.GONE);
            mStatusMerginView.setVisibility(View.GONE);
            mStatusText.setVisibility(View.GONE);
        }
        
        mShortNumberText = (TextView) findViewById(R.id.short_number);
        
        mDMSPushButton = (Button) findViewById(R.id.detail_video_push);
        mDMSPullButton = (Button) findViewById(R.id.detail_video_pull);
        mVoiceCallButton = (Button) findViewById(R.id.detail_voice_call_btn);
        mSendMsgButton = (Button) findViewById(R.id.detail_send_message);
       
        
        mClearMessage = (RelativeLayout) findViewById(R.id.clear_message);
        

        // When messaging is disabled app-wide, the clear-message row is hidden, but its click
        // listener is still attached below.
        if(!MDSApplication.mCanUseMessage) {
        	mClearMessage.setVisibility(View.GONE);
        }
        
        mClearMessage.setOnClickListener(this);
        mDMSPushButton.setOnClickListener(this);
        mDMSPullButton.setOnClickListener(this);
        mVoiceCallButton.setOnClickListener(this);
        mSendMsgButton.setOnClickListener(this);
        
        
        mNameText.setText(mName);
        mUidText.setText(mUID);
        Log.d(TAG, "mFID----" + mFID);
        if(mFID!=null){
            mFidText.setText(mFID);
        }
        
        mNumberText.setText(mNumber);
        // This call replaces the text set just before, so the field ends up showing the long
        // number.
        mNumberText.setText(mLongNumber);
        mShortNumberText.setText(mShortNumber);
        
        viewStatus();
        // Needs mType to be non-null, which onResume checks before calling this method.
        switch (mType) {
        case GROUP:
            mImgaeView.setImageResource(R.drawable.contact_group_icon);
            break;
        case PERSONAL:
            mImgaeView.setImageResource(R.drawable.contact_personal_icon);
            break;
        case DISPATCHER:
            mImgaeView.setImageResource(R.drawable.contact_dispatcher_icon);
            break;
        case CAMERA:
            mImgaeView.setImageResource(R.drawable.contact_camera_icon);
            break;
        default:
    	    Log.d(TAG, "type error");

            break;
        }

    }
    
	@Override
	public void onClick(View v) {
	    int id = v.getId();
        // Push uses call attribute 1 and pull uses attribute 2. Both run only when
        // PubFunctions.CanClickNext returns false.
        switch (id)
        {
        case R.id.clear_message:
        	
            if(null != mUID) {
        	    startDeleteMessage();
            }
            break;
        case R.id.detail_video_push:
            if (!PubFunctions.CanClickNext()) {
        		Log.d("cpu_refine_1", "detail_video_push clicked");
            	PushVideoCall(1);
            }
            break;
        case R.id.detail_video_pull:
           if (!PubFunctions.CanClickNext()) {
        		Log.d("cpu_refine_1", "detail_video_pull clicked");
        	sendLateJoinMessage(2); }
            break;
        case R.id.detail_send_message:
            // Sending needs a UID and the key_message_preference setting, which counts as off when
            // it was never stored.
            if(null != mUID && mSharedPreferences.getBoolean("key_message_preference", false)) 
            	 startSendMessage();
            break;

        default:
            break;
        }

	}

    
    
    private void startDeleteMessage() {
    	// Messages are deleted only after the user confirms; the cancel button just closes the
    	// dialog.
    	new AlertDialog.Builder(this)
		.setTitle(R.string.sms_delete)
		.setPositiveButton(R.string.sms_confirm,new  DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMessage();
				
			}
			
		} )
		.setNegativeButton(R.string.sms_cancel, new  DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
			
		} )
		.create().show();
	}
	
	private boolean sendLateJoinMessage(int callattr) {
	    Log.d(TAG, "UID=" + mUID);
		// A null or empty UID sends no request and returns false. Otherwise the pull request goes
		// out with the contact's name and user type.
		if (null != mUID && !mUID.isEmpty()){
			MDSVideoCallUtils.requestVideoPullProcess(mUID, callattr, mName, PubFunction.ContactType2UserType(mType));
			return true;
		}
		return false;
	}
	
    
    protected void deleteMessage() {
    	MDSSystem.getInstance().deleteMessage(mUID);
    	// Remembered so that a back press can return to the thread list when the screen was opened
    	// from one.
    	mDeleteMessage =true;
	}

    @Override
			       public void onBackPressed() {
				           // When messages were deleted and the screen came from a thread, the
				           // thread list is started through its intent action and this screen is
				           // finished. super.onBackPressed still runs afterwards.
				           if(mDeleteMessage&&mFromThread){
								Intent intent = new Intent();
    		                	intent.setAction("com.ztegota.zxtssms.thread.list");
    	                        startActivity(intent);    
    					            finish();    
    				            } 
				                super.onBackPressed();    
        }
    private void startAddPersonToMain() {
		Cursor cursor =
				getContentResolver().query(FAVORITE_PERSON, new String[] {
					BaseColumns._ID
				}, "uid = ?", new String[] {
					mUID
				}, null);

		if ((cursor == null)||cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            FavoritePeople newFPInfo = new FavoritePeople();
            newFPInfo.setName(mName);
            newFPInfo.setPhoneNumber(mNumber);
            newFPInfo.setPeopleType(PubFunction.PeopleType.fromInt(mType.ordinal()));
            newFPInfo.setUID(mUID);
            FavoritePeopleHelper FPHelper = new FavoritePeopleHelper(this);
    		if (FPHelper.AddOneFavoritePeople(newFPInfo) != -1) {
    			showToast(R.string.add_person_mainview_success);
                Intent intent = new Intent();
                intent.setClass(this, MDSMainActivity.class);
                startActivity(intent);
    		} else {
    			showToast(R.string.add_person_mainview_failed);
    		}
		} else {
			cursor.close();
			showToast(R.string.add_person_exsit);
		}
	}
    
    private void showToast(int resId) {
    	Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

	private void startSendMessage() {
		Intent intent = new Intent();
		intent.putExtra("number", mUID);
    	intent.putExtra("person", mName);
    	// Groups open a group chat and every other type a one-to-one chat. The user type is passed
    	// as a string extra.
    	if(PubFunction.ContactType.GROUP == mType){
    		intent.putExtra("chattype", "groupchat");
    	}else {
    		intent.putExtra("chattype", "chat");
    	}
    	intent.putExtra("usertype", ""+PubFunction.ContactType2UserType(mType));
    	Log.d("dbg", "start intent " + mName+ " mUid " + mUID);
    	intent.setAction("com.ztegota.zxtssms.new.message");

    	startActivity(intent);
	}
    
   
    private boolean PushVideoCall(int callattr) {
    
		// The check uses MDSVideoCallUtils' type conversion, while the request uses PubFunction's.
		// From onClick the attribute is 1, so isCanVideoPull returns true even for a group of user
		// type 2, and the push request is made.
		if(!isCanVideoPull(MDSVideoCallUtils.ContactType2UserType(mType), callattr)){
        	MDSVideoCallUtils.showMessage(R.string.mds_group_video_cannot_pull);
			return false;
		}else{
			MDSVideoCallUtils.requestVideoPushProcess(mUID, callattr, mName, PubFunction.ContactType2UserType(mType));
			return true;
		}
    }
    
	private boolean isCanVideoPull(int type, int callAttr) {
        // a group (user type 2) cannot be pulled (call attribute 2)
        if (type == 2 && callAttr == 2) {
            return false;
        } else {
        	return true;
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and the screen finishes directly, without passing that key
		// to the superclass handler.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;

			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
