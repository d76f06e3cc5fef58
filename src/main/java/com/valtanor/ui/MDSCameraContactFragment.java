/*
 * Shows the camera contacts in a list, and lets the user search them, pull down to refresh them
 * from the server, or tap one to start a video pull. Every reload goes through mHandler: an
 * EVENT_CONTACT_UPDATE message starts a LoadContactAsyncTask, which reads mIsSearch and mQueryWord
 * in the background and replaces mContactInfoList, the list the adapter shows. A content observer,
 * added in onResume and removed in onPause, holds back provider changes for 500 ms and then posts
 * a reload. A downward fling at the top of the list asks for a server update and shows a banner
 * until the completion event or a 10-second timeout arrives.
 */
package com.valtanor.ui;

import android.app.Fragment;
import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.PubFunction.ContactStatus;
import com.valtanor.common.PubFunction.ContactType;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.sms.ActivitySmsBase;
import com.valtanor.ui.sms.FragmentRelation;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.File;
import java.util.ArrayList;

public class MDSCameraContactFragment extends Fragment implements
		OnScrollListener, OnGestureListener, OnTouchListener, FragmentRelation {
	
	private String TAG = "MDSCameraContactFragment";
	private View mMdsCameraContact;
	private LayoutInflater mInflater;
	private ActivitySmsBase mActivity = null;
	private ContactHelper mContactHelper = null;
	private Context mContext = null;
	private ListView mListView = null;
	private LinearLayout mUpdateLayout = null;
	private ProgressBar mProgressBar = null;
	private TextView mUpdateResultTextView = null;
	/**
	 * Milliseconds to wait for the server contact update before UpdateContactForTimeOutResult
	 * reports a timeout.
	 */
	private final static long TIMEOUT_UPDATE = 10000;
	private GestureDetector mDetector;
	/**
	 * Kept current by onScroll; onFling only starts a server update when this is 0, meaning the
	 * list is at its top.
	 */
	private int mFirstItmeIndex = 0;
	/**
	 * Minimum downward finger travel, in pixels, for a fling to count as pull-to-refresh.
	 */
	private final int FLIP_DISTANCE_Y = 100;
	/**
	 * Used both to hold back provider-change reloads and as the delay before the update result
	 * banner is hidden.
	 */
	private static final long TIMEOUT_SEND_CHANGED_EVENT = 500L;
	private TextView mSearchView;
	CameraContactInfoListAdapter mAdapter;
	private String mQueryWord = null;
	private boolean mIsSearch = false;
	private Button mCancelView;
	
	private static final int EVENT_UPDATE_CONTACT_COMPLETE = 2001;
	private static final int EVENT_CONTACT_UPDATE = 10;
	private static final int EVENT_CONTACT_PROVIDER_CHANGED = 0;
	private static final int EVENT_CAMERA_PULL = 11;
	private static final int EVENT_CONTACT_UPDATED = 1;
	private static final int EVENT_CONTACT_UPDATE_TIMEOUT = 2;

	/**
	 * The adapter keeps a reference to this list, so reloads must change its contents in place
	 * rather than assign a new list.
	 */
	private ArrayList<MDSContactInfo> mContactInfoList = new ArrayList<MDSContactInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (ActivitySmsBase) getActivity();
		mInflater = LayoutInflater.from(mActivity);
		// The list must be created before the adapter on the next lines so that the adapter and
		// onPostExecute share the same instance.
		mContactInfoList = new ArrayList<MDSContactInfo>();
		mContext = getActivity();
		mAdapter = new CameraContactInfoListAdapter(mActivity, mContactInfoList);
		mDetector = new GestureDetector(getActivity(), this);
		mContactHelper = new ContactHelper(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the activity's inflater and no parent, so the container passed in is not
		// used for layout parameters.
		mMdsCameraContact = mInflater.inflate(R.layout.contact_list_main, null);
		mMdsCameraContact.findViewById(R.id.diapad_img).setVisibility(View.INVISIBLE);
		mActivity.getAcitonBar().setVisibility(View.VISIBLE);
		mActivity.clearActionBar();
		mActivity.setTitle(R.string.dms_CameraContact_title);
		mActivity.getAGPTitle().setVisibility(View.GONE);
		// Must run before onViewCreated, which uses mSearchView and expects the list views to be
		// set up.
		InitView();
		return mMdsCameraContact;
	}	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCancelView = (Button) mMdsCameraContact.findViewById(R.id.cancel_button);
		mCancelView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				cancelOnClick(v);
			}});
		// The watcher is attached only after the views exist; the first list load follows right
		// after.
		mSearchView.addTextChangedListener(searchTextChangedListener);
    	reloadAndRefreshContacts();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void InitView() {
		 mSearchView = (TextView) mMdsCameraContact.findViewById(R.id.search_edit);
		mProgressBar = (ProgressBar) mMdsCameraContact.findViewById(R.id.load_progress);
		 mUpdateResultTextView = (TextView) mMdsCameraContact.findViewById(R.id.result_for_update);
		 mUpdateLayout = (LinearLayout) mMdsCameraContact.findViewById(R.id.updated_result_view);
		 mUpdateLayout.setVisibility(View.GONE);
		 mListView = (ListView) mMdsCameraContact.findViewById(R.id.contacts_list);
		 mListView.setOnScrollListener(this);
		 mListView.setOnTouchListener(this);
		 mListView.setOnItemClickListener(onListViewItemClick);
		 mListView.setAdapter(mAdapter);
		 
		 mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d(TAG, "onFocusChange() focus = " + hasFocus);
					doFocusChange(hasFocus);
				}
			});
	}
    
	private OnItemClickListener onListViewItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "onItemClick ");
			MDSContactInfo contactInfo = (MDSContactInfo)parent.getItemAtPosition(position);

			Log.d(TAG, "Info = " + contactInfo);
			
			Log.d(TAG, "status " + contactInfo.getStatus());
			// Offline cameras only get a toast; any other status is posted to the handler, which
			// calls sendLateJoinMessage with call attribute 2.
			if (ContactStatus.USER_OFFLINE == contactInfo.getStatus()) {
				Toast.makeText(MDSApplication.getContext(), MDSApplication.getContext().getText(R.string.acll_error_camera_offline),Toast.LENGTH_SHORT).show();
			}else{
				Message msg = mHandler.obtainMessage();
				msg.what = EVENT_CAMERA_PULL;
				msg.obj = contactInfo;
				mHandler.sendMessage(msg);
			}
			
		}
    };
    
    /**
     * Checks server registration, then whether the user type may be pulled with this call
     * attribute, and asks the application to send a late-join message. Nothing is sent, and no
     * message is shown, when the UID is null or empty.
     */
    private void sendLateJoinMessage(int callattr, MDSContactInfo contactInfo) {
    	// 100: system not registered with the server
    	if (100 == MDSSystem.getInstance().getSystemState()) {
			MDSVideoCallUtils.showMessage(R.string.server_unregister);
		}else{
			int callAttr = callattr;
			if (!isCanVideoPull(MDSVideoCallUtils.ContactType2UserType(contactInfo.getType()), callattr)) {
				MDSVideoCallUtils.showMessage(R.string.mds_group_video_cannot_pull);
			}else{
				String uid = contactInfo.getUID();
				Log.d(TAG,"UID=" + uid);
				if (null != uid && !uid.isEmpty()) {
					MDSApplication.getInstance().sendLateJoinMessage(contactInfo.getUID(), callAttr,contactInfo.getName(), 
							PubFunction.ContactType2UserType(contactInfo.getType()));
				} 
			}
		}
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// A new observer is registered on each resume and removed on each pause, so provider
		// changes only cause reloads while the fragment is in the foreground.
		mContactHelper.registContentObserver(new ContactsObserver(mHandler));
	}
	@Override
	public void onPause() {
		super.onPause();
		mContactHelper.unregistContentObserver();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {

		super.onDestroy();
	}


	public File getSharedPrefsFile(String file) {
		return null;
	}


	@Override
	public void updateFragment(Message msg) {
	}

	@Override
	public boolean isNormalState() {
		return true;
	}
	
    private void hideSoftInput() {
        InputMethodManager mgr =
            (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (mgr.isActive() && mActivity.getCurrentFocus() != null) {
            mgr.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
    /**
     * Runs the same registration and pull checks as sendLateJoinMessage, but starts a call with
     * startMdsCall and does not check the UID.
     */
    private void PushOrPullVideoCall(int callattr, MDSContactInfo contactInfo) {
		if (100 == MDSSystem.getInstance().getSystemState()) {
			MDSVideoCallUtils.showMessage(R.string.server_unregister);
		}else{
			int callAttr = callattr;
			if (!isCanVideoPull(MDSVideoCallUtils.ContactType2UserType(contactInfo.getType()), callattr)) {
				MDSVideoCallUtils.showMessage(R.string.mds_group_video_cannot_pull);
			}else{
				MDSApplication.getInstance().startMdsCall(contactInfo.getUID(), callAttr, contactInfo.getName(), 
						PubFunction.ContactType2UserType(contactInfo.getType()));
			}
		}
	}
	
	/**
	 * Returns false only when both the user type and the call attribute are 2. For example, (2,2)
	 * is refused, while (2,1) and (1,2) are allowed.
	 */
	private boolean isCanVideoPull(int type, int callAttr) {
		if(2 == type) {
			if (2 == callAttr) {
				return false;
			}
		}
		return true;
		
	}

	private void registerUpdatedContactComplete() {
		// The handler must be registered before the update request is sent so that the completion
		// can arrive as EVENT_UPDATE_CONTACT_COMPLETE.
		MDSVideoCallEventHandler.getInstance().registerUpdatedContactComplete(mHandler);
	}
	
	private void unregisterUpdatedContactComplete() {
		MDSVideoCallEventHandler.getInstance().unregisterUpdatedContactComplete(mHandler);
	}
	
	
	/**
	 * Runs on the handler's thread. It returns false, so the Handler also calls its own
	 * handleMessage, which does nothing by default.
	 */
	private Callback mHandlerCallBack = new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_CONTACT_UPDATE: {
				// Each request creates a new task; an AsyncTask instance can only be executed
				// once.
				LoadContactAsyncTask loadTask = new LoadContactAsyncTask();
				loadTask.execute(ContactType.CAMERA);
				break;
			}

			case EVENT_CAMERA_PULL:{
				MDSContactInfo contactInfo = (MDSContactInfo) msg.obj;
				sendLateJoinMessage(2, contactInfo);
                break;
				
			}

			case EVENT_CONTACT_UPDATED: {
				mUpdateLayout.setVisibility(View.GONE);
				break;
			}
			
            case EVENT_UPDATE_CONTACT_COMPLETE:{
            	// The pending timeout is removed first so that it cannot later replace the success
            	// or failure text with the timeout text.
            	mHandler.removeMessages(EVENT_CONTACT_UPDATE_TIMEOUT);
            	AsyncResult ar = (AsyncResult)msg.obj;
    			// Only a Boolean TRUE result counts as success; a null result is treated as failure.
    			boolean status = Boolean.TRUE.equals(ar.result);
				if(status){
            		UpdateContactForSucResult();
				}else{
            	Log.d(TAG, "kmt----------UI received the null result then update failed");
            		UpdateContactForFailResult();
            	}
            	// Both the completion path and the timeout path unregister, so each UpdateContact
            	// registration is paired with one unregister.
            	unregisterUpdatedContactComplete();
				break;
            }
            
            // Fires TIMEOUT_UPDATE ms after UpdateContact if no completion has removed it.
            case EVENT_CONTACT_UPDATE_TIMEOUT:{
            	Log.d(TAG, "kmt----------UI waiting timeout then update failed");
            	UpdateContactForTimeOutResult();
            	unregisterUpdatedContactComplete();
            	break;
            }
            
            case EVENT_CONTACT_PROVIDER_CHANGED: {
            	Log.d(TAG, "EVENT_CONTACT_PROVIDER_CHANGED");
            	reloadAndRefreshContacts();
				break;
			}

			default:
				break;
			}
			return false;
		}
	};
	/**
	 * Field initializers run in the order they appear, so mHandlerCallBack is already set when
	 * this Handler is built; swapping the two would pass a null callback.
	 */
	private Handler mHandler = new Handler(mHandlerCallBack);

	private void reloadAndRefreshContacts() {
		Log.d(TAG, "reloadAndRefreshContacts ");
		// Goes through the handler instead of starting the task directly, so every load starts
		// from the handler's thread.
		mHandler.sendEmptyMessage(EVENT_CONTACT_UPDATE);
	}
   
    private final class ContactsObserver extends ContentObserver {
        public ContactsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        	Log.d(TAG, "OnChanged of contacts provider and query after 500ms!");
			// Debounce: each change cancels the pending reload and schedules a new one. For
			// example, changes at 0, 200 and 400 ms give a single reload at about 900 ms.
			mHandler.removeMessages(EVENT_CONTACT_PROVIDER_CHANGED);
			mHandler.sendMessageDelayed(mHandler
					.obtainMessage(EVENT_CONTACT_PROVIDER_CHANGED),
					TIMEOUT_SEND_CHANGED_EVENT);
        }
    }
    private TextWatcher searchTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Stores the trimmed text, so input of only spaces counts as an empty query.
			mQueryWord = mSearchView.getText().toString().trim();
			Log.d(TAG, "search_kmt--- keyWord="+mQueryWord);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The text is re-read only while the search box is visible; otherwise the value saved
			// by onTextChanged is used.
			if (mSearchView.getVisibility() == View.VISIBLE){
		    	mQueryWord = mSearchView.getText().toString().trim();
			}
		    	mAdapter.setSearchWord(mQueryWord);
		    // A non-empty query loads fuzzy-search results, and an empty query loads the full
		    // list; both cases post a reload.
		    if (!TextUtils.isEmpty(mQueryWord)) {
		    	mIsSearch = true;
				reloadAndRefreshContacts();
			}
		    if (TextUtils.isEmpty(mQueryWord)) {
		    	mIsSearch = false;
				reloadAndRefreshContacts();
		    }
			}
		};
    		
				/**
				 * Focus shows the cancel button and hides the activity's bottom bar; losing focus
				 * reverses both.
				 */
				private void doFocusChange(boolean focus) {
					if (focus) {
						mCancelView.setVisibility(View.VISIBLE);
						mActivity.hideBottomBar();
					} else {
						mCancelView.setVisibility(View.GONE);
						mActivity.showBottomBar();
					}
				}
				
				public void cancelOnClick(View v) {
					mIsSearch = false;
					reloadAndRefreshContacts();
					// Clearing the text fires the watcher again, which sees an empty query and
					// posts a second reload after the one above.
					mSearchView.setText(null);
					mSearchView.clearFocus();
					hideSoftInput();
				}

