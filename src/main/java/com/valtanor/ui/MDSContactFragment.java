/*
 * Shows a contact list with personal, group and dispatcher tabs, loaded from a cursor off the UI
 * thread, with search, pull-down server refresh, delete, a pick-and-return selection mode and a
 * dial pad popup for video push, video pull and messaging. mHandler drives the whole flow:
 * reloadAndRefreshContacts posts EVENT_CONTACT_UPDATE, which starts LoadContactAsyncTask, and its
 * cursor comes back as REFRESH_LIST and is swapped into mCacheAdapter. A dial pad action resolves
 * the typed number locally or through an HTTP detail query, then runs an HTTP capability query.
 * The replies become handler messages that end in a call, a late-join message or a new-message
 * screen. Each wait is a delayed handler message that is removed when the answer arrives, and the
 * state shared across these steps is mSelectType, mIsSearch with mQueryWord, mDialPadCallType and
 * mTrafficShow.
 */
package com.valtanor.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valtanor.R;
import com.valtanor.common.ContactInfo;
import com.valtanor.common.ContactInfoDITAIL;
import com.valtanor.common.ContactInfoPDS;
import com.valtanor.common.ContactsList;
import com.valtanor.common.PubFunction;
import com.valtanor.common.PubFunction.ContactType;
import com.valtanor.common.UserInfo;
import com.valtanor.dataprovider.SortCursor;
import com.valtanor.httpclient.util.Callbacks;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.RequestParam;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.adapter.FidNumberAdapter;
import com.valtanor.ui.sms.ActivitySmsBase;
import com.valtanor.ui.sms.FragmentRelation;
import com.valtanor.ui.sms.TabHeader;
import com.valtanor.ui.sms.service.FileServiceMainActivity;
import com.valtanor.ui.tools.PubFunctions;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.valvotor.valvotorManager;
import org.linphone.LinphoneManager;

/**
 * The fragment is its own scroll, gesture, touch, tab, check and dial pad listener, so every
 * callback reads and writes the same fields directly instead of passing state around.
 */
