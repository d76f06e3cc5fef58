/*
 * Shows a list of favourite people merged with message threads, and offers video calls, messaging
 * and deletion through an option menu. Two loads fill the list: LoadFavoritePeopleAsyncTask
 * returns an adapter through setFavoritePeopleListViewAdapter, and AsyncMessageQuery returns
 * threads through onQueryComplete. Each load sets its own completion flag, and refreshListView
 * binds the list only once both flags are true, whichever load finishes last. The thread observer
 * lives from onCreate to onDestroy, while the favourite-people observer and contact-status handler
 * live from onResume to onPause. Each change re-runs the matching load. The selected row and its
 * offset are saved on every selection and restored whenever the list is rebound.
 */
package com.valtanor.gh650.ui;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.FavoritePeopleDefine;
import com.valtanor.sms.AsyncMessageQuery;
import com.valtanor.gh650.common.GotaFragment;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.sms.BaseCache;
import com.valtanor.sms.ThreadCache;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.MDSMessgagesStatus;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.util.ArrayList;
import java.util.List;

public class MdsDispatcherFlagment extends GotaFragment
		implements AsyncMessageQuery.EventCompleteListener {
	private final String TAG = "MdsDispatcherFlagment";
	private View mFragmentView;// Fragment布局视图
	private Context mContext;// 上下文
	
	private ListView mFavoritePeopleList = null;
	private FavoritePeopleListAdapter mFavoritePeopleListAdapter = null;
	private RelativeLayout rlAddDiapatcher;
	
	/**
	 * Guard so only one push or pull video request runs at a time. It is set before the call,
	 * reset when the call cannot start, and cleared on every resume.
	 */
	private volatile boolean trafficShow = false;
	/**
	 * Bound to the activity's main looper, so the menu's video-call runnables, and their
	 * check-and-set of trafficShow, run one after another on the UI thread.
	 */
	private Handler mainHandler = null;

	private FavoritePeopleObserver mFavoritePeopleObserver = null;
	
	/**
	 * The what value sent to mHandler; mHandler ignores it and always restarts the thread query.
	 */
	public static final int UPDATE_THREADS = 0;
	/**
	 * Token shared by start and cancel, so a new thread query replaces any pending one with the
	 * same token.
	 */
	public static final int QUERY_THREAD_TOKEN = 102;
	public static final String ACTION_SOUND_RECORD = "com.valtanor.ui.action.RECORD_SOUND";
	public static final String ACTION_LTE_CALL_PRIVILEGED = "com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED";
	
	public static final String RELATIVE_IMAGE_PATH = "/MDS/Image/";
	public static final String RELATIVE_VIDEO_PATH = "/MDS/Video/";
	public static final String RELATIVE_AUDIO_PATH = "/MDS/Audio/";
	
	/**
	 * Extra key set to true when a contact detail screen is opened from this list.
	 */
	private static String FROM_MDSFM = "form_mdsdispatcher_fragment";
	
	private final int SHORT_NUMBER_MAX_LENGTH = 6;
	private boolean mIsHideDialpad = false;
	private GotaOptionMenu mDispatcherMenu = null;
	private String[] mMenuData = null;
	
	/**
	 * refreshListView waits until both this flag and queryThreadComplete are true.
	 */
	private boolean queryFavoritePeopleComplete = false;
	private boolean queryThreadComplete = false;
	
	/**
	 * Restored by setSelectionFromTop on each rebind; index 0 also makes getOptionMenu return no
	 * menu.
	 */
	private int mSelectionIndex = 0; 
	private int mTop = 0;
	/**
	 * Pixel estimate used by saveCurrentPosition: the row offset is index distance times
	 * ITEM_HEIGHT, capped at MAX_TOP.
	 */
	private final int MAX_TOP = 208;
	private final int ITEM_HEIGHT = 49;

	private String mCallingContactName = "";

	public static final Uri CONTENT_URI_THREADS = Uri
			.parse("content://zxts.gotasms/thread");
	protected AsyncMessageQuery mAsyncQuery;
	/**
	 * Latest thread query result; refreshListView passes it to the adapter as ThreadCache entries
	 * when it is not null.
	 */
	protected ArrayList<? extends BaseCache> mDataList;

	ArrayList<FavoritePeople> mFavoritePeoplelist = new ArrayList<FavoritePeople>();

	private ContentObserver mThreadObserver;

	/**
	 * Clears the thread flag first so refreshListView holds off until the new result lands in
	 * onQueryComplete. Cancelling first drops any older query still in flight.
	 */
	public void startQueryFormData() {
		queryThreadComplete = false;
		mAsyncQuery.cancelOperation(QUERY_THREAD_TOKEN);

		mAsyncQuery.startQueryThread(QUERY_THREAD_TOKEN);

	}

	private FavoritePeople newFavoritePeopleByUid(String uid) {
		FavoritePeople result = null;

		return result;
	}

	
	/**
	 * Registered for contact status changes between onResume and onPause. It only redraws rows
	 * through notifyDataSetChanged, without re-querying, and does nothing before an adapter is
	 * set.
	 */
	private Handler mReflashHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mReflashHandler handleMessage");

			FavoritePeopleListAdapter adpter = (FavoritePeopleListAdapter) mFavoritePeopleList.getAdapter();
			if (null != adpter)
				adpter.notifyDataSetChanged();

		}

	};

	public MdsDispatcherFlagment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs after the fragment is attached, so getActivity gives the context used here
		// for the resolver, resources and activity starts.
		mContext = getActivity();

		mainHandler = new Handler(mContext.getMainLooper());
		mAsyncQuery = new AsyncMessageQuery(MDSSystem.getInstance(), this);

		// Delivered on mHandler; every change to the thread URI, or to any URI below it, re-runs
		// the thread query.
		mThreadObserver = new ContentObserver(mHandler) {
			public void onChange(boolean selfChange, Uri uri) {
				Log.d(TAG, "on thread data have changed" + uri.toString());
				mHandler.sendEmptyMessage(UPDATE_THREADS);
			}
		};

		// This observer stays registered until onDestroy, unlike the favourite-people observer,
		// which is tied to onResume and onPause.
		regist();
		// The order matters: the indices 0 to 3 of these labels are the item ids handled in
		// mMenuClickListener.
		mMenuData = new String[] {
				mContext.getResources().getString(
						R.string.dms_main_button_push_video),
				mContext.getResources().getString(
						R.string.dms_main_button_pull_video),
				mContext.getResources().getString(R.string.menu_send_message),
				mContext.getResources().getString(R.string.menu_delete) };
		mDispatcherMenu = new GotaOptionMenu(mContext, mMenuData,
				mMenuClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mFragmentView = inflater.inflate(R.layout.gm_dispatcher_flagment,
				container, false);

		mFavoritePeopleList = (ListView) mFragmentView
				.findViewById(R.id.lvDispatcher);

		rlAddDiapatcher = (RelativeLayout) mFragmentView
				.findViewById(R.id.rlAddDiapatcher);
		// The add row stays hidden; adding is reached through the list's ADDPEOPLE entry instead.
		rlAddDiapatcher.setVisibility(View.GONE);

		mFavoritePeopleList.setOnItemClickListener(onGotaItemClickListener);
		mFavoritePeopleList
				.setOnItemSelectedListener(onGotaItemSelectedListener);
		mFavoritePeopleList.setDivider(getResources().getDrawable(
				R.drawable.dispatcher_division_line));
		
		mFragmentView.requestFocus();
		// The list asks for focus last, so key navigation starts on the list.
		mFavoritePeopleList.requestFocus();

		return mFragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregist();

	}
	
	private void regist() {
		mContext.getContentResolver().registerContentObserver(
				CONTENT_URI_THREADS, true, mThreadObserver);
	}

	private void unregist() {
		mContext.getContentResolver().unregisterContentObserver(mThreadObserver);
	}
	
	 /**
	  * Records the row index and an estimated top offset for later restoring. Example: position 5
	  * with first visible row 1 gives (5-1)*49 = 196, kept as is. Position 7 gives 294, which is
	  * capped to 208. A null view leaves the saved values unchanged.
	  */
	 private void saveCurrentPosition(AdapterView view,int position)
	   {
		    if(view!=null)
		    {
		    	mSelectionIndex=position;
				int firstVisiblePosition=view.getFirstVisiblePosition();
				
				// estimate the offset of the selected row from its index, capped at MAX_TOP
				mTop=(position-firstVisiblePosition)*ITEM_HEIGHT;
				
				if (mTop>MAX_TOP)
				{
					mTop = MAX_TOP;
				}
				
				Log.d(TAG, "--saveCurrentPosition--"
						+ "mSelectionIndex:" +mSelectionIndex
						+ "--mTop:" +mTop
						+ "--firstVisiblePosition:" + firstVisiblePosition);

		    }
	    }
	 
	/**
	 * True only when the number starts with '#' and contains no other '#': "#123" gives true and
	 * "#12#3" gives false. The number must be non-empty, because charAt(0) is read.
	 */
	private boolean isGroupNumber(String number)
	{
		boolean ret = false;
		if (number.indexOf("#") == number.lastIndexOf("#") && number.charAt(0) == '#')
		{
			ret = true;
		}
		Log.d(TAG, "isGroupNumber " + "ret=" + ret);
		
		return ret;
	}
	
	/**
	 * Starts a video call to the adapter's currently selected person using that person's UID. It
	 * returns false, after showing a message, when the person maps to user type 20 or has no UID.
	 * Otherwise it returns startMdsCall's result, which the menu uses to reset trafficShow.
	 */
	private boolean VideoCallFormFavoritePeople(int callattr)
	{
		boolean ret = true;
		
		final FavoritePeopleListAdapter adpter = (FavoritePeopleListAdapter)mFavoritePeopleList.getAdapter();
		FavoritePeople FP = adpter.getSelectionPeople();
		String UID = FP.getPhoneNumber();
		UID = FP.getUID();
		Log.d(TAG, "VideoCallFormFavoritePeople " + "UID=" + UID);
		Log.d(TAG, "FP.getPeopleType()=" + FP.getPeopleType());
		
		// user type 20 is the GB platform, which does not support video calls
		if (MDSVideoCallUtils.PeopleType2UserType(FP.getPeopleType()) == 20)
		{
			MDSVideoCallUtils.showMessage(R.string.not_support_perform_this_operation_to_GB_platform);
			ret = false;
		}
		else
		{	
			if (UID != null && false == UID.isEmpty())
			{
				ret = MDSApplication.getInstance().startMdsCall(UID, callattr, FP.getName(),MDSVideoCallUtils.PeopleType2UserType(FP.getPeopleType()));
			}
			else
			{
				ret = false;
				MDSVideoCallUtils.showMessage(R.string.video_number_is_empty);
			}	
		}
		return ret;
	}
	
	/**
	 * Delegates to VideoCallFormFavoritePeople; callattr is passed through unchanged.
	 */
	private boolean PushOrPullVideoCall(int callattr)
	{
		boolean ret = true;
		ret = VideoCallFormFavoritePeople(callattr);
		
		return ret;
		
		
	}
	


	/**
	 * Bound to the looper of the thread that constructs the fragment. Every message, whatever its
	 * what value, restarts the thread query.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			startQueryFormData();
		};
	};


	

	private View.OnClickListener dispatcherClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// Opens the add-dispatcher screen.
			case R.id.rlAddDiapatcher:
				startAdddisPatcher();
				break;

			}
		}
	};

	/**
	 * ADDPEOPLE entries open the add screen. Position 1 opens the dispatcher detail screen filled
	 * from the list entry itself. Any other row is looked up as a contact by UID, and the click is
	 * dropped when no contact is found.
	 */
	private AdapterView.OnItemClickListener onGotaItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FavoritePeople FPInfo = (FavoritePeople) parent
					.getItemAtPosition(position);

			Log.d(TAG, "Info = " + FPInfo + "position:" + position);

			String uid = FPInfo.getUID();

			if (FPInfo.getPeopleType() == PubFunction.PeopleType.ADDPEOPLE)
			{
				startAdddisPatcher();
			} else {

				Intent intent = null;
				if (position == 1) {
					intent = new Intent(mContext, DispatcherDetailActivity.class);

					intent.putExtra("name", FPInfo.getName());
					intent.putExtra("number", FPInfo.getPhoneNumber());
					intent.putExtra("type", FPInfo.getPeopleType().ordinal());
					intent.putExtra("uid", FPInfo.getUID());
				} else {

					ContactHelper contactHelper = new ContactHelper(mContext);
					MDSContactInfo contactInfo = contactHelper
							.queryContactByUID(uid);

					if (null == contactInfo) {
						Log.d(TAG, "uid = " + uid + "--position:" + position);
						return;
					}

					intent = new Intent(mContext, ContactDetailActivity.class);
					intent.putExtra("name", contactInfo.getName());
					intent.putExtra("number", contactInfo.getNumber());
					intent.putExtra("status", contactInfo.getStatus()
							.ordinal());
					intent.putExtra("type", contactInfo.getType().ordinal());
					intent.putExtra("fid", contactInfo.getFID());
					intent.putExtra("uid", contactInfo.getUID());
					intent.putExtra("shortnumber",
							contactInfo.getShortNumber());
					// Marks the detail screen as opened from this fragment.
					intent.putExtra(FROM_MDSFM, true);
				}
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Every selection saves the position. Only for real people, the UID is also stored as the main
	 * activity's selection, and then the adapter is told its data changed.
	 */
	private AdapterView.OnItemSelectedListener onGotaItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "--onItemSelected--" + "position:" + position);
			saveCurrentPosition(parent,position);
			FavoritePeople FPInfo = (FavoritePeople) parent.getItemAtPosition(position);
			if(FPInfo.isRealPeopleType())
			{
				Log.e("MdsDispatcherFlagment", "name" + FPInfo.getName() + "num" + FPInfo.getID());
				MDSSettingUtils Setting = new MDSSettingUtils();
				Setting.setMainActivitySelectionFPUID(FPInfo.getUID());
				FavoritePeopleListAdapter adpter = (FavoritePeopleListAdapter) mFavoritePeopleList
						.getAdapter();
				adpter.updateDataChanged();
				
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Forwards a late-join request with the name held in mCallingContactName; a null or empty UID
	 * sends nothing.
	 */
	private void sendLateJoinMessage(String UID ,int callattr, int userType )
	{
		Log.d(TAG, "UID=" + UID );
		Log.d(TAG, "callattr=" + callattr );
		Log.d(TAG, "userType=" + userType );
		
		if (UID != null && false == UID.isEmpty())
		{
			 MDSApplication.getInstance().sendLateJoinMessage(UID, callattr, mCallingContactName,userType);
		}
		
	}
	
	/**
	 * Resets only the favourites flag here; startQueryFormData resets the thread flag when
	 * mHandler runs it. The task then hands its adapter back through
	 * setFavoritePeopleListViewAdapter, and the list rebinds once both loads are done.
	 */
	private void reloadAndRefreshPeople() {
		Log.d(TAG, "--reloadAndRefreshPeople");

		queryFavoritePeopleComplete = false;

		mHandler.sendEmptyMessage(UPDATE_THREADS);

		LoadFavoritePeopleAsyncTask loadTask = new LoadFavoritePeopleAsyncTask(
				this);
		loadTask.execute();
	}

	public void setFavoritePeopleListViewAdapter(
			FavoritePeopleListAdapter adapter) {
		Log.d(TAG, "--setFavoritePeopleListViewAdapter--"
				+ "adapter is null:" + (adapter == null));

		// A null adapter leaves the favourites flag false, so the list is not rebound until a
		// later load succeeds.
		if (adapter != null) {
			queryFavoritePeopleComplete = true;
			mFavoritePeopleListAdapter = adapter;

			refreshListView();
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		MDSMessgagesStatus.setShareInfoActive(true);

		MDSVideoCallUtils.cancelNewMessageNotification();

		// Clears the guard so a video call can be started again after returning to this screen.
		trafficShow = false;
		// A new observer is made on each resume and removed in onPause. Its Handler is created on
		// the calling thread, so onChange is delivered there.
		mFavoritePeopleObserver = new FavoritePeopleObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(
				FavoritePeopleDefine.FavoritePeople.DISTINCT_ALL_CONTENT_URI, true,
				mFavoritePeopleObserver);

		MDSVideoCallEventHandler.getInstance().registerContactStatusChange(mReflashHandler);
		Log.d(TAG, "registerContactStatusChange");

		reloadAndRefreshPeople();
	}

	@Override
	public void onPause() {

		super.onPause();
		MDSMessgagesStatus.setShareInfoActive(false);
		mContext.getContentResolver().unregisterContentObserver(mFavoritePeopleObserver);
		MDSVideoCallEventHandler.getInstance().unregisterContactStatusChange(mReflashHandler);
		Log.d("MDSMainActivity", "unregisterContactStatusChange");
	}

	/**
	 * Any change to the favourite-people data triggers a full reload of both people and threads.
	 */
	private final class FavoritePeopleObserver extends ContentObserver {
		public FavoritePeopleObserver(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChanged) {
			super.onChange(selfChanged);
			reloadAndRefreshPeople();
		}
	}

	private void startAdddisPatcher() {
		Log.d(TAG, "startAdddisPatcher");
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, AddDispatcherActivity.class);
		mContext.startActivity(mIntent);
	}

	private void startDeletedisPatcher() {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, DelDispatcherActivity.class);
		mContext.startActivity(mIntent);

	}

	private String getCurrentUid() {
		FavoritePeopleListAdapter adpter = (FavoritePeopleListAdapter) mFavoritePeopleList
				.getAdapter();
		return adpter.getSelectionPeopleUid();
	}

	private String getCurrentName() {
		FavoritePeopleListAdapter adpter = (FavoritePeopleListAdapter) mFavoritePeopleList
				.getAdapter();
		return adpter.getSelectionPeopleName();
	}

	private PubFunction.PeopleType getCurrentType() {
		FavoritePeopleListAdapter adpter = (FavoritePeopleListAdapter) mFavoritePeopleList
				.getAdapter();
		return adpter.getSelectionPeopleType();
	}

	/**
	 * A selected UID of "000" is replaced by the trimmed "key_dispatch_id" preference (default
	 * "000"), and the type is forced to DISPATCHER. Otherwise the selection's UID and type are
	 * used. GROUP selects "groupchat" and all other types select "chat", and the conversation
	 * screen is then opened by an implicit action.
	 */
	private void startSendMessage() {
		Intent intent = new Intent();

		String number;
		PubFunction.PeopleType type;
	

		if (getCurrentUid().equals("000")) {
			number = PreferenceManager.getDefaultSharedPreferences(
					MDSApplication.getContext()).getString("key_dispatch_id",
					"000");
			number = number.trim();
			Log.d(TAG, "000");
			type = PubFunction.PeopleType.DISPATCHER;
		} else {
			number = getCurrentUid();
			type = getCurrentType();
		}
		Log.d(TAG, "number is" + number);

		if(PubFunction.PeopleType.GROUP == type)
			intent.putExtra("chattype", "groupchat");
		else
			intent.putExtra("chattype", "chat");
		
		Log.d(TAG, "name==" + getCurrentName());
		Log.d(TAG, "number==" + number);
		Log.d(TAG, "peopletype==" + type.ordinal());
		
		intent.putExtra("person", getCurrentName());
		intent.putExtra("number", number);
		intent.putExtra("peopletype", type.ordinal());
		intent.setAction("com.ztegota.zxtssms.GH650.conversations");

		startActivity(intent);
	}

	/**
	 * Items 0 and 1 post to mainHandler. A repeated tap while trafficShow is still true is ignored
	 * until the earlier call fails or the fragment resumes.
	 */
	private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {
		@Override
		public void onItemClick(int itemId) {
			switch (itemId) {
			case 0: {
				Log.d(TAG, "dms_video_push");
				if (null != mainHandler) {
					Log.d(TAG, "1111111dms_video_push");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (trafficShow == false) {
								Log.d(TAG, "2222222dms_video_push");
								trafficShow = true;
								// call attribute 1: push video
								boolean result = PushOrPullVideoCall(1);
								if (!result)
									trafficShow = false;
							}
						}
					});
				}
				break;
			}

			case 1: {
				Log.d(TAG, "dms_video_pull");
				if (null != mainHandler) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (trafficShow == false) {
								trafficShow = true;
								// call attribute 2: pull video
								boolean result = PushOrPullVideoCall(2);
								if (!result)
									trafficShow = false;
							}
						}
					});
				}
				break;
			}

			case 2: {
				String uid = getCurrentUid();
				PubFunction.PeopleType type = getCurrentType();
				Log.d(TAG, "sendMessage uid :" + uid + " type:" + type);

				// Personal contacts are checked for capability first. The mCapacityHandler 1007
				// case with arg1 103 then continues to startSendMessage. Camera and DM types are
				// refused, and every other type sends at once.
				if (type == PubFunction.PeopleType.PERSONAL) {
					// check the contact's messaging capability first; 1005 fires if no answer in time
					mCapacityHandler.sendEmptyMessageDelayed(
							1005, 3000L);
					MDSVideoCallUtils
							.requestContactCapabilityWithHttp(
									uid,
									"1",
									mCapacityHandler,
									103, null);

				} else if (type == PubFunction.PeopleType.CAMERA) {
					Log.d(TAG, "--mds_camera_video_cannot_sendmessage--");
					MDSVideoCallUtils
							.showMessage(R.string.mds_camera_video_cannot_sendmessage);
				} else if (type == PubFunction.PeopleType.DM) {
					Log.d(TAG, "--mds_GB_platform_video_cannot_sendmessage--");
					MDSVideoCallUtils
							.showMessage(R.string.not_support_perform_this_operation_to_GB_platform);
				} else {

					startSendMessage();
				}

				break;
			}

			case 3: {
				startDeletedisPatcher();
				break;
			}
			case 4: {
				GMMDSMainActivity gmMDSMainActivity = (GMMDSMainActivity) mContext;
				gmMDSMainActivity.exit();
				break;
			}

			default:
				break;

			}

		}
	};

	@Override
	public List<GotaOptionMenu.MenuInfo> getMenuInfo() {

		return null;
	}

	/**
	 * Row 0 is the add entry, so no menu is offered while it is selected.
	 */
	@Override
	public GotaOptionMenu getOptionMenu() {

		GotaOptionMenu menu = null;

		if (mSelectionIndex == 0) {
			Log.d(TAG, "--select index is 0 add favoritepeople, do not show menu");

			menu = null;
		} else {
			menu = mDispatcherMenu;
		}

		return menu;
	}

	@Override
	public void doPttKeyCall() {

	}

	/**
	 * The result is cast without a check. A null result marks the thread load done, but it leaves
	 * the adapter's previous threads in place.
	 */
	@Override
	public void onQueryComplete(int token, Object result) {
		Log.d(TAG, "onQueryComplete--"
				+ "result is null :" + (result == null) );
		
		mDataList = (ArrayList<? extends BaseCache>) result;
		queryThreadComplete = true;
		
		refreshListView();
	}
	
	/**
	 * Both loads must be complete and an adapter must exist. The adapter is set again on each
	 * call, and the saved index and offset are then restored.
	 */
	private void refreshListView() {
		if (queryFavoritePeopleComplete && queryThreadComplete) {
			if (mFavoritePeopleListAdapter != null) {
				
				Log.d(TAG, "--refreshListView--"
						+ "mDataList is null:" + (mDataList == null)
						+ "--mSelectionIndex:" + mSelectionIndex);
				
				if (null != mDataList) 
				{
					mFavoritePeopleListAdapter.setMessageThreads((ArrayList<ThreadCache>)mDataList);

				} 

				mFavoritePeopleList.setAdapter(mFavoritePeopleListAdapter);
				mFavoritePeopleList.setSelectionFromTop(mSelectionIndex,mTop);
					
			}
		}
	}
	
	/**
	 * Handles replies to the capability request made in the send-message menu item. Codes 1005,
	 * 1006 and 1013 only show a message, and 1007 with arg1 103 opens the conversation.
	 */
	private Handler mCapacityHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String uid = " ";
			switch (msg.what) {
			case 1005: // capability request timed out
				MDSVideoCallUtils.showMessage(R.string.no_capability_timeout);
				break;
			case 1006: // no messaging capability
				MDSVideoCallUtils.showMessage(R.string.no_capability_error);
				break;
			case 1013: // capability request failed
				MDSVideoCallUtils.showMessage(R.string.capability_request_failed);
				break;

			case 1007: // EVENT_START_CALL
				uid = (String)msg.obj; 
				int calltype = msg.arg1;
				Log.d(TAG, "  EVENT_START_CALL calltype:"+calltype);
				if (103 == calltype) {
					startSendMessage();
				}
				break;

			default:
				break;

			}
			super.handleMessage(msg);
		};
	};

}