/**
 * Starts a server contact update: it registers for completion, sends the request, shows the banner
 * with progress, and schedules the timeout.
 */
private void UpdateContact() {
	registerUpdatedContactComplete();
	Log.d(TAG, "---y11111-fling-1111--- fling update contactList");
	MDSVideoCallUtils.GetContactsList();
	mUpdateLayout.setVisibility(View.VISIBLE);
	mUpdateResultTextView.setText(R.string.dms_Contact_Update_title);
	mUpdateResultTextView.setVisibility(View.VISIBLE);
	mProgressBar.setVisibility(View.VISIBLE);
	mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONTACT_UPDATE_TIMEOUT),TIMEOUT_UPDATE);
}

/**
 * Shows the result and hides the progress bar. About 500 ms later EVENT_CONTACT_UPDATED hides the
 * banner, which lets onFling start another update.
 */
private void UpdateContactForSucResult() {
	mUpdateLayout.setVisibility(View.VISIBLE);
	mUpdateResultTextView.setVisibility(View.VISIBLE);
	mUpdateResultTextView.setText(R.string.dms_Contact_Update_Success);
	mProgressBar.setVisibility(View.INVISIBLE);
	mHandler.sendMessageDelayed(mHandler
			.obtainMessage(EVENT_CONTACT_UPDATED), TIMEOUT_SEND_CHANGED_EVENT);
}

