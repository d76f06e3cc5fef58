/*
 * Shows one conversation's messages as a paged list. Older pages are prepended when the user pulls
 * down. onCreate resolves the thread id from the arguments or the thread provider, then registers
 * a content observer and three message-arrived hooks; each of them triggers a re-query 100 ms
 * later. A reload runs startQueryFormData, then a count query (token 103), then onQueryComplete,
 * which works out the page count. startQuery then issues a page query (token 101), and
 * onQueryComplete hands each full page to mHandler, which prepends it to mDataList. Normal and
 * delete modes swap the bottom fragment and the title bar buttons.
 */
package com.valtanor.ui.sms;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.valtanor.R;
import com.valtanor.common.BaseTimer;
import com.valtanor.common.DeviceInfo;
import com.valtanor.sms.BaseCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSMessgagesStatus;
import com.valtanor.ui.sms.pull2refresh.PulltoRefreshLayout;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;

import java.util.ArrayList;

public class FragmentMessagesList extends FragmentBaseList implements View.OnClickListener {
	private static final String TAG = "FragmentMessagesList";
	private Fragment mFragmentEdit;
	private ContentObserver mSmsObserver;
	private String mPhoneNumber = null;
	private String mContactName = null;
	private String mContactType = null;

	/**
	 * Paging state, reset on each count result: totalNum is the thread's message count,
	 * singleQueryNum is the row count the current page query asked for, and the two counters track
	 * pages loaded against pages needed.
	 */
	private int totalNum = 0;
    private int singleQueryNum = 0;
	private int currentRefreshTimes = 0;
	private int totalRefreshTimes = 0;
	/**
	 * Page size, lowered to 4 in onCreate when DeviceInfo.isE700Devices() is true; it drives the
	 * paging arithmetic and the scroll position after a page is prepended.
	 */
	private int ONCE_ADD_DATA_NUM = 8; //number of messages added per refresh or load
	
	final public static int UPDATE_MESSAGES = 0x00;
	final public static int ADD_DATE_TO_LIST = 0x01;

    public static final String CONTACT_NAME = "contact_name";
    public static final String PHONE_NUMBER = "phone_number";

    public static final Uri CONTENT_URI_MESSAGE = Uri.parse("content://zxts.gotasms/sms");
    
    /**
     * Thread id of the shown conversation, with -1 meaning unknown. It is static, so all instances
     * share it, which is why onDestroy and a full-thread delete reset it to -1.
     */
    public static int mId = -1;
    
    private BaseTimer mTimer =new BaseTimer();
    /**
     * Registered for text, file and file-completed events in onCreate; each event reloads the
     * whole thread through the shared mTimer after 100 ms.
     */
    private Handler mMsgArrivedHandler =new Handler(){
    	public void handleMessage(Message msg) {
    	    Log.d(TAG, "message arrived");
    	    mTimer.startTimer(100,new BaseTimer.TimerCallBack() {
    			
    			@Override
    			public void callback() {
    				Log.d(TAG, "--mMsgArrivedHandler--handleMessage--startQueryFormData");
    				startQueryFormData();					
    			}
    		});

    	};     	
    };
    