public class MDSContactFragment extends Fragment implements AbsListView.OnScrollListener,
		GestureDetector.OnGestureListener, View.OnTouchListener,
		ActionBar.TabListener, ContactInfoListAdapter.OnCheckedListener,
		FragmentRelation, DialPad.OnDialpadListener, DialPadFid.OnDialpadListener {

	private String TAG = "MDSContactFragment";
	/**
	 * An intent action of one of these three strings switches the fragment into a selection mode
	 * through updateAcitivityTypeFromAciton. Any other action, or none, leaves mAction at NONE.
	 */
	public static final String ACTION_PERSON_SINGLE = "action.ztegota.person.single";
	public static final String ACTION_PERSONS_MULTIPLE = "action.ztegota.persons.multiple";
	public static final String ACTION_PERSONS_DISPACHER = "action.ztegota.persons.dispatcher";

	public static final String RESULT_PERSON = "result_person";
	/**
	 * These values match the indexes handled by the TabHeader listener in InitActionBarView: 0 is
	 * dispatcher, 1 is personal and 2 is group.
	 */
	public static final int TAB_PERSON = 1;
	public static final int TAB_GROUP = 2;
	public static final int TAB_DISPATCHER = 0;

	/**
	 * This is how long, in milliseconds, a dial pad lookup waits for the HTTP detail reply before
	 * EVENT_UPDATE_TIME_OUT shows the input error.
	 */
	private static final int UPDATE_TIME_OUT = 3000;
	/**
	 * This object is static, so every instance shares it. onCreate overwrites its id, ip, port and
	 * dispatch from preferences, and the HTTP requests read its ip and id.
	 */
	private static UserInfo userinfo = new UserInfo("0","46001710065",
			"100","100", 1,"203.0.113.10", 5080, "203.0.113.10", 5080,
			"dis01");
	private static final String URL_DETAIL = "/mdcs/queryAddrBookController/ueQuerySubByNumOrImsi";
	private static final String URL_QUERY_CAPABILITY = "/mdcs/queryAddrBookController/queryCapability";
	
	/**
	 * NONE is plain browsing. The other values show the bottom OK/cancel bar and decide what the
	 * OK button returns as RESULT_PERSON.
	 */
	public static enum Action {
		NONE,
		PERSON_SINGLE,
		PERSONS_MULTIPLE,
		PERSONS_DISPATCHER
 	}

	private Action mAction = Action.NONE;

	private ListView mListView = null;

	private ContactInfoListAdapter mContactInfoListAdapter = null;
	/**
	 * This adapter is created on the first REFRESH_LIST message and reused afterwards, with only
	 * its cursor replaced.
	 */
	ContactInfoListAdapterForCache mCacheAdapter;

	/** contacts in main list */
	private ArrayList<MDSContactInfo> mContactInfoList;

	private LinearLayout mUpdateLayout = null;
	private LinearLayout mSelectLayout = null;
	private TextView mAddContactView = null;

	private TextView mSearchView;
	private ImageView mDiapadImg;
	private Button mCancelView;

	private ProgressBar mProgressBar = null;
	private TextView mUpdateResultTextView = null;

	/**
	 * A pull-down server update that has no completion within 10 seconds is reported as timed out.
	 */
	private static final long TIMEOUT_UPDATE = 10000;
	/**
	 * Every message below goes through mHandler, so all what-values must differ from each other
	 * and from the literal codes 1004 to 1007 and 1013 used in handleMessage.
	 */
	private static final int EVENT_CONTACT_UPDATE = 10;
	private static final int EVENT_CONTACT_UPDATE_TIMEOUT = 2;
	private static final int EVENT_CONTACT_UPDATED = 1;
	private static final int EVENT_CONTACT_PROVIDER_CHANGED = 0;
	private static final int EVENT_PULL_TIME_OUT = 1002;
	private static final int EVENT_TRAFFIC_FLAG_TIMEOUT = 1009;
	private static final int EVENT_UPDATE_TIME_OUT = 1001;
	private static final int INPUT_NUMBER_ERROR = 1003;
	private static final int POP_FIDLIDT_WINDOW = 1008;
	private static final int EVENT_UPDATE_CONTACT_COMPLETE = 2001;
	private static final int EVENT_UPDATE_DETAIL_COMPLETE = 2016;
	private static final int REFRESH_LIST = 4001;

	/**
	 * This 500 ms delay debounces provider-change notifications. It is also how long a finished
	 * update banner stays up before EVENT_CONTACT_UPDATED hides it.
	 */
	private static final long TIMEOUT_SEND_CHANGED_EVENT = 500;
	private ContactHelper mContactHelper = null;
	/**
	 * This holds the tab currently shown. LoadContactAsyncTask receives it as its parameter, so it
	 * decides which contacts are queried.
	 */
	private ContactType mSelectType = ContactType.PERSONAL;
	private DialPad mDialpadView;
	private Context mContext = null;
	/**
	 * In the multiple and dispatcher selection modes, this collects checked contacts.
	 * setReusltForRequest adds and removes entries, and OK returns the list.
	 */
	private ArrayList<MDSContactInfo> mResults;
	ContactsList contactlist = new ContactsList();
	/**
	 * In PERSON_SINGLE mode, this holds the one checked contact, or null after it is unchecked.
	 */
	private MDSContactInfo mResultInfo;

	private LayoutInflater mInflater;
	private ActivitySmsBase mActivity = null;

	private View mMdsContact;
	private GestureDetector mDetector;
	/**
	 * onScroll keeps this set to the first visible row. onFling starts a server refresh only when
	 * it is 0, which means the list is scrolled to the top.
	 */
	private int mFirstItmeIndex = 0;
	/**
	 * A downward drag longer than 100 pixels counts as a pull-to-refresh gesture in onFling.
	 */
	private final int FLIP_DISTANCE_Y = 100;
	private final int FLIP_DISTANCE_X = 150;

	private ActionBar mActionBar = null;
	// PopupWindow
	private PopupWindow mPopWindow;
	/**
	 * mQueryWord holds the trimmed search text. mIsSearch selects the fuzzy query instead of the
	 * full list in loadContactList.
	 */
	private String mQueryWord = null;
	private boolean mIsSearch = false;
	/**
	 * Together with the next constant, this routes dial pad numbers by length. 7 to 11 characters
	 * are looked up as a number, more than 12 as a UID, and 6 or fewer, or exactly 12, as a short
	 * number.
	 */
	private final int SHORT_NUMBER_MAX_LENGTH = 6;
	private final int USER_PHONE_NUMBER_LENGTH = 12;
	/**
	 * This flag blocks a second dial pad action while one is in progress. It is cleared by
	 * EVENT_TRAFFIC_FLAG_TIMEOUT 2 seconds later, by EVENT_PULL_TIME_OUT, by a failed attempt and
	 * in onResume. It is volatile because it is read inside posted runnables.
	 */
	private volatile boolean mTrafficShow = false;
	private boolean mIsSearching = false;

	/**
	 * The selection mode is read from the launching intent before any view exists, so InitView can
	 * decide whether to show the selection bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (ActivitySmsBase) this.getActivity();
		mInflater = LayoutInflater.from(mActivity);

		mResults = new ArrayList<MDSContactInfo>();
		mContactInfoList = new ArrayList<MDSContactInfo>();

		if (mActivity.getIntent().getAction() != null) {
			String action = mActivity.getIntent().getAction();
			updateAcitivityTypeFromAciton(action);
		}
		mContext = getActivity();
		mDetector = new GestureDetector(getActivity(), this);
		mContactHelper = new ContactHelper(mContext);

		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Stored connection settings override userinfo's fields. A stored key_port that is not
		// numeric makes Integer.parseInt throw here.
		if (mSharedPreferences != null) {
			userinfo.setId(mSharedPreferences.getString("key_IMSI", "46001710065"));
			userinfo.setIp(mSharedPreferences.getString("key_ip", "203.0.113.10"));
			userinfo.setPort(Integer.parseInt(mSharedPreferences.getString("key_port", "5080")));
			userinfo.setDispatch(mSharedPreferences.getString("key_dispatch_id", "dispatch"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is inflated with the inflater captured in onCreate, and with no parent, so no
		// layout params come from the container.
		mMdsContact = mInflater.inflate(R.layout.contact_list_main, null);
		mActivity.setTitle(R.string.dms_Contact_title);

		// InitView must run first, because the tab listener installed by InitActionBarView uses
		// mListView and mAddContactView.
		InitView();
		InitActionBarView();
		return mMdsContact;
	}

	/**
	 * The cancel button and search watcher are wired here, after InitView has found mSearchView.
	 * The first load is queued here, and onResume queues another on first display.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCancelView = (Button) mMdsContact.findViewById(R.id.cancel_button);
		mCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOnClick(v);
			}
		});
		mSearchView.addTextChangedListener(searchTextChangedListener);
		reloadAndRefreshContacts();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * An unmatched action leaves mAction unchanged.
	 */
	private void updateAcitivityTypeFromAciton(String action) {
		if (action.equals(ACTION_PERSON_SINGLE)) {
			mAction = Action.PERSON_SINGLE;
		} else if (action.equals(ACTION_PERSONS_MULTIPLE)) {
			mAction = Action.PERSONS_MULTIPLE;
		} else if (action.equals(ACTION_PERSONS_DISPACHER)) {
			mAction = Action.PERSONS_DISPATCHER;
		}
	}

	/**
	 * The activity's own action bar is hidden and replaced by the TabHeader, with index 1
	 * highlighted. This runs from both onCreateView and onResume.
	 */
	@SuppressLint("NewApi")
	private void InitActionBarView() {
		mActivity.getAcitonBar().setVisibility(View.GONE);
		TabHeader tab = mActivity.getTabbar();
		tab.setVisibility(View.VISIBLE);
		tab.setSelectIndex(1);
		tab.setOnTabSelectListener(new TabHeader.OnTabSelectListener() {

			@Override
			public void onTabSelectChanged(int tabindex, View v) {
				// In contacts mode 1, the add-contact header is added only while the list has no
				// headers, so switching back to the personal tab does not add it twice.
				if (tabindex == 1) {
					mSelectType = ContactType.PERSONAL;
					if (MDSSystem.getInstance().getContactsMode() == 1) {
						if ((mAddContactView != null)
								&& (mListView.getHeaderViewsCount() == 0)) {
							Log.d(TAG,
									"--ontabselectchanged--add contact view");
							mListView.addHeaderView(mAddContactView);
						}
					}
				} else if (tabindex == 2) {
					mSelectType = ContactType.GROUP;
					if (MDSSystem.getInstance().getContactsMode() == 1) {
						// The header is removed only if it is currently attached to this list,
						// which makes repeated group or dispatcher selections harmless.
						if ((mAddContactView != null)
								&& (mAddContactView.getParent() == mListView)) {
							Log.d(TAG,
									"--ontabselectchanged--remove contact view");
							mListView.removeHeaderView(mAddContactView);
						}
					}
				} else if (tabindex == 0) {
					mSelectType = ContactType.DISPATCHER;
					if (MDSSystem.getInstance().getContactsMode() == 1) {
						if ((mAddContactView != null)
								&& (mAddContactView.getParent() == mListView)) {
							Log.d(TAG,
									"--ontabselectchanged--remove contact view");
							mListView.removeHeaderView(mAddContactView);
						}
					}
				}
				Log.d(TAG, "onTabSelected select= " + tabindex);
				// Each tab switch reloads the list with the new mSelectType.
				reloadAndRefreshContacts();
			}
		});
	}

	private void InitView() {

		mSearchView = (TextView) mMdsContact.findViewById(R.id.search_edit);
		mProgressBar = (ProgressBar) mMdsContact.findViewById(R.id.load_progress);
		mUpdateResultTextView = (TextView) mMdsContact.findViewById(R.id.result_for_update);
		mUpdateLayout = (LinearLayout) mMdsContact.findViewById(R.id.updated_result_view);
		mSelectLayout = (LinearLayout) mMdsContact.findViewById(R.id.layout_select_bottom);
		mUpdateLayout.setVisibility(View.GONE);
		mListView = (ListView) mMdsContact.findViewById(R.id.contacts_list);
		mActivity.getAGPTitle().setVisibility(View.GONE);

		// The service header is added and removed straight away, so the list keeps no service
		// header from this step.
		TextView mdsService = (TextView) LayoutInflater.from(mContext)
				.inflate(R.layout.list_header, mListView, false);
		mdsService.setText(R.string.file_title_service);
		mListView.addHeaderView(mdsService);
		mListView.removeHeaderView(mdsService);
		// The add-contact header exists only for the personal tab in contacts mode 1. It shifts
		// list positions by one, which onListViewItemClick compensates for.
		if (mSelectType == ContactType.PERSONAL) {
			int ContactsMode = MDSSystem.getInstance().getContactsMode();
			if (ContactsMode == 1) {
				mAddContactView = (TextView) LayoutInflater.from(mContext)
						.inflate(R.layout.list_header, mListView, false);
				mAddContactView.setText(R.string.add_contact);
				mListView.addHeaderView(mAddContactView);

				mAddContactView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.d(TAG, "add Contact");
						startAddContactActivity();
					}
				});

				// Long-press delete is wired only in contacts mode 1, the same case that has the
				// add-contact header.
				mListView.setOnItemLongClickListener(onListViewItemLongClick);
			}
		}

		mdsService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startServiceActivity();
			}
		});

		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);
		mListView.setOnItemClickListener(onListViewItemClick);
		// In any selection mode, the bottom OK/cancel bar is shown and given its click handlers.
		if (mAction != Action.NONE) {
			mSelectLayout.setVisibility(View.VISIBLE);
			updateSelectAction(mSelectLayout);
		}

		mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "onFocusChange() focus = " + hasFocus);
				doFocusChange(hasFocus);
			}
		});

		// Each tap builds a new DialPad in a popup the size of the display. The fragment is the
		// dial listener, so its buttons arrive in onDial.
		mDiapadImg = (ImageView) mMdsContact.findViewById(R.id.diapad_img);
		mDiapadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "  Diapad pressed");
				hideSoftInput();
				mDialpadView = new DialPad(mContext);
				mDialpadView.setOnDialListener(MDSContactFragment.this);
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				mPopWindow = new PopupWindow(mDialpadView, width, height);
				// PopupWindow必须设置setFocusable属性，才会触发onKeyDown，不设置无法触发
				mPopWindow.setFocusable(true);
				mPopWindow.setOutsideTouchable(false);
				View parent = ((ViewGroup) getActivity().findViewById(
						android.R.id.content)).getChildAt(0);
				ColorDrawable dw = new ColorDrawable(0x90000000);
				mPopWindow.setBackgroundDrawable(dw);
				// The popup is anchored to the first child of the activity's content view and
				// pinned to the bottom center.
				mPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	protected void startServiceActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FileServiceMainActivity.class);
		startActivity(intent);
	}

	protected void startAddContactActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MDSAddContactActivity.class);
		startActivity(intent);
	}

	/**
	 * OK returns RESULT_PERSON as a single MDSContactInfo for PERSON_SINGLE (null if nothing is
	 * checked) or as the mResults list for the other two modes, then finishes the activity. Cancel
	 * returns RESULT_CANCELED with no data.
	 */
	private void updateSelectAction(View bottom) {
		Button buttonOk = (Button) bottom.findViewById(R.id.bt_select_ok);
		Button buttonCancel = (Button) bottom.findViewById(R.id.bt_select_cancel);

		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				switch (mAction) {
				case PERSON_SINGLE:
					data.putExtra(RESULT_PERSON, mResultInfo);
					break;
				case PERSONS_DISPATCHER:
					data.putExtra(RESULT_PERSON, mResults);
					break;
				case PERSONS_MULTIPLE:
					data.putExtra(RESULT_PERSON, mResults);
					break;
				default:
					break;
				}
				mActivity.setResult(Activity.RESULT_OK, data);
				mActivity.finish();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.setResult(Activity.RESULT_CANCELED, null);
				mActivity.finish();
			}
		});

	}

	/**
	 * When the add-contact header is present (personal tab, contacts mode 1), the list position is
	 * one ahead of the adapter index. For example, tapping position 3 reads adapter item 2. The
	 * chosen contact's UID is passed to ContactDetailActivity as "number".
	 */
	private AdapterView.OnItemClickListener onListViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			MDSContactInfo Info;
			Log.d(TAG, "onItemClick --index:" + arg2);
			int index = arg2;
			// This condition must stay identical to the one in InitView that adds the header, or
			// every click opens the neighbouring contact.
			if (mSelectType == ContactType.PERSONAL) {
				int ContactsMode = MDSSystem.getInstance().getContactsMode();
				if (ContactsMode == 1) {
					index = arg2 - 1;
				}
			}
			Log.d(TAG, "--index:" + index);
			Info = (MDSContactInfo)mCacheAdapter.getItem(index);
			Log.d(TAG, "Info = " + Info);
			Log.d(TAG, "status " + Info.getStatus());
			Intent intent = new Intent(mContext, ContactDetailActivity.class);
			intent.putExtra("number", Info.getUID());
			startActivity(intent);
		}
	};

	/**
	 * This handler reads the item through the AdapterView, which accounts for header rows itself,
	 * so it needs no offset. Returning true marks the long press as handled.
	 */
	private AdapterView.OnItemLongClickListener onListViewItemLongClick = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			Log.d(TAG, "onItemLongClick ");
			boolean ret = false;
			if (mSelectType == ContactType.PERSONAL) {
				if (MDSSystem.getInstance().getContactsMode() == 1) {
					MDSContactInfo Info;
					Info = (MDSContactInfo) arg0.getItemAtPosition(position);
					Log.d(TAG, "uid =" + Info.getUID());
					startDeleteContact(Info.getUID());
					ret = true;
				}
			}
			return ret;
		}
	};

	/**
	 * Deletion happens only after the user confirms. It uses a fresh ContactHelper on the
	 * application context, and the list is reloaded only when DeleteContactByUid reports success.
	 */
	private void startDeleteContact(final String uid) {
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setTitle(
				R.string.sms_delete)
				.setPositiveButton(R.string.sms_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								boolean ret = false;
								ContactHelper contactHelper = new ContactHelper(
										MDSApplication.getContext());
								ret = contactHelper.DeleteContactByUid(uid);
								if (ret) {
									reloadAndRefreshContacts();
								} else {
									Log.e(TAG, "DeleteContactByUid error");
								}
							}
						})
				.setNegativeButton(R.string.sms_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create();
		alertDialog.show();

	}

	/**
	 * The tab header is restored, the list is reloaded and a new provider observer is registered,
	 * which onPause unregisters. Both dial pad flags are reset so a guard left from before the
	 * pause cannot block the dial pad.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		InitActionBarView();
		reloadAndRefreshContacts();
		mContactHelper.registContentObserver(new ContactsObserver(mHandler));
		Log.d(TAG, "onResume");
		mTrafficShow = false;
		isDialPadSendMsg = false;
	}

	/**
	 * Unregistering here pairs with the registration in onResume. A pending pull timeout is
	 * dropped so it does not fire while the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		mContactHelper.unregistContentObserver();
		mHandler.removeMessages(EVENT_PULL_TIME_OUT);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The TabHeader belongs to the activity, so it is hidden when this fragment goes away.
		mActivity.getTabbar().setVisibility(View.GONE);
	}

	/**
	 * This observer debounces provider changes. Each change cancels the pending message and
	 * re-posts it 500 ms later, so changes at 0, 200 and 400 ms produce one message at 900 ms. The
	 * handler case for that message only logs.
	 */
	private final class ContactsObserver extends ContentObserver {

		public ContactsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.d(TAG, "OnChanged of contacts provider and query after "
					+ TIMEOUT_SEND_CHANGED_EVENT + "ms!");
			mHandler.removeMessages(EVENT_CONTACT_PROVIDER_CHANGED);
			mHandler.sendMessageDelayed(mHandler
					.obtainMessage(EVENT_CONTACT_PROVIDER_CHANGED),
					TIMEOUT_SEND_CHANGED_EVENT);
		}
	}

	/**
	 * The handler must be registered before the update request is made, and it is unregistered
	 * again on completion or on timeout.
	 */
	private void registerUpdatedContactComplete() {
		MDSVideoCallEventHandler.getInstance().registerUpdatedContactComplete(
				mHandler);
	}

	private void unregisterUpdatedContactComplete() {
		MDSVideoCallEventHandler.getInstance()
				.unregisterUpdatedContactComplete(mHandler);
	}

	/**
	 * Loading is requested through mHandler rather than done directly, so callers on any thread
	 * end up starting the task on the handler's thread.
	 */
	private void reloadAndRefreshContacts() {
		Log.d(TAG, "reloadAndRefreshContacts ");
		mHandler.sendEmptyMessage(EVENT_CONTACT_UPDATE);
	}

	private PopupWindow mFidPopWindow;
	private boolean isDialPadSendMsg = false;

	private DialPadFid mDialpadFidView;
	private int mDialPadCallType;

	/**
	 * mHandler is built on the thread that constructs the fragment. The callback returns false, so
	 * the Handler's own default handleMessage also runs after each case.
	 */
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			MDSContactInfo contactinfo = null;
			final List<MDSContactInfo> contact_detail;
			switch (msg.what) {
			case EVENT_CONTACT_PROVIDER_CHANGED:
				Log.d(TAG, "EVENT_CONTACT_PROVIDER_CHANGED");
				break;
			case REFRESH_LIST:
				Cursor cursor = (Cursor) msg.obj;
				// An empty cursor is only logged. It is still handed to the adapter, so the list
				// shows as empty.
				if (cursor != null && (cursor.getCount()) == 0) {
					Log.e(TAG, "onPostExecute: mCursor.getCount() is 0");
				}
				// The adapter is built once. Later loads call init again to pass the current
				// mAction, then changeCursor, which closes the previous cursor.
				if (mCacheAdapter == null) {
					Log.d(TAG, "mCacheAdapter==null : mAction:::" + mAction.toString());
					mCacheAdapter = new ContactInfoListAdapterForCache(getActivity(),
							cursor, 0);
					mCacheAdapter.init(getActivity(), mAction);
					mListView.setAdapter(mCacheAdapter);
				} else {
					Log.d(TAG, "mCacheAdapter !=null : mAction:::" + mAction.toString());
					mCacheAdapter.init(getActivity(), mAction);
					mCacheAdapter.changeCursor(cursor);
				}
				break;
			case EVENT_CONTACT_UPDATED:
				mUpdateLayout.setVisibility(View.GONE);
				break;
			// If no completion arrived within TIMEOUT_UPDATE, the timeout banner is shown and the
			// handler stops listening, so a late completion is not handled.
			case EVENT_CONTACT_UPDATE_TIMEOUT:
				Log.d(TAG, "dev---- UI update timeout then failed");
				UpdateContactForTimeOutResult();
				unregisterUpdatedContactComplete();
				break;
			// Every reload starts a new task. Results arrive in order as REFRESH_LIST messages,
			// and the last one processed decides what the list shows.
			case EVENT_CONTACT_UPDATE:
				LoadContactAsyncTask loadTask = new LoadContactAsyncTask();
				loadTask.execute(mSelectType);
				break;
			// The timeout is removed first so it cannot overwrite this result. The message's
			// AsyncResult carries a Boolean result that selects the success or failure banner. The
			// list is then reloaded to show the updated contacts.
			case EVENT_UPDATE_CONTACT_COMPLETE:
				Log.d(TAG, "EVENT_UPDATE_CONTACT_COMPLETE");
				mHandler.removeMessages(EVENT_CONTACT_UPDATE_TIMEOUT);
				AsyncResult ar = (AsyncResult) msg.obj;
				boolean status = (Boolean) ar.result;
				if (status) {
					UpdateContactForSucResult();
				} else {
					Log.d(TAG, "dev---- return result is null then failed");
					UpdateContactForFailResult();
				}
				unregisterUpdatedContactComplete();
				reloadAndRefreshContacts();
				break;
			// arg1 is the number of matches from requestContactDetailWithHttp. With 1, obj is one
			// MDSContactInfo. With more than 1, obj is a List for the selection popup.
			case EVENT_UPDATE_DETAIL_COMPLETE:
				int one_result = msg.arg1;
				if(one_result == 1){
					contactinfo =(MDSContactInfo) msg.obj;
					mIsSearching = false;
					unregisterUpdateDetailComplete();
					mHandler.removeMessages(EVENT_UPDATE_TIME_OUT);
					if (contactinfo == null) {
						Log.d(TAG, "query contact failed");
						MDSVideoCallUtils
						.showMessage(R.string.input_number_error);
					} else {
						Log.d(TAG, "query contact success");
						Message msg1 = Message.obtain();
						msg1.obj = msg.obj;
						// The match is forwarded as 1004 to start the capability query. The 1005
						// message sent 3 s later reports a capability timeout unless the
						// capability reply removes it first.
						msg1.what = 1004;
						msg1.arg1 = mDialPadCallType;
						mHandler.sendMessage(msg1);
						mHandler.sendEmptyMessageDelayed(1005, 3000);
					}			
				}else if(one_result > 1){
					contact_detail =(List<MDSContactInfo>) msg.obj;
					mIsSearching = false;
					unregisterUpdateDetailComplete();
					mHandler.removeMessages(EVENT_UPDATE_TIME_OUT);
					if (contact_detail == null) {
						Log.d(TAG, "query contact failed");
						MDSVideoCallUtils
						.showMessage(R.string.input_number_error);
					} else {
						Log.d(TAG, "query contact list success");
						Message msg1 = Message.obtain();
						msg1.obj = msg.obj;
						msg1.what = POP_FIDLIDT_WINDOW;
						msg1.arg1 = mDialPadCallType;
						mHandler.sendMessage(msg1);
					}
				}
				
				break;
			// This ends the 2-second guard started in onDial, so the dial pad accepts another
			// action.
			case EVENT_TRAFFIC_FLAG_TIMEOUT:
				Log.d(TAG, "EVENT_TRAFFIC_FLAG_TIMEOUT");
				mTrafficShow = false;
				break;
			// The HTTP detail lookup got no usable reply within UPDATE_TIME_OUT, so the fragment
			// stops listening and shows the input error.
			case EVENT_UPDATE_TIME_OUT:
				Log.d(TAG, "EVENT_UPDATE_TIME_OUT");
				unregisterUpdateDetailComplete();
				mIsSearching = false;
				MDSVideoCallUtils.showMessage(R.string.input_number_error);
				break;
				
			// Several matches for one number are shown in a second full-screen popup. Picking a
			// row sends the same 1004 and 1005 pair as the single-match path, then closes the
			// popup.
			case POP_FIDLIDT_WINDOW:
				
				contact_detail =(List<MDSContactInfo>) msg.obj;
				
				mDialpadFidView = new DialPadFid(mContext);
				mDialpadFidView
						.setOnDialListener(MDSContactFragment.this);
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				mFidPopWindow = new PopupWindow(mDialpadFidView, width,
						height);

				FidNumberAdapter fidNumberAdapter = new FidNumberAdapter(
						mContext);
				fidNumberAdapter.setDataList(contact_detail);
				// PopupWindow必须设置setFocusable属性，才会触发onKeyDown，不设置无法触发
				mFidPopWindow.setFocusable(true);
				mFidPopWindow.setOutsideTouchable(false);
				View parent = ((ViewGroup) getActivity().findViewById(
						android.R.id.content)).getChildAt(0);
				ColorDrawable dw = new ColorDrawable(0x90000000);
				mFidPopWindow.setBackgroundDrawable(dw);
				mFidPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				mDialpadFidView.mListView.setAdapter(fidNumberAdapter);
				mDialpadFidView.mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// contact_detail is captured by the listener, and the tapped row
								// position is used directly as an index into it.
								MDSContactInfo mdsContactInfo = contact_detail
										.get(arg2);
								Message msg = Message.obtain();
								msg.obj = mdsContactInfo;
								msg.what = 1004;
								msg.arg1 = mDialPadCallType;
								mHandler.sendMessage(msg);
								mHandler.sendEmptyMessageDelayed(1005, 3000);

								if (mFidPopWindow.isShowing()) {
									mFidPopWindow.dismiss();
								}
							}
						});
				
				break;
			// Both branches request capability type "1", so the call type in arg1 does not change
			// the request. It is forwarded later through mDialPadCallType.
			case 1004:
				MDSContactInfo mdsContactInfo = (MDSContactInfo) msg.obj;
				int type = msg.arg1;
				if (type == 103) {
					requestContactCapabilityWithHttp(mdsContactInfo, "1");
				} else {
					requestContactCapabilityWithHttp(mdsContactInfo, "1");
				}
				break;
			// This message is scheduled 3 s after each capability request and is removed by every
			// reply branch of requestContactCapabilityWithHttp, so it shows only when no reply
			// arrived.
			case 1005:
				MDSVideoCallUtils.showMessage(R.string.no_capability_timeout);
				break;

			// This is reached only after the capability reply allowed both call directions. The
			// value 103, which onDial passes for the send-message button, opens the message
			// screen. Otherwise arg1 of 1 starts a call, and 2 sends a late-join message with a 5
			// s EVENT_PULL_TIME_OUT to release mTrafficShow. Other values do nothing.
			case 1007:
				MDSContactInfo mdsContactinfo = ((MDSContactInfo) msg.obj);
				int callType = msg.arg1;
				if (103 == mDialPadCallType) {
					startSendMessage(mdsContactinfo.getUID(),
							mdsContactinfo.getName(), mdsContactinfo.getType());
				} else {
					if (1 == callType) {
						VideoCallFormDialPad(mdsContactinfo);
					} else if (2 == callType) {
						boolean ret = sendLateJoinMessage(mdsContactinfo, 2);
						if (!ret) {
							Log.d(TAG, "mTrafficShow false 2");
							mTrafficShow = false;
						} else {
							mHandler.sendEmptyMessageDelayed(
									EVENT_PULL_TIME_OUT, 5 * 1000);
						}
					}
				}
				break;
			case EVENT_PULL_TIME_OUT:
				Log.d(TAG, "EVENT_PULL_TIME_OUT");
				mTrafficShow = false;
				break;
			case 1006:
				MDSVideoCallUtils.showMessage(R.string.no_capability_error);
				break;
			case 1013:
				MDSVideoCallUtils.showMessage(R.string.capability_request_failed);
				break;
			case INPUT_NUMBER_ERROR:
				Log.d(TAG, "INPUT_NUMBER_ERROR");
				MDSVideoCallUtils.showMessage(R.string.input_number_error);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * The query runs on a background thread in doInBackground. onPostExecute hands the cursor back
	 * through REFRESH_LIST, so the adapter is only touched from mHandler.
	 */
	public class LoadContactAsyncTask extends
			AsyncTask<ContactType, Integer, Cursor> {
		private ContactType mType = ContactType.PERSONAL;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Cursor doInBackground(ContactType... params) {
			mType = params[0];
			Log.d(TAG, "doInBackground");
			Cursor Info = loadContactList();
			return Info;
		}

		@Override
		protected void onPostExecute(Cursor Info) {
			Log.d(TAG, "onPostExecute");
			mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST, Info));
		}

		/**
		 * Search uses fuzzy matching on the escaped query word, and the full list returns every
		 * contact of the type. On the personal tab, both leave out the user's own IMSI from
		 * preferences. Only the full dispatcher list is wrapped in a SortCursor on the "Status"
		 * column.
		 */
		private Cursor loadContactList() {

			Log.d(TAG, "loadContactList(): mIsSearch = " + mIsSearch);

			Log.d(TAG, "mType = " + mType);
			Cursor mCursor;
			if (mIsSearch) {
				// The escaped text is stored back into the shared mQueryWord. The search watcher
				// replaces it with raw text on the next edit.
				mQueryWord = PubFunction.sqliteEscape(mQueryWord);
				if (mType == ContactType.PERSONAL) {
					String mImsi = PreferenceManager.getDefaultSharedPreferences(mContext)
							.getString("key_IMSI", "46001710065");
					mCursor = mContactHelper.getFuzzySearchContactsForCacheExceptSelf(mType,
							mQueryWord, mImsi);
				} else {
					mCursor = mContactHelper.getFuzzySearchContactsForCache(mType,
							mQueryWord);
				}
				Log.d(TAG, "loadContactList(): mCursor.size = " + (mCursor != null ? mCursor.getCount() : 0));
			} else {
				if (mType == ContactType.PERSONAL) {
					String mImsi = PreferenceManager.getDefaultSharedPreferences(mContext)
							.getString("key_IMSI", "46001710065");
					mCursor = mContactHelper.getOneTypeContactsForCacheExceptSelf(mType, mImsi);
				} else {
					mCursor = mContactHelper.getOneTypeContactsForCache(mType);
				}
				if (mType == ContactType.DISPATCHER) {
					mCursor = new SortCursor(mCursor, 6, "Status");
				}
				Log.d(TAG, "loadContactList(): mCursor.size = " + (mCursor != null ? mCursor.getCount() : 0));
			}
			return mCursor;
		}
	}

	/**
	 * While the search box has focus, the cancel button is shown and the activity's bottom bar is
	 * hidden. Losing focus reverses both.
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

	/**
	 * Setting empty text also fires the watcher, which reloads the full list a second time.
	 * Clearing focus then restores the bottom bar through doFocusChange.
	 */
	public void cancelOnClick(View v) {
		mIsSearch = false;
		reloadAndRefreshContacts();
		mSearchView.setText(null);
		mSearchView.clearFocus();
		hideSoftInput();
	}

	private void hideSoftInput() {
		InputMethodManager manager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when an input method is active and some view holds focus,
		// since the window token comes from that view.
		if (manager.isActive()) {
			if (mActivity.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Every edit reloads the list. Non-empty text runs a fuzzy search, and empty text shows the
	 * full list again. The two checks in afterTextChanged exclude each other, so each edit queues
	 * exactly one load.
	 */
	private TextWatcher searchTextChangedListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mQueryWord = mSearchView.getText().toString().trim();
			Log.d(TAG, "search_dev--- keyWord=" + mQueryWord);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the search box is hidden, the word captured in onTextChanged is used as is.
			if (mSearchView.getVisibility() == View.VISIBLE) {
				mQueryWord = mSearchView.getText().toString().trim();
			}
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
	 * The listener is registered before GetContactsList so the completion is not missed. The
	 * banner with its spinner stays up until the completion or the 10 s timeout replaces it.
	 */
	private void UpdateContact() {
		registerUpdatedContactComplete();
		MDSVideoCallUtils.GetContactsList();

		mUpdateLayout.setVisibility(View.VISIBLE);
		mUpdateResultTextView.setText(R.string.dms_Contact_Update_title);
		mUpdateResultTextView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(EVENT_CONTACT_UPDATE_TIMEOUT),
				TIMEOUT_UPDATE);
	}

	/**
	 * The success banner hides itself 500 ms later through EVENT_CONTACT_UPDATED, and the failure
	 * and timeout variants below do the same.
	 */
	private void UpdateContactForSucResult() {
		mUpdateLayout.setVisibility(View.VISIBLE);
		mUpdateResultTextView.setVisibility(View.VISIBLE);
		mUpdateResultTextView.setText(R.string.dms_Contact_Update_Success);
		mProgressBar.setVisibility(View.INVISIBLE);
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(EVENT_CONTACT_UPDATED),
				TIMEOUT_SEND_CHANGED_EVENT);
	}

	protected void UpdateContactForFailResult() {
		mUpdateLayout.setVisibility(View.VISIBLE);
		mUpdateResultTextView.setVisibility(View.VISIBLE);
		mUpdateResultTextView.setText(R.string.dms_Contact_Update_Fail);
		mProgressBar.setVisibility(View.INVISIBLE);
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(EVENT_CONTACT_UPDATED),
				TIMEOUT_SEND_CHANGED_EVENT);
	}

	protected void UpdateContactForTimeOutResult() {
		mUpdateLayout.setVisibility(View.VISIBLE);
		mUpdateResultTextView.setVisibility(View.VISIBLE);
		mUpdateResultTextView.setText(R.string.dms_Contact_Update_Timeout);
		mProgressBar.setVisibility(View.INVISIBLE);
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(EVENT_CONTACT_UPDATED),
				TIMEOUT_SEND_CHANGED_EVENT);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		Log.d(TAG, "onScroll " + "arg0=" + arg0 + " arg1=" + arg1 + " arg2="
				+ arg2 + " arg3=" + arg3);
		// arg1 is the first visible row, used by onFling to tell whether the list is at the top.
		mFirstItmeIndex = arg1;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		Log.d(TAG, "onScrollStateChanged " + "arg0=" + arg0 + " arg1=" + arg1);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d(TAG, "onDown");
		return false;
	}

	/**
	 * A fling starts a server update only when no banner is showing, the call manager is
	 * registered, the list is at its top and the drag went down more than FLIP_DISTANCE_Y. For
	 * example, e1.y 200 and e2.y 350 give 150, which triggers it. On the personal tab in contacts
	 * mode 1, the method returns at once.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.d(TAG, "onFling");
		if (mUpdateLayout.getVisibility() != View.VISIBLE) {
			if (!GotaCallManager.getInstance().isRegistered()) {
				MDSVideoCallUtils.showMessage(R.string.server_unregister);
			} else {
				if ((mFirstItmeIndex == 0)
						&& (e1 != null && e2 != null && (e2.getY() - e1.getY()) > FLIP_DISTANCE_Y)) {
					Log.d(TAG, "onFling + mSelectType= " + mSelectType);
					if (ContactType.PERSONAL == mSelectType) {
						int ContactsMode = MDSSystem.getInstance()
								.getContactsMode();
						if (ContactsMode == 1) {
							return false;
						}
					}
					UpdateContact();
				}
				// Also fills in an empty valvotor user name with the local user's contact name,
				// looked up by UID. The name is left unchanged when no name is found.
				if (valvotorManager.getInstance() != null) {
					String username = valvotorManager.getInstance()
							.getUserName();
					Log.d(TAG, "---userName:" + username);
					if (TextUtils.isEmpty(username)) {
						String online_name = "";
						UserInfo uinfo = GotaCallManager.getInstance()
								.GetUserInfo();
						if(uinfo != null){
							MDSContactInfo cinfo = MDSSystem.getInstance().queryNumberByUID(uinfo.getId());
							if(cinfo != null){
								online_name = cinfo.getName();
							}
						}
						
						if (!TextUtils.isEmpty(online_name)) {
							valvotorManager.getInstance().setUserName(online_name);
							Log.d(TAG, "--setUserName:" + online_name);
						}
					}
				}
			}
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

	/**
	 * The detector's onDown returns false, so a touch sequence is not claimed here and the
	 * ListView keeps its own scrolling and item clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		int select = arg0.getPosition();
		Log.d(TAG, "onTabReselected select= " + select);
	}

	/**
	 * ActionBar tab positions map differently from the TabHeader indexes: here 0 is personal, 1 is
	 * group and 2 is dispatcher.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		int select = arg0.getPosition();
		if (select == 0) {
			mSelectType = ContactType.PERSONAL;
		} else if (select == 1) {
			mSelectType = ContactType.GROUP;
		} else if (select == 2) {
			mSelectType = ContactType.DISPATCHER;
		}
		Log.d(TAG, "onTabSelected select= " + select);
		reloadAndRefreshContacts();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		arg0.getPosition();
	}

	/**
	 * The adapter reports each check-box change here, and the position goes straight to
	 * setReusltForRequest.
	 */
	public void onChecked(int position, boolean isChecked) {
		setReusltForRequest(position, isChecked);
	}

	/**
	 * The position indexes mContactInfoList. Single mode replaces or clears mResultInfo. The list
	 * modes add on check and remove on uncheck, and removal goes by the contact's equals. The
	 * dispatcher case continues into default, which does nothing more.
	 */
	private void setReusltForRequest(int position, boolean isChecked) {
		MDSContactInfo info;
		switch (mAction) {
		case PERSON_SINGLE:
			if (isChecked) {
				mResultInfo = mContactInfoList.get(position);
			} else {
				mResultInfo = null;
			}
			break;
		case PERSONS_MULTIPLE:
			info = mContactInfoList.get(position);
			if (isChecked) {
				mResults.add(info);
			} else {
				mResults.remove(info);
			}
			break;
		case PERSONS_DISPATCHER:
			MDSContactInfo dispacher_info;
			dispacher_info = mContactInfoList.get(position);
			if (isChecked) {
				mResults.add(dispacher_info);
			} else {
				mResults.remove(dispacher_info);
			}
		default:
			break;
		}
	}

	/**
	 * This returns no file for any name.
	 */
	public File getSharedPrefsFile(String arg0) {
		return null;
	}

	@Override
	public void updateFragment(Message message) {
	}

	@Override
	public boolean isNormalState() {
		return true;
	}

	/**
	 * Push and pull proceed only when PubFunctions.CanClickNext() returns false. Sending a message
	 * needs MDSApplication.mCanUseMessage. Each action is posted to mHandler, takes the
	 * mTrafficShow guard with a 2 s auto-release, and passes 1, 2 or 103 as the call type.
	 */
	@Override
	public void onDial(View view) {
		switch (view.getId()) {
		case R.id.diapad_video_push:
			if (!PubFunctions.CanClickNext() && mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						if (!mTrafficShow) {
							mTrafficShow = true;
							mHandler.removeMessages(EVENT_TRAFFIC_FLAG_TIMEOUT);
							mHandler.sendEmptyMessageDelayed(EVENT_TRAFFIC_FLAG_TIMEOUT, 2000);
							int CallAttrPush = 1;
							boolean ret = PushOrPullVideoCall(CallAttrPush);
							// A false result releases the guard at once. A lookup handed off to
							// HTTP also returns false, so the guard is released while that query
							// is still running.
							if (!ret) {
								Log.d(TAG, "mTrafficShow false 4");
								mTrafficShow = false;
							}
						}
					};
				});
			}
			break;
		case R.id.diapad_video_pull:
			if (!PubFunctions.CanClickNext() && mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						if (!mTrafficShow) {
							mTrafficShow = true;
							mHandler.removeMessages(EVENT_TRAFFIC_FLAG_TIMEOUT);
							mHandler.sendEmptyMessageDelayed(EVENT_TRAFFIC_FLAG_TIMEOUT, 2000);
							int CallAttrPush = 2;
							boolean ret = PushOrPullVideoCall(CallAttrPush);
							if (!ret) {
								Log.d(TAG, "mTrafficShow false 5");
								mTrafficShow = false;
							}
						}
					};
				});
			}
			break;
		case R.id.diapad_send_message:
			Log.d(TAG, "mCanUseMessage: " + MDSApplication.mCanUseMessage);
			if (MDSApplication.mCanUseMessage && mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						if (!mTrafficShow) {
							mTrafficShow = true;
							isDialPadSendMsg = true;
							mHandler.removeMessages(EVENT_TRAFFIC_FLAG_TIMEOUT);
							mHandler.sendEmptyMessageDelayed(EVENT_TRAFFIC_FLAG_TIMEOUT, 2000);
							boolean ret = PushOrPullVideoCall(103);
							if (!ret) {
								Log.d(TAG, "mTrafficShow false 3");
								mTrafficShow = false;
							}
						}
					};
				});
			}
			break;
		// The close button dismisses the dial pad and cancels any toast still showing.
		case R.id.diapad_close:
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
				MDSVideoCallUtils.cancelToast();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * This returns false for a null contact or an empty UID. Otherwise the application's late-join
	 * send decides the result.
	 */
	public boolean sendLateJoinMessage(MDSContactInfo info, int callattr) {
		boolean ret = false;
		if (info != null) {
			String UID = info.getUID();
			Log.d(TAG, "VideoCallFormFavoritePeople UID=" + UID);
			if (UID == null || UID.isEmpty()) {
				return ret;
			}
			int callAttr = callattr;
			ret = MDSApplication.getInstance().sendLateJoinMessage(UID,
					callAttr, info.getName(),
					MDSVideoCallUtils.ContactType2UserType(info.getType()));

		}
		return ret;
	}

	/**
	 * A system state of 100 is treated as unregistered. It shows the server-unregistered message
	 * and returns false without a lookup.
	 */
	private boolean PushOrPullVideoCall(int callattr) {
		boolean ret = false;
		int ManCardState = MDSSystem.getInstance().getSystemState();
		if (ManCardState == 100) {
			MDSVideoCallUtils.showMessage(R.string.server_unregister);
		} else {
			Log.d(TAG, "VideoCallFormDialPadPreSeachContact");
			ret = VideoCallFormDialPadPreSeachContact(callattr);
		}
		return ret;
	}

	/**
	 * The call type is stored first, because later handler messages read mDialPadCallType. A
	 * single leading '#' marks a group and is stripped, so "#12345" becomes "12345", a GROUP, and
	 * goes to the short-number lookup. Pulling from a group is refused. A group found locally gets
	 * the message screen or a direct call. Every other case goes to the HTTP search.
	 */
	private boolean VideoCallFormDialPadPreSeachContact(int callattr) {
		boolean ret = false;
		MDSContactInfo info = null;
		mDialPadCallType = callattr;
		String number = mDialpadView.getCurrentInputNumber();
		Log.d(TAG, "number = " + number + " callattr = " + mDialPadCallType);

		if (number == null || number.isEmpty()) {
			MDSVideoCallUtils.showMessage(R.string.video_number_is_empty);
		} else {
			ContactType type = ContactType.PERSONAL;
			if (isGroupNumber(number)) {
				number = number.substring(1);
				type = ContactType.GROUP;
			}
			if ((type == ContactType.GROUP)
					&& (2 == callattr)) {
				Log.d(TAG, "mds_group_video_cannot_pull");
				MDSVideoCallUtils.showMessage(R.string.mds_group_video_cannot_pull);
			} else {
				Log.d(TAG, "number2=" + number + "type=" + type);
				if ((number.length() < USER_PHONE_NUMBER_LENGTH)
						&& (number.length() > SHORT_NUMBER_MAX_LENGTH)) {
					info = MDSVideoCallUtils.queryNameBynumber(number, type);
				} else if (number.length() > USER_PHONE_NUMBER_LENGTH) {
					info = MDSVideoCallUtils.queryNameByUID(number, type);
				} else {
					info = MDSVideoCallUtils
							.queryNameByShortNumber(number, type);
				}
				if (type == ContactType.GROUP && info != null) {
					if(103 == callattr){
						startSendMessage(info.getUID(),info.getName(), info.getType());
					}else if(1 == callattr){
						ret = MDSApplication.getInstance().startMdsCall(info.getUID(),
								mDialPadCallType,info.getName(), PubFunction.ContactType2UserType(type));
					}
				}else {
					Log.d(TAG, "----requestContactDetailWithHttp---");
					searchContactsFromHttp(number);
				}
			}
		}
		// Only a direct group call started here returns true. Message, refused and HTTP paths all
		// return false.
		if (ret) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The HTTP request goes out first, then the detail listener is registered and the 3 s
	 * EVENT_UPDATE_TIME_OUT is queued. Any handled reply removes that timeout.
	 */
	private void searchContactsFromHttp(String number) {
		hideSoftInput();
		requestContactDetailWithHttp(number);// query contact detail
		registerUpdateDetailComplete(); // register query contact result.
		mHandler.sendEmptyMessageDelayed(EVENT_UPDATE_TIME_OUT,UPDATE_TIME_OUT);
	}

	/**
	 * This runs the same length-based lookup as the dial path, but entirely locally. A miss shows
	 * a group-specific or general error and returns null.
	 */
	private MDSContactInfo searchLocalContact() {
		MDSContactInfo info = null;
		String number = mDialpadView.getCurrentInputNumber();
		Log.d(TAG, "number=" + number);

		if ((number == null) || (number.isEmpty())) {
			MDSVideoCallUtils.showMessage(R.string.video_number_is_empty);
		} else {
			ContactType type = ContactType.PERSONAL;
			if (isGroupNumber(number)) {
				number = number.substring(1);
				type = ContactType.GROUP;
			}
			Log.d(TAG, "number2=" + number + "type=" + type);
			if ((number.length() < USER_PHONE_NUMBER_LENGTH)
					&& (number.length() > SHORT_NUMBER_MAX_LENGTH)) {
				info = MDSVideoCallUtils.queryNameBynumber(number, type);
			} else if (number.length() > USER_PHONE_NUMBER_LENGTH) {
				info = MDSVideoCallUtils.queryNameByUID(number, type);
			} else {
				info = MDSVideoCallUtils.queryNameByShortNumber(number, type);
			}
			Log.d(TAG, "VideoCallFormDialPad info=" + info);
			if (info == null) {
				if (type == ContactType.GROUP) {
					MDSVideoCallUtils
							.showMessage(R.string.input_number_error_for_group);
				} else {
					MDSVideoCallUtils.showMessage(R.string.input_number_error);
				}
				info = null;
			}
		}
		return info;
	}

	/**
	 * This is the server-side alternative to searchContactsFromHttp, with the same registration
	 * and the same 3 s timeout.
	 */
	private void searchContactsFromServer(String number) {
		hideSoftInput();
		MDSSystem.getInstance().updateContactDetail(number, 1);
		registerUpdateDetailComplete();
		mHandler.sendEmptyMessageDelayed(EVENT_UPDATE_TIME_OUT,UPDATE_TIME_OUT);
	}

	/**
	 * This overload takes the uid and user type from a ContactInfo. The next overload converts an
	 * MDSContactInfo's ContactType instead. Both return false for null.
	 */
	private boolean VideoCallFormDialPad(ContactInfo info) {
		boolean ret = false;
		Log.d(TAG, "VideoCallFormDialPad info=" + info);
		if (info == null) {
			ret = false;
		} else {
			ret = MDSApplication.getInstance().startMdsCall(info.getUid(),
					mDialPadCallType,info.getName(), info.getUtype());
		}
		return ret;
	}

	private boolean VideoCallFormDialPad(MDSContactInfo info) {
		boolean ret = false;
		Log.d(TAG, "VideoCallFormDialPad MDSContactInfo=" + info);
		if (info == null) {
			ret = false;
		} else {
			ret = MDSApplication.getInstance().startMdsCall(info.getUID(),
					mDialPadCallType,info.getName(), MDSVideoCallUtils.ContactType2UserType(info.getType()));
		}
		return ret;
	}

	/**
	 * This is true only when the number starts with '#' and contains no other '#'. For example,
	 * "#123" is true, while "#12#3" and "12#3" are false. Callers reject empty input first,
	 * because charAt(0) would throw on it.
	 */
	private boolean isGroupNumber(String number) {
		boolean ret = false;
		if (number.indexOf("#") == number.lastIndexOf("#")
				&& number.charAt(0) == '#') {
			ret = true;
		}
		Log.d(TAG, "isGroupNumber ret=" + ret);
		return ret;
	}

	/**
	 * The dial pad popup is dismissed before the message screen opens, so it is not left behind.
	 */
	private void startSendMessage(String Uid, String name, ContactType contacttype) {
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		Log.d("devmsg", "start intent " + name + " mUid " + Uid);
		MDSApplication.getInstance().startNewMesageActivity(Uid, name, contacttype);
	}

	private void registerUpdateDetailComplete() {
		MDSVideoCallEventHandler.getInstance().registerUpdatedDetailComplete(mHandler);
	}

	private void unregisterUpdateDetailComplete() {
		MDSVideoCallEventHandler.getInstance().unregisterUpdatedDetailComplete(mHandler);
	}
	
	/**
	 * The URL uses userinfo's ip but the Linphone HTTP port, not userinfo's port. The reply's
	 * obj.data array is parsed with Gson, and its size decides the message. One entry becomes a
	 * single MDSContactInfo and several become a list, both sent as EVENT_UPDATE_DETAIL_COMPLETE.
	 * An empty array sends nothing, so the 3 s timeout reports the error.
	 */
	private void requestContactDetailWithHttp(String id) {
		Log.d(TAG, "--requestContactDetail id:" + id);
		if (userinfo != null) {
			int port = LinphoneManager.getInstance().getHttpPort();
			final String url = "http://" + userinfo.getIp() + ":" + port
					+ URL_DETAIL;
			// 构建请求数据实体
			RequestParam params = new RequestParam();
			params.put("param", id);
			params.put("uid", userinfo.getId());
			Log.d(TAG, " id :" + id + " url" + url + "local_imsi:"
					+ userinfo.getId());
			Log.d(TAG, "params---" + params);
			HttpClientUtil.getInstance().asyncHttpPost(url, params,
					new Callbacks() {
						List<ContactInfoDITAIL> contact_detail;
						JsonArray dataObject;
						JsonObject objObject;

						@Override
						public void onResponse(Object arg0) {
							String data = arg0.toString();
							Log.d(TAG, "DATA==" + data);
							JsonParser parser = new JsonParser();
							JsonObject rootObject = parser.parse(data)
									.getAsJsonObject();
							if (rootObject.getAsJsonObject("obj") != null) {
								objObject = rootObject.getAsJsonObject("obj");
								Log.d(TAG, "objObject==" + objObject);
							} else {
								Log.w(TAG, "obj is null.");
							}
							// If data is absent or a plain value, the lookup failed. The timeout
							// is cancelled and INPUT_NUMBER_ERROR is posted instead, so the error
							// appears once.
							if (objObject == null || objObject.get("data") == null
									|| objObject.get("data").isJsonPrimitive()) {
								Log.d(TAG, "query contact failed");
								mIsSearching = false;
								mHandler.removeMessages(EVENT_UPDATE_TIME_OUT);
								mHandler.sendEmptyMessage(INPUT_NUMBER_ERROR);
							} else {

								if (null != objObject
										&& objObject.getAsJsonArray("data") != null) {
									dataObject = objObject
											.getAsJsonArray("data");
									Log.d(TAG, "dataObject==" + dataObject);
								} else {
									Log.w(TAG, "data is null.");
								}

								contact_detail = new ArrayList<ContactInfoDITAIL>();
								Gson gson = new Gson();
								if (dataObject != null) {
									int one_result_for_Id = 0;
									if (dataObject.isJsonObject()) {
										ContactInfoDITAIL ueInfo = gson
												.fromJson(dataObject,
														ContactInfoDITAIL.class);
										contact_detail.add(ueInfo);
										one_result_for_Id = 1;
									} else if (dataObject.isJsonArray()) {
										contact_detail = gson
												.fromJson(
														dataObject.toString(),
														new TypeToken<List<ContactInfoDITAIL>>() {
														}.getType());
										if (contact_detail != null) {
											one_result_for_Id = contact_detail
													.size();
										}

										Log.d(TAG,
												"---contactDetail--"
														+ contact_detail);
									}

									// save http response for search contact
									contactlist
											.setContactInfoDetails(contact_detail);

									// Results reach the UI only through mHandler messages, because
									// this callback may not run on the handler's thread.
									mIsSearching = false;
									if (contact_detail == null) {
										Log.d(TAG, "query contact failed");
										mHandler.sendEmptyMessage(INPUT_NUMBER_ERROR);
									} else {
										new ContactHelper(mContext);
										// In the single-match case, element 0 is parsed again from
										// dataObject before conversion. Several matches are
										// converted one by one from the parsed list.
										if (one_result_for_Id == 1) {
											JsonObject obj = (JsonObject) dataObject
													.get(0);
											ContactInfoDITAIL userInfo = gson
													.fromJson(obj,
															ContactInfoDITAIL.class);
											MDSContactInfo dmsinfo = ContactInfoDITAIL2MDSContactInfo(userInfo);
											Message msg = Message.obtain();
											msg.obj = dmsinfo;
											msg.what = EVENT_UPDATE_DETAIL_COMPLETE;
											msg.arg1 = one_result_for_Id;
											mHandler.sendMessage(msg);
										}else if(one_result_for_Id > 1){
											List<MDSContactInfo> dmsInfoList = new ArrayList<MDSContactInfo>();
											for(int i = 0;i< contact_detail.size();i++){
												MDSContactInfo dmsinfo = ContactInfoDITAIL2MDSContactInfo(contact_detail.get(i));
												dmsInfoList.add(dmsinfo);
											}
											Message msg = Message.obtain();
											msg.obj = dmsInfoList;
											msg.what = EVENT_UPDATE_DETAIL_COMPLETE;
											msg.arg1 = one_result_for_Id;
											mHandler.sendMessage(msg);
										}

									}
								}
							}
						}

						@Override
						public void onFailure(int arg0) {
							Log.e(TAG, "onResponse fail [" + arg0 + "]");

						}

						@Override
						public void onError(IOException arg0) {
							Log.e(TAG, "onError [" + arg0 + "]");

						}
					});
		}
	}

	/**
	 * This asks the server whether the local user (fromUid) and the chosen contact (toUid) can
	 * reach each other. Only a data object with both callIn and callOut true leads on to 1007 with
	 * the current call type. A missing obj, missing data, or either flag false posts 1006. Every
	 * branch removes 1005 first so the timeout message does not also appear.
	 */
	private void requestContactCapabilityWithHttp(final MDSContactInfo info,
			final String type) {
		Log.d(TAG, " requestContactCapabilityWithHttp id:" + info.getUID()
				+ " type: " + type);
		if (userinfo != null) {

			int port = LinphoneManager.getInstance().getHttpPort();
			final String url = "http://" + userinfo.getIp() + ":" + port
					+ URL_QUERY_CAPABILITY;
			// 构建请求数据实体
			RequestParam params = new RequestParam();
			params.put("fromUid", userinfo.getId());
			params.put("toUid", info.getUID());
			params.put("type", type);
			Log.d(TAG, " id :" + info.getUID() + " url" + url + "local_imsi:"
					+ userinfo.getId());
			Log.d(TAG, "params " + params);
			HttpClientUtil.getInstance().asyncHttpPost(url, params,
					new Callbacks() {
						JsonObject dataObject;
						JsonObject objObject;

						@Override
						public void onResponse(Object object) {
							String data = object.toString();
							Log.d(TAG, "data ==" + data);
							JsonParser parser = new JsonParser();
							JsonObject rootObject = parser.parse(data)
									.getAsJsonObject();
							if (rootObject.getAsJsonObject("obj") == null) {
								mHandler.removeMessages(1005);
								mHandler.sendEmptyMessage(1006);
							} else {

								objObject = rootObject
										.getAsJsonObject("obj");
								if (objObject.get("data") == null
										|| objObject.get("data")
												.getAsJsonObject() == null) {
									mHandler.removeMessages(1005);
									mHandler.sendEmptyMessage(1006);
								} else {
									dataObject = objObject
											.getAsJsonObject("data");
									// getAsBoolean requires both fields to be present in the data
									// object.
									boolean callIn = dataObject.get("callIn")
											.getAsBoolean();
									boolean callOut = dataObject.get("callOut")
											.getAsBoolean();
									if (callIn && callOut) {
										mHandler.removeMessages(1005);
										Message msg = Message.obtain();
										msg.obj = info;
										msg.what = 1007;
										msg.arg1 = mDialPadCallType;
										mHandler.sendMessage(msg);
									} else {
										Log.d(TAG, " callIn = " + callIn);
										Log.d(TAG, " callOut = " + callOut);
										mHandler.removeMessages(1005);
										mHandler.sendEmptyMessage(1006);
									}
								}
							}
						}

						@Override
						public void onFailure(int arg0) {
							Log.e(TAG, "onResponse fail [" + arg0 + "]");

						}

						@Override
						public void onError(IOException arg0) {
							Log.e(TAG, "onError [" + arg0 + "]");

						}
					});
		}
	}

	/**
	 * A null input yields an empty MDSContactInfo, not null. The numeric user type and status are
	 * mapped to contact enums through PubFunction.
	 */
	private MDSContactInfo ContactInfoDITAIL2MDSContactInfo(ContactInfoDITAIL info) {
		MDSContactInfo dmsinfo = new MDSContactInfo();
		if (info != null) {
			dmsinfo.setFID(info.getFid());
			dmsinfo.setUID(info.getId());
			Log.d(TAG, "UID==" + info.getId());
			dmsinfo.setNumber(info.getNum());
			dmsinfo.setName(info.getName());
			int utype = info.getUtype();
			ContactType ct = PubFunction.UserType2ContactType(utype);
			dmsinfo.setType(ct);
			dmsinfo.setStatus(PubFunction.UeStatus2ContactStatus(info
					.getStatus()));
			dmsinfo.setShortNumber(info.getSnum());
		}
		return dmsinfo;
	}

	/**
	 * Sorts by status value in ascending order, so a lower status comes first.
	 */
	class StatusSort implements Comparator<ContactInfoPDS> {

		@Override
		public int compare(ContactInfoPDS status0, ContactInfoPDS status1) {
			return status0.getStatus() - status1.getStatus();
		}
	}

	/**
	 * Only the close button is handled, and it dismisses the match-list popup.
	 */
	@Override
	public void onDialFid(View view) {
		switch (view.getId()) {
		case R.id.diapad_fid_close:
			if (mFidPopWindow.isShowing()) {
				mFidPopWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

}