protected void UpdateContactForFailResult() {
	mUpdateLayout.setVisibility(View.VISIBLE);
	mUpdateResultTextView.setVisibility(View.VISIBLE);
	mUpdateResultTextView.setText(R.string.dms_Contact_Update_Fail);
	mProgressBar.setVisibility(View.INVISIBLE);
	mHandler.sendMessageDelayed(mHandler
			.obtainMessage(EVENT_CONTACT_UPDATED), TIMEOUT_SEND_CHANGED_EVENT);
}

protected void UpdateContactForTimeOutResult() {
	mUpdateLayout.setVisibility(View.VISIBLE);
	mUpdateResultTextView.setVisibility(View.VISIBLE);
	mUpdateResultTextView.setText(R.string.dms_Contact_Update_Timeout);
	mProgressBar.setVisibility(View.INVISIBLE);
	mHandler.sendMessageDelayed(mHandler
			.obtainMessage(EVENT_CONTACT_UPDATED), TIMEOUT_SEND_CHANGED_EVENT);
}

	
public class LoadContactAsyncTask extends
		AsyncTask<ContactType, Integer, ArrayList<MDSContactInfo>> {

	private ContactType mType = ContactType.CAMERA;

	@Override
	protected ArrayList<MDSContactInfo> doInBackground(ContactType... params) {
		// Reads mIsSearch and mQueryWord from the background thread when it runs, not when the
		// task was posted.
		mType = params[0];
		Log.d(TAG, "doInBackground");
		return loadContactList();
	}

	@Override
	protected void onPostExecute(ArrayList<MDSContactInfo> list) {
		Log.d(TAG, "onPostExecute");
		
		// Runs on the UI thread and refills the shared list in place before notifying the adapter.
		mContactInfoList.clear();
		mContactInfoList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}
	

	private ArrayList<MDSContactInfo> loadContactList() {
		ArrayList<MDSContactInfo> listTemp = null;
		if (mIsSearch) {
			listTemp = mContactHelper.GetFuzzySearchContacts(mType,
					mQueryWord);
		} else {
			listTemp = mContactHelper.GetOneTypeContacts(mType);
		}
		return listTemp;
	}

}
			
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(TAG, "onScroll arg0=" + view + " arg1=" + firstVisibleItem + " arg2="
				+ visibleItemCount + " arg3=" + totalItemCount);
		mFirstItmeIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d(TAG, "onScrollStateChanged arg0=" + view + " arg1=" + scrollState);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d(TAG, "onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		 Log.d(TAG, "onFling");
		 // Requires no update in progress (banner hidden), the list at its top, and a downward
		 // drag of more than 100 px. For example, e1.y=50 and e2.y=200 gives 150 and starts an
		 // update, while a drag of 80 does not.
		 if (mUpdateLayout.getVisibility() != View.VISIBLE
				&& mFirstItmeIndex == 0 && e1 != null && e2 != null
				&& e2.getY() - e1.getY() > FLIP_DISTANCE_Y) {
			
			UpdateContact();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(TAG, "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d(TAG, "onScroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d(TAG, "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG, "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "onTouch");
		return mDetector.onTouchEvent(event);
	}


}
