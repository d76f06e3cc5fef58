/*
 * Shows the list of message threads and switches it between normal mode and delete-selection mode.
 * Reloads go through mAsyncQuery, with token 102 for threads and 104 for the signed-in user's
 * info. onQueryComplete passes the thread result to mHandler, whose UPDATE_LISTVIEW case puts it
 * into the list. A content observer on the thread URI, message-arrival handlers and a new-message
 * broadcast each lead back to a reload or an adapter refresh; they are registered in onCreate and
 * released in onDestroy. Tapping a thread opens its conversation through the activity's message
 * state, with a bundle describing the other party.
 */
package com.valtanor.ui.sms;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.UserInfo;
import com.valtanor.sms.ThreadCache;
import com.valtanor.system.GotaCallManager;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSAudioPreferenceActivity;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.MDSMessgagesStatus;
import com.valtanor.ui.MDSSettingPreferenceActivity;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.sms.pull2refresh.PulltoRefreshLayout;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class FragmentThreadsList extends FragmentBaseList implements View.OnClickListener {

    public static final String TAG = "FragmentThreadsList";

    /**
     * Observed together with its descendants; any change there posts UPDATE_THREADS to reload the
     * list.
     */
    public static final Uri CONTENT_URI_THREADS = Uri.parse("content://zxts.gotasms/thread");

    /**
     * Message codes for mHandler: reload threads, reload the title's user info, and put in a
     * finished thread query carried in obj.
     */
    public static final int UPDATE_THREADS = 0;
    public static final int UPDATE_USERINFO = 1;
    public static final int UPDATE_LISTVIEW = 2;

    private MsgBroadcastReciver mReciver;
    private ContentObserver mThreadObserver;
    private FragmentBottom mFragmentBottom;
    /**
     * Tap counter, and time of the last counted tap, for the five-tap shortcut on the title icon.
     */
    private int mClickCounts = 0;
    private long mLastClickTime = 0;

    /**
     * Registered for both text and file message arrivals; any message, whatever its what value,
     * restarts the thread query.
     */
    private Handler mMsgArrivedHandler = new Handler()
    {
        public void handleMessage(Message msg) {
			Log.d(TAG, "--FragmentThreadsList--mMsgArrivedHandler");

            startQueryFormData();
        }
    };

    private  Handler  mHandler = new Handler()
    {
        public void handleMessage(Message msg) {
			Log.d(TAG, "--FragmentThreadsList--mHandler");

            switch (msg.what) {
                case UPDATE_THREADS:
                    startQueryFormData();
                    break;
                case UPDATE_USERINFO:
                {
                    UserInfo uinfo = GotaCallManager.getInstance().GetUserInfo();
                    if (uinfo != null)
                        startQuerForUseInfo(uinfo.getId());
                }
                    break;
                case UPDATE_LISTVIEW:
				{
					Log.d(TAG, "--UPDATE_LISTVIEW");
					// Replaces the list data with the query result; a null result still goes
					// through updateListView, so the list shows no data.
					mDataList = (ArrayList) msg.obj;
					Log.d(TAG, "onQueryComplete--mDataList.size"+(mDataList== null ? 0:mDataList.size()));

					if(mDataList != null)
					{
						updateListView();

						mAdapter.notifyDataSetChanged();

						// Runs after updateListView has selected the last row, so the list ends up
						// at the top.
						mListView.setSelection(0);
					}
					else
					{
						updateListView();
					}
				}

			    break;

				default:
					break;
            }
        }
    };

    /**
     * After the base update, places the list at the last row when there is data, else at row 0;
     * for an empty list mDataList.size()-1 is -1.
     */
    @Override
    public  void updateListView(){
		super.updateListView();
		if(mListView != null)
		{
			if(mDataList != null)
				mListView.setSelectionFromTop(mDataList.size() -1 , 0);
			else
				mListView.setSelectionFromTop(0, 0);

		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReciver = new MsgBroadcastReciver();
        canPulldowntoRefresh=false;
        // The observer is tied to mHandler, so onChange runs there and only posts UPDATE_THREADS
        // instead of querying directly.
        mThreadObserver = new ContentObserver(mHandler) {
            public void onChange(boolean selfChange, Uri uri) {
                Log.d(TAG, "on thread data have changed" + uri.toString());
                mHandler.sendEmptyMessage(UPDATE_THREADS);
            }
        };

        // What is registered here is released in onDestroy by unregist and the matching unregister
        // calls.
        regist();
		MDSVideoCallEventHandler.getInstance().registerTextMessageArrived(mMsgArrivedHandler);
		MDSVideoCallEventHandler.getInstance().registerFileMessageArrived(mMsgArrivedHandler);

        initFragmentBottom();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG,"--onActivityCreated");

		mActivity.getAcitonBar().setVisibility(View.VISIBLE);
		mActivity.showBottomBar();
		mActivity.setSelectBottom(0);
		mActivity.getAGPTitle().setVisibility(View.GONE);
        initTitle();
        super.onActivityCreated(savedInstanceState);
    }

    private void initFragmentBottom()
    {
        mFragmentBottom = new FragmentBottom();
    }

	/**
	 * Clears the title and requests the user info, whose query result later labels the left
	 * button. The settings button is shown only when MDSApplication.isForEchat is false.
	 */
	public void initTitle()
	{
		mActivity.setTitle("");
		mHandler.sendEmptyMessage(UPDATE_USERINFO);
Log.d(TAG,"--isForEchat:"+MDSApplication.isForEchat);

	if(!MDSApplication.isForEchat){
		mActivity.setRightButton(this, R.drawable.mds_main_settings, 0);
	}else{
		mActivity.setRightButton(null, 0 , 0);
	    }
		
	}

    @Override
    protected View getListItemView() {
        mListItem = (ViewGroup) mInflater.inflate(R.layout.threads_list_item, null,
                false);
        return mListItem;
    }

    /**
     * A cursor counts as valid only when it is open and positioned on a row.
     */
    private boolean isCursorValid(Cursor c) {
        if ((c.isClosed() || c.isBeforeFirst()) || c.isAfterLast())
            return false;
        else
            return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Places the bottom bar fragment in R.id.fragment; commitAllowingStateLoss lets this run
        // even after state has been saved.
        getFragmentManager().beginTransaction().replace(R.id.fragment, mFragmentBottom).commitAllowingStateLoss();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    /**
     * Clears cached entries for the checked items first. With every row checked (e.g. 3 of 3), the
     * delete passes true and returns to normal mode. With fewer (e.g. 1 of 3), it passes false and
     * only clears the checks. With none checked, nothing is deleted. In all cases the list is
     * reloaded.
     */
    @Override
    protected void deleteMessage() {
    	//delete message cache
    	removeCacheItemDelete();
        
        if (mChecked.size() >= mDataList.size()) {
            mSystem.deleteMessage(mChecked, 3, true, 0);
            changeNormal();
        } else if (mChecked.size() > 0) {
            mSystem.deleteMessage(mChecked, 3, false, 0);
            mChecked.clear();
        }
       
        startQueryFormData();
    }

    @Override
    public void startQueryFormData() {
		Log.d(TAG,"startQueryFormData");

        mAsyncQuery.cancelOperation(102);
        mAsyncQuery.startQueryThread(102);
    }

    @Override
    public void updateFragment(Message message) {
        switch (message.what) {
        case 1:
            changeNormal();
            break;
        case 2:
            changeDelete();
            break;
        case 3:
            startDelete();
            break;
        default:
            break;
        }
    }

    /**
     * Drops every selection before refreshing the title and adapter, so rows redraw without
     * checks.
     */
    void changeNormal() {

        mIsAllChecked = false;
        mChecked.clear();
        mIsNormal = true;

        unbindView();

        mFragmentBottom.changeNormal();
    }

    private void changeDelete() {
        Log.d(TAG, "change to delete state :fragment bottom :" + mFragmentBottom);
        // An empty or missing list shows a toast and stays in normal mode.
        if(mDataList == null || mDataList.size()==0)
          Toast.makeText(mActivity,R.string.message_nothave_delete,Toast.LENGTH_SHORT).show();
        else{
        mIsNormal = false;
        unbindView();
        mFragmentBottom.changeDelete();
        } 
    }

   /**
    * Refreshes the title and redraws the rows so they follow the current mode.
    */
   private void unbindView()
   {
	   initTitle();
	   mAdapter.notifyDataSetChanged();
   }

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Message message =new Message();
		switch(id)
		{
		    case R.id.iv_titlebar_left:{
				Log.d(TAG, "mds_main_user has been clicked :mClickCounts="+mClickCounts);
				// Five-tap shortcut: the first tap stamps the time, each tap within 500 ms of the
				// last counted one adds one, and a slower tap resets the count to 0. E.g. taps at
				// 0, 200, 400, 600 and 800 ms reach 5, reset the count and open audio settings.
				if(mClickCounts == 0)
				{
					mLastClickTime = SystemClock.elapsedRealtime();
				}

				if(verifyTime())
				{
					mClickCounts++;

				}
				else
				{
					mClickCounts = 0;
				}

				if(mClickCounts == 5)
				{
					mClickCounts = 0;
					startAudioSetSettings();
				}
			}
				break;
			case R.id.titlebar_left_button:
        		// Same code 1 as the bottom bar uses, taking the list from delete mode back to
        		// normal mode.
        		message.what = 1;
        		this.updateFragment(message);
				break;
			case R.id.titlebar_right_button:
				startSettings();
				break;
            case R.id.iv_titlebar_right:
                startSettings();
                break;
		}
	}
	
	private void startSettings()
	{
		Intent intent = new Intent();
		intent.setClass(mActivity, MDSSettingPreferenceActivity.class);
		startActivity(intent);
	}
	private void startAudioSetSettings()
	{
		Intent intent = new Intent();
		intent.setClass(mActivity, MDSAudioPreferenceActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opening a thread drops its cached entry first.
        ThreadCache cache = (ThreadCache) mDataList.get(position);
		mAdapter.removeCache(cache.mID);  
        Bundle bundle = new Bundle();
        String person = cache.mRecipient;
        String number = cache.mAddress;
        MDSContactInfo info = MDSVideoCallUtils.queryNumberByUID(number);
        int usertype;
		// The usertype is chosen in this order: 3 when the number equals the saved dispatch id
		// (default "000"); else a value converted from the looked-up contact's type; else the type
		// stored with the thread. E.g. a number matching the dispatch id gives 3 even when a
		// contact is found.
		String dispatchNo = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim();
        if(number.equals(dispatchNo))
        	usertype = 3 ;
        else if(info != null){
        	Log.d(TAG, "info != null");
        	usertype = MDSVideoCallUtils.ContactType2UserType(info.getType());
        }else  
              usertype = cache.mUtype;
        
        Log.d(TAG, "thread list onItemClick person: " + person + ", number: " + number + ", usertype: " + usertype);
        
        bundle.putString("person", person);  
        bundle.putString("number",  number);
        bundle.putInt("_id",  cache.mID);

        // Group contacts get chattype "groupchat" and usertype "2". Others get "chat", plus
        // "hidedetial" when no contact is found, and a usertype string only for 1, 3, 4, 5 or 20;
        // any other value puts no usertype.
        if (null != info && PubFunction.ContactType.GROUP == (info.getType())) {
            bundle.putString("chattype", "groupchat");
            bundle.putString("usertype", String.valueOf(2));
        } else {
            bundle.putString("chattype", "chat");
            if(null == info)
             bundle.putBoolean("hidedetial", true);
            if (usertype == 1) {
                bundle.putString("usertype", String.valueOf(1));
            } else if (usertype == 5) {
                bundle.putString("usertype", String.valueOf(5));
            }else if (usertype == 3) {
                bundle.putString("usertype", String.valueOf(3));
            }else if (usertype == 4) {
                bundle.putString("usertype", String.valueOf(4));
            }else if (usertype == 20) {
                bundle.putString("usertype", String.valueOf(20));
            }
        }

        mActivity.changeMessageState(MessageState.StateAction.ACITON_MESSAGES, bundle);
    }

    @Override
    public void onPause() {
		super.onPause();
        // Marks share info inactive while paused; onResume sets it active again and clears the
        // new-message notification.
        MDSMessgagesStatus.setShareInfoActive(false);
    }
    @Override
    public void onResume() {
        super.onResume();
        MDSMessgagesStatus.setShareInfoActive(true); 
        MDSVideoCallUtils.cancelNewMessageNotification();

        Log.d(TAG, "ischangeDispatcher--" + MDSSettingUtils.ischangeDispatcher);
        // A dispatcher change flagged elsewhere triggers one reload, and the static flag is
        // cleared so the reload is not repeated.
        if(MDSSettingUtils.ischangeDispatcher){
            mHandler.sendEmptyMessage(UPDATE_THREADS);
            MDSSettingUtils.ischangeDispatcher = false;
        }
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Releases what onCreate registered; unregisterReceiver throws for a receiver that is not
		// registered, so this relies on regist having run.
		unregist();
		MDSVideoCallEventHandler.getInstance().unregisterTextMessageArrived(mMsgArrivedHandler);
		MDSVideoCallEventHandler.getInstance().unregisterFileMessageArrived(mMsgArrivedHandler);
	}
    
    private void regist(){
    	mActivity.getContentResolver().registerContentObserver(CONTENT_URI_THREADS, true, mThreadObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.zxts.gh650.gotasms.newmsg");
        mActivity.registerReceiver(mReciver, filter);
    }
    
    private void unregist(){
    	mActivity.unregisterReceiver(mReciver);
    	mActivity.getContentResolver().unregisterContentObserver(mThreadObserver);
    }

    /**
     * On a new-message broadcast, drops the cached entry for the given thread_id (0 when it is
     * absent) and redraws the rows.
     */
    private class MsgBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.zxts.gh650.gotasms.newmsg")) {
                int id = intent.getIntExtra("thread_id", 0);
                mCache.remove(id);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rows respond to clicks only in normal mode.
     */
    @Override
    public boolean itemEnabled() {
        return mIsNormal;
    }
    
    @Override
    public boolean isNormalState() {
		return mIsNormal;
    }

    @Override
    public void onQueryComplete(int token, Object result) {
		Log.d(TAG,"--onQueryComplete--token:"+token+"--result:"+result);
        switch (token) {
            case 102:
				// Thread results go through mHandler as UPDATE_LISTVIEW, so the list is changed in
				// the handler rather than in this callback.
				Message msg = mHandler.obtainMessage(UPDATE_LISTVIEW);
				msg.obj = result;

				mHandler.sendMessage(msg);
                break;
            case 104: {
                // The left button shows the user id, replaced by the looked-up contact name when
                // the result is non-null; without user info the label is null.
                MDSContactInfo cinfo = null;

                String user=null;
                UserInfo uinfo = GotaCallManager.getInstance().GetUserInfo();
                if(uinfo!=null){
                	user= uinfo.getId();
                   cinfo = (MDSContactInfo)result;
                   if(cinfo!=null)
                	   user=cinfo.getName();
                }
                Log.d(TAG,"init title this name is " + (uinfo == null ? null : uinfo.getName())
                        + " INFO " + (uinfo == null ? null : uinfo.getId()) + "--user:" + user);
                mActivity.setLeftButton(this, R.drawable.mds_main_user, user);

            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PulltoRefreshLayout pullToRefreshLayout) {
	
	}

    @Override
    public void onLoadMore(PulltoRefreshLayout pullToRefreshLayout) {
	
	}

    @Override
    public void startQuerForUseInfo(String uid) {
		Log.d(TAG,"startQuerForUseInfo");
        mAsyncQuery.cancelOperation(104);
        mAsyncQuery.startQueryUserInfo(104, uid);
		
	}	
	
	/**
	 * verify the time between two clicks
	 */
	private boolean verifyTime()
	{
		// Returns true when less than 500 ms has passed since mLastClickTime and then moves the
		// stamp to now; on a slower tap the stamp is left as it was.
		long curClock = SystemClock.elapsedRealtime();
		long deltaClock = curClock - mLastClickTime;
		boolean inWindow;
		if (deltaClock < 500) {
			inWindow = true;
		} else {
			inWindow = false;
		}
		if (inWindow == true) {
			mLastClickTime = curClock;
		}

		Log.i(TAG,"verifyTime mLastPlaceCallClock clock: " + mLastClickTime);
	    Log.i(TAG,"verifyTime curClock clock: " +curClock);
	    Log.i(TAG,"verifyTime delta clock: " +deltaClock);
		return inWindow;
	}


}