    /*
     * Refreshes the messages and adds queried pages to the list in order.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler =new Handler(){
    	public void handleMessage(Message msg) {
	        int msgId=0;
	        if(msg!=null){
	        	msgId=msg.what;
	        }
    	    Log.d(TAG, "--mHandler--message arrived--msgId:"+msgId);
			switch (msgId) {
			case UPDATE_MESSAGES:
				mTimer.startTimer(100, new BaseTimer.TimerCallBack() {
					@Override
					public void callback() {
						Log.d(TAG, "--handleMessage--startQueryFormData");
						startQueryFormData();
					}
				});
				break;
			case ADD_DATE_TO_LIST:
				// msg.obj is one page posted by onQueryComplete for token 101, already checked to
				// hold exactly singleQueryNum rows.
				ArrayList<? extends BaseCache> mPageList = (ArrayList<? extends BaseCache>) msg.obj;
				Log.d(TAG, "--mHandler--mPageList.size:" + (mPageList == null?null:mPageList.size()) + "  mDataList.size:"+mDataList.size());
				addDatatoAdapter(mPageList, mDataList);
				if (mListView != null) {
				    Log.d(TAG, "---requestlayout before adapter notify");
				    mListView.requestLayout();
                }
				// Ends the pull-down indicator with code 0; the short or missing page paths in
				// onQueryComplete pass 1 instead.
				ptrl.refreshFinish(0);
				mAdapter.notifyDataSetChanged();
				// Keeps the view near where it was after prepending: with a page of 8, rows 0 to 7
				// are new, so row 7 is placed at the top and the previous first message sits just
				// below it.
				if (mUpdateToLast) {
					mListView.setSelectionFromTop(ONCE_ADD_DATA_NUM-1, 0);
				}
				break;
				
			}      	
    	};     	
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataFromIntent();
		initTilteBar();
		if (DeviceInfo.isE700Devices()){
			Log.d(TAG,"--onCreate--set ONCE_ADD_DATA_NUM = 4");
			ONCE_ADD_DATA_NUM = 4;
		}
		// Built on mHandler, so onChange runs on that handler's thread and turns any change into
		// an UPDATE_MESSAGES reload.
		mSmsObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d(TAG, "message have changed " + uri.toString());
                mHandler.sendEmptyMessage(UPDATE_MESSAGES);
            }
        };
        // The true flag also reports changes to URIs below the message URI, such as individual
        // message rows.
        mActivity.getContentResolver().registerContentObserver(CONTENT_URI_MESSAGE, true, mSmsObserver);
        MDSVideoCallEventHandler.getInstance().registerTextMessageArrived(mMsgArrivedHandler);
        MDSVideoCallEventHandler.getInstance().registerFileMessageArrived(mMsgArrivedHandler);
        MDSVideoCallEventHandler.getInstance().registerFileMessageCompleted(mMsgArrivedHandler);
        initFragmentEdit();
	};

	private void initFragmentEdit() {
		mFragmentEdit = new FragmentEdit();
		mFragmentEdit.setArguments(getArguments());
		// mChatType keeps its inherited value when the arguments carry no chattype.
		mChatType = getArguments().getString("chattype", mChatType);
		Log.d(TAG, "mChatType--"+mChatType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The R.id.fragment slot holds FragmentEdit in normal mode and FragmentBottom in delete
		// mode; each new view starts in the editor.
		getFragmentManager().beginTransaction().replace(R.id.fragment, mFragmentEdit).commitAllowingStateLoss();
		mActivity.hideBottomBar();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void updateListView() {
		super.updateListView();		
		// Scrolls to the last message only if mUpdateToLast was already set, then sets it, so
		// every later call scrolls here and after each prepended page.
		if(mUpdateToLast){
			mListView.setSelectionFromTop(mDataList.size()-1, 0);
		}
		mUpdateToLast = true;		
	}

	private void initTilteBar() {
		if (mIsNormal) {
			if (mContactName != null) {
				mActivity.setTitle(mContactName);
			} else {
				mActivity.setTitle(mPhoneNumber);
			}
			mActivity.setLeftButton(this, R.drawable.icon_back, R.string.sms_back);
			mActivity.setRightButton(this, 0, R.string.dms_detail);
			// The hidedetial argument blanks the right button by passing 0 for its text, replacing
			// the setting made just above.
			if (getArguments().getBoolean("hidedetial", false)) {
			    mActivity.setRightButton(this, 0, 0);
			} else {
			    mActivity.setRightButton(this, 0, R.string.dms_detail);
			}
		} else {
			mActivity.setTitle(R.string.sms_listdelete_title);
			mActivity.setLeftButton(this, R.drawable.common_titlebar_leftbg, R.string.sms_back);
			mActivity.setRightButton(this, R.drawable.common_titlebar_rightbg, R.string.sms_delete_all);
		}
	}

	@Override
	protected void deleteMessage() {
		removeCacheItemDelete();
		// When every message of the thread is checked, the whole thread is deleted, and the screen
		// resets the thread id and goes back.
		if (mChecked.size() >= mDataList.size() && mChecked.size() >= totalNum) {
			mSystem.deleteMessage(mChecked, 9, true,mId);
			mId=-1;
			mDataList.clear();
			mActivity.changeMessageState(MessageState.StateAction.ACTION_BACK, new Bundle());
		} else {
			mSystem.deleteMessage(mChecked, 9, false,mId);			
			mChecked.clear();	
			mIsAllChecked = false;
			startQueryFormData();	
		}
		startQueryFormData();
	}

	/**
	 * Requires a number argument. An _id of 0, which getInt also returns when the key is missing,
	 * is treated as unknown (-1).
	 */
	private void initDataFromIntent() {
		if (getArguments() != null) {
			mPhoneNumber = getArguments().getString("number");
			if (mPhoneNumber == null) {
				throw new RuntimeException("at message list we not find phone number");
			}
			mContactName = getArguments().getString("person");
			mContactType = getArguments().getString("usertype", String.valueOf(1));			
			mId=getArguments().getInt("_id");
			mId=mId==0?-1:mId;
		}
		cancelNotify();
		if (mId == -1) {
            // Fallback lookup by number: column 0 of the first matching thread row becomes mId,
            // and its person column fills the contact name when the arguments gave none.
            Cursor cursor = mActivity.getContentResolver().query(
                    SmsProviderHelp.CONTENT_URI_THREAD, null, "number = ?",
                    new String[] { mPhoneNumber }, null);
            if(cursor != null && cursor.getCount()!= 0) {
                cursor.moveToFirst();
                mId = cursor.getInt(0);
                if (mContactName == null) {
                	mContactName = cursor.getString(cursor.getColumnIndex("person"));
				}
                cursor.close();
            }
		}
		Log.d(TAG, "the phone number"+mPhoneNumber+" contact"+mContactName+" ID"+mId);

	}

	/**
	 * The notification key is derived from the thread id: with mId 5 this cancels tag
	 * "message115", id 115.
	 */
	private void cancelNotify() {
	    NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	    int notifyid=mId+110;
        String tag="message"+notifyid;
	    manager.cancel(tag,notifyid);
	}

	@Override
	protected View getListItemView() {
		// In normal mode children inside a row can take focus; in delete mode focus stays on the
		// row itself.
		mListItem = (ViewGroup) mInflater.inflate(R.layout.messages_list_item, null, false);
		if(mIsNormal){
			mListItem.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}else{
			mListItem.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		return mListItem;
	}

	public void onResume() {
	    Log.d(TAG, "--onResume");
		super.onResume();
		// Marks this number's chat as active while visible; onPause clears the active flag but
		// sets the same number again.
		MDSMessgagesStatus.setChatActive(true);
		MDSMessgagesStatus.setChatNumber(mPhoneNumber);
	}

	public void onPause() {
	    Log.d(TAG, "--onpause");
		super.onPause();
		MDSMessgagesStatus.setChatActive(false);
		MDSMessgagesStatus.setChatNumber(mPhoneNumber);
	}

	@Override
	public void onDestroy() {
	    Log.d(TAG, "--ondestory");
		super.onDestroy();
		// Undoes each of the four registrations made in onCreate, then ends the contact
		// subscription and marks the thread read before clearing mId.
		mActivity.getContentResolver().unregisterContentObserver(mSmsObserver);
		MDSVideoCallEventHandler.getInstance().unregisterTextMessageArrived(mMsgArrivedHandler);
		MDSVideoCallEventHandler.getInstance().unregisterFileMessageArrived(mMsgArrivedHandler);
		MDSVideoCallEventHandler.getInstance().unregisterFileMessageCompleted(mMsgArrivedHandler);
		MDSSystem.getInstance().cancelSubscribeContact(mPhoneNumber);
		mSystem.resetMessageToRead(mId);
		mId=-1;
	}
	/**
	 * Reload entry point. It looks up the thread id by number if it is still unknown. With no
	 * thread, it only refreshes the list; otherwise it cancels a pending count query and starts a
	 * new one, answered in onQueryComplete under token 103.
	 */
	public void startQueryFormData(){		
		Log.d(TAG, "start query from data this id is :"+mId+" phoneNumber is:"+mPhoneNumber);
    	if (mId == -1) {
    		mId=MDSSystem.getInstance().getThreadIdByNumber(mPhoneNumber);
    	}
    	if (mId == -1) {
    	    super.updateListView();
    	} else {
    		Log.d(TAG, "start query from data this id is :"+mId+" phoneNumber is:"+mPhoneNumber);
    		mAsyncQuery.cancelOperation(103);
    		mAsyncQuery.startQueryMessageCount(103,mId);
    	}	
	}

	@Override
	public void updateFragment(Message message) {
		int key = message.what;
		switch (key) {
		case 1:
			changeNormal();
			break;
		case 2:
			changeDelete();
			break;
		case 3:
			startDelete();
			break;
		case 5:
			if(mDataList !=null){
			    mListView.setSelectionFromTop(mDataList.size()-1, 0);				
			}
			break;
		}
	}

	public void changeNormal() {
		mIsAllChecked = false;
		mChecked.clear();
		mIsNormal = true;
		// Refreshes the title bar and the rows for the new mode before the bottom fragment is
		// swapped back to a fresh editor.
		unbindView();
		mFragmentEdit = new FragmentEdit();
		mFragmentEdit.setArguments(getArguments());
		getFragmentManager().beginTransaction().replace(R.id.fragment, mFragmentEdit).commit();
	}

	private void unbindView() {
		initTilteBar();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.titlebar_left_button:
			if (!mIsNormal) {
				changeNormal();
			} else {
				hideSoftInput();
				mActivity.changeMessageState(MessageState.StateAction.ACTION_BACK, new Bundle());
			}
			break;
		case R.id.titlebar_right_button:
			if(mIsNormal){
				startContactDetail();
			}else{
				// In delete mode the right button toggles select-all, which checks only the rows
				// already loaded, keyed by message id.
				mIsAllChecked = !mIsAllChecked;
				if (!mIsAllChecked) {
					mChecked.clear();
				} else {
					for (int i = 0; i < mDataList.size(); i++) {
					    int msgid = mDataList.get(i).mID;
						mChecked.put(msgid, true);
					}
				}
				// Invalidating the adapter redraws every row's check state before the delete
				// counter is refreshed.
				mAdapter.notifyDataSetInvalidated();
				updateDeleteCount();
			}
			break;
		}
	}

	private void startContactDetail() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("number", mPhoneNumber);
		bundle.putBoolean("fromThread", true);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), ActivityMessageDetail.class);
		startActivity(intent);
	}

	private void changeDelete() {
		hideSoftInput();
		mIsNormal = false;
		unbindView();
		mFragmentEdit = new FragmentBottom();
		Bundle args = new Bundle();
		args.putBoolean("key_state", false);
		mFragmentEdit.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.fragment, mFragmentEdit).commit();
	}

    private void hideSoftInput() {
        final InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and a view has focus, since the
        // window token comes from that focused view.
        if (manager.isActive() && mActivity.getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	@Override
	public void onItemClick(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public boolean itemEnabled() {
		// Rows report as disabled for item clicks, matching the empty onItemClick above.
		return false;
	}

	@Override
	public boolean isNormalState() {
		return mIsNormal;
	}

	@Override
	public void onQueryComplete(int token, Object result) {
		switch(token){
		case 103:
			mDataList.clear();
			mAdapter.notifyDataSetChanged();
			Log.d(TAG, "--onQueryComplete--QUERY_MESSAGE_COUNT_TOKEN--mDataList.size:" + mDataList.size() +"result: "+ result);
			// The count query answers with an Integer, and it restarts paging from the newest
			// page.
			totalNum = (Integer)result;
			if (totalNum == 0) {
			    Log.d(TAG, "--onQueryComplete--totalNum =0");
				super.updateListView();
			} else {
				// Ceiling division: 20 messages with a page size of 8 gives 3 pages of 8, 8 and 4.
				totalRefreshTimes = totalNum % ONCE_ADD_DATA_NUM == 0 ? (totalNum / ONCE_ADD_DATA_NUM) : (totalNum / ONCE_ADD_DATA_NUM)+1;
				currentRefreshTimes = 0;
				startQuery();
				Log.d(TAG, "--onQueryComplete--totalNum:" + totalNum + "--totalRefreshTimes:" + totalRefreshTimes);
			}
			break;
		case 101:
			Log.d(TAG, "--onQueryComplete--QUERY_MESSAGE_TOKEN--mDataList.size: "+mDataList.size()+", result ="+ result);
			// When the first page arrives, the base list update runs before the page is added.
			if(currentRefreshTimes==1){				
				super.updateListView();
			}		
		    ArrayList<? extends BaseCache> mPageList = (ArrayList<? extends BaseCache>)result;
		    if(mPageList==null){
		    	ptrl.refreshFinish(1);
			    break;
		    }
			Log.d(TAG, "--onQueryComplete--mPageList.size:"+ mPageList.size());
			// A page is added only if it has exactly the requested row count; a shorter page just
			// ends the pull indicator.
			if (mPageList.size()== singleQueryNum) {
				Message msg = mHandler.obtainMessage();
				msg.what = ADD_DATE_TO_LIST;
				msg.obj = mPageList;
				mHandler.sendMessage(msg);
			}else{
			    ptrl.refreshFinish(1);		    	
			}
			break;
		}
	}

	/**
	 * Each call loads the next page with a lower offset. Example with totalNum 20 and page size 8:
	 * offset 12 limit 8, then offset 4 limit 8, then offset 0 limit 4, which disables pull-down.
	 * After the last page, further calls do nothing.
	 */
	private void startQuery() {
		Log.d(TAG, "--startQuery--mDataList.size: " + mDataList.size() + "--currentRefreshTimes:"+currentRefreshTimes+ "--totalRefreshTimes: "+totalRefreshTimes);
		if (currentRefreshTimes < totalRefreshTimes) {
			int offset, limit;
			currentRefreshTimes++;
			if (currentRefreshTimes < totalRefreshTimes) {
				limit = ONCE_ADD_DATA_NUM;
				offset = totalNum - currentRefreshTimes * ONCE_ADD_DATA_NUM;
				mListView.setCanPullDowntoRefresh(true);
			} else {
				limit = totalNum - (currentRefreshTimes-1) * ONCE_ADD_DATA_NUM;
				offset = 0;
				mListView.setCanPullDowntoRefresh(false);
			}
            // Stored so that onQueryComplete can check the returned page's size.
            singleQueryNum = limit;
			Log.d(TAG, "--startQuery--offset:" + offset + "--limit:" + limit);
			// Drops any page query still pending so that only the latest one answers.
			mAsyncQuery.cancelOperation(101);
			mAsyncQuery.startQueryMessage(101, mId, limit, offset);
		}
	}

	@Override
	public void onClick(int action, Intent intent) {
		super.onClick(action, intent);

        switch (action) {
            case 1:
                Log.d(TAG, "--onClick-ACTION_OPEN");
                getActivity().startActivity(intent);
                break;
            case 111:
                String body = intent.getStringExtra("body");
                int type = intent.getIntExtra("type", 0);
                ((FragmentEdit) mFragmentEdit).resendMessage(body, type);
                break;
        }
    }

	/**
	 * Inserts from the last item to the first at index 0, so the page keeps its order ahead of the
	 * existing rows: with [C, D] and page [A, B], the result is [A, B, C, D].
	 */
	private void addDatatoAdapter(ArrayList mFromList, ArrayList mToList) {
		int size = mFromList.size();
		Log.d(TAG, "--addDatatoAdapter--size:" +size);
		for (int i = size - 1; i >= 0; i--) {
		    BaseCache item = (BaseCache) mFromList.get(i);
			mToList.add(0, item);
		}
	}
	@Override
	public void onRefresh(PulltoRefreshLayout pullToRefreshLayout) {
		Log.d(TAG, "--onRefresh--");
		startQuery();
	}

	@Override
	public void onLoadMore(PulltoRefreshLayout pullToRefreshLayout) {
	}

    @Override
    public void startQuerForUseInfo(String uid) {
    }
}
