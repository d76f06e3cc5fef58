/*
 * Shows one kind of contact (personal, group or dispatcher, picked by the launching intent's
 * contactType extra) in a list backed by a cursor and a caching adapter. Every reload goes through
 * reloadAndRefreshContacts, which posts EVENT_CONTACT_UPDATE to mHandler. That message starts a
 * LoadContactAsyncTask, which queries on a worker thread into the shared mCursor and hands it to
 * the adapter on the main thread. Reloads are triggered by creation, by edits to a numeric filter
 * field that a digit key reveals, and by a content observer whose changes are debounced by 500 ms.
 * Option-menu items act on the list's selected row, starting a push or pull call or opening
 * messaging.
 */
package com.valtanor.gh650.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.PubFunction.ContactType;
import com.valtanor.common.PubFunction.PeopleType;
import com.valtanor.gh650.adapter.ContactInfoListAdapterForCache;
import com.valtanor.gh650.common.ClearEditText;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.system.AsyncResult;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.util.ArrayList;

public class MDSContactActivity extends GotaActivity {
	private String TAG = "MDSContactActivity";
	private static final int EVENT_CONTACT_PROVIDER_CHANGED = 0;
	private static final int EVENT_CONTACT_UPDATED = 1;
	private static final int EVENT_CONTACT_UPDATE_TIMEOUT = 2;
	private static final int EVENT_SHOW_DIALOG = 3;
	private static final int EVENT_DISMISS_DIALOG = 4;
	private static final int EVENT_CONTACT_UPDATE = 10;
	/**
	 * Milliseconds UpdateContact waits for a completion message before the timeout path reports
	 * failure and unregisters from the event handler.
	 */
	private static final long TIMEOUT_UPDATE = 4000;
	private static final int EVENT_UPDATE_CONTACT_COMPLETE = 2001;
	private static final long TIMEOUT_SEND_CHANGED_EVENT = 500; // delay before reloading after a contact provider change

	private ListView mListView = null;
	private ContactHelper mContactHelper = null;
	/**
	 * Stays PERSONAL when the intent's contactType is not 0, 1 or 2; in that case onCreate also
	 * sets no title.
	 */
	private PubFunction.ContactType mSelectType = PubFunction.ContactType.PERSONAL;
	private Context mContext = null;
	private Activity mActivity = null;
	private int mFirstItmeIndex = 0;
	private GotaOptionMenu mDispatcherMenu = null;
	/**
	 * Label positions match the ids handled in mMenuClickListener: 0 push, 1 message, 2 pull.
	 * Group and dispatcher menus have only the first two.
	 */
	private String[] mMenuData = null;
	/**
	 * Written by the task's worker thread in doInBackground and read on the main thread in
	 * onPostExecute. The task's ordering ensures the write happens before the read.
	 */
	private Cursor mCursor = null;
	private Dialog mSuccessDialog = null;
	private ImageView icon = null;
	private TextView updateText = null;
	private String mName = null;
	/**
	 * Set while a call is being started so repeated menu taps are ignored. It is cleared in
	 * onResume, on a failed start and on capability error codes 1005 and 1006.
	 */
	private volatile boolean trafficShow = false;
	private static final long DIALOG_DISPLAY_TIME = 5 * 1000;
	private static final int TIMEOUT_DISMISS_DIALOG = 1000;
	private String mQueryWord = ""; // store the input of the EdiText
	private ClearEditText mClearEditText;
	/**
	 * Chooses between the full type list and the fuzzy search in doInBackground; only the filter
	 * field's text watcher changes it.
	 */
	private boolean mIsSearch = false;

	public static final String RESULT_PERSON = "result_person";
	ContactInfoListAdapterForCache mCacheAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.contact_list_main_gh650);
		mContext = this;
		mActivity = this;
		// The observer is given mHandler, so onChange runs on the main looper and can post to the
		// same handler that performs reloads.
		mContactHelper = new ContactHelper(mContext);
		// register Observer to listen contact content changes
		mContactHelper.registContentObserver(new ContactsObserver(mHandler));
		// contact type from the intent: 0--->personal contact, 1--->group contact, 2--->dispatch person contact
		Intent intent = this.getIntent();
		// A missing contactType key reads as 0 and selects personal contacts.
		int type = intent.getExtras().getInt("contactType");
		if (type == 0) {
			mSelectType = PubFunction.ContactType.PERSONAL;
			this.setTitle(getString(R.string.dms_contact_person));
		} else if (type == 1) {
			mSelectType = PubFunction.ContactType.GROUP;
			this.setTitle(getString(R.string.dms_contact_group));
		} else if (type == 2) {
			mSelectType = PubFunction.ContactType.DISPATCHER;
			this.setTitle(getString(R.string.dms_contact_dispatcher_person));
		}
		mQueryWord = "";
		Log.d("GH650AddressBook", "MDSContactActivity onCreate call reloadAndRefreshContacts");
		// This only posts a message, and the message is handled after onCreate returns, so
		// InitView has already set mListView when the task's onPostExecute uses it.
		reloadAndRefreshContacts();
		InitView();
	}

	private void InitView() {
		mListView = (ListView) findViewById(R.id.contacts_list);
		// A tap opens the detail screen. Menu actions instead use getSelectedItemPosition, so they
		// need a selected row, not a tapped one.
		mListView.setOnItemClickListener(onListViewItemClick);
		// Create corresponding pop menu according to different contact type
		if (mSelectType == PubFunction.ContactType.GROUP || mSelectType == PubFunction.ContactType.DISPATCHER) {
			mMenuData = new String[] {
					mContext.getResources().getString(R.string.dms_main_button_push_video),
					mContext.getResources().getString(R.string.menu_send_message) };
		} else {
			mMenuData = new String[] {
					mContext.getResources().getString(R.string.dms_main_button_push_video),
					mContext.getResources().getString(R.string.menu_send_message),
					mContext.getResources().getString(R.string.dms_main_button_pull_video) };
		}
		mDispatcherMenu = new GotaOptionMenu(mContext, mMenuData, mMenuClickListener);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setVisibility(View.GONE);
		mClearEditText.clearComposingText();
		// Numeric input matches onKeyUp, which opens the field only for keys 0 to 9.
		mClearEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// Each text change reloads the list. Clearing the text hides the field and returns to the
		// unfiltered list of mSelectType.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d(TAG, "onTextChanged" + s.toString());
				mQueryWord = s.toString();
				if ("".equals(mQueryWord)) {
					mIsSearch = false;
					mClearEditText.setVisibility(View.GONE);
				} else {
					mIsSearch = true;
				}
				reloadAndRefreshContacts();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {
		@Override
		public void onItemClick(int id) {
			switch (id) {
			case 0: {
				Log.d(TAG, "dms_video_push");
				// Posting defers the call until after the menu callback returns.
				if (mHandler != null) {
					Log.d(TAG, "1111111dms_video_push");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A push starts only when no call setup is in progress, and a false
							// return from VideoCallFormContact clears the flag.
							if (!trafficShow) {
								Log.d(TAG, "2222222dms_video_push");
								// The call attribute is passed on as the callAttr argument of
								// startMdsCall, or as the "lte call attr" extra; 1 is used for
								// push and 2 for pull.
								int CallAttrPush = 1;
								if (!VideoCallFormContact(CallAttrPush)) {
									trafficShow = false;
								}
							}
						}
					});
				}
				break;
			}
			case 1: {
				startSendMessage();
				break;
			}
			case 2: {
				Log.d(TAG, "dms_video_pull");
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!trafficShow) {
								// The flag is set before the attempt so that taps arriving during
								// the start are ignored.
								trafficShow = true;
								int CallAttrPush = 2;
								if (!VideoCallFormContact(CallAttrPush)) {
									trafficShow = false;
								}
							}
						}
					});
				}
				break;
			}
			}
		}
	};

	private AdapterView.OnItemClickListener onListViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int positon, long id) {
			Log.d(TAG, "onItemClick ");
			// The adapter maps the cursor row at this position to its cached MDSContactInfo.
			Cursor cursor = (Cursor) l.getItemAtPosition(positon);
			MDSContactInfo contactInfo = mCacheAdapter.getCacheItem(cursor);
			Log.d(TAG, "Info = " + contactInfo);
			/* fill the contact information */
			Log.d(TAG, "status " + contactInfo.getStatus());
			Intent intent = new Intent(mContext, ContactDetailActivity.class);
			intent.putExtra("fid", contactInfo.getFID());
			intent.putExtra("name", contactInfo.getName());
			intent.putExtra("number", contactInfo.getNumber());
			// Enum ordinals are sent as ints, so the receiver must decode them with the same enum
			// order.
			intent.putExtra("status", contactInfo.getStatus().ordinal());// the status be converted to value.
			intent.putExtra("type", contactInfo.getType().ordinal());// the type be converted to value.
			intent.putExtra("uid", contactInfo.getUID());
			intent.putExtra("shortnumber", contactInfo.getShortNumber());
			startActivity(intent);
		}
	};

	/**
	 * Main-thread dispatcher for reloads, update results and dialog steps. The callback returns
	 * false, so the Handler's own handleMessage also runs for every message.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "GH650AddressBook handle msg=" + msg.what);
			switch (msg.what) {
			case EVENT_CONTACT_PROVIDER_CHANGED:
				Log.d(TAG, "EVENT_CONTACT_PROVIDER_CHANGED");
				reloadAndRefreshContacts();
				break;
			case EVENT_CONTACT_UPDATE: {
				Log.d(TAG, "GH650AddressBook handle EVENT_CONTACT_UPDATE");

				// A new task is created every time, because an AsyncTask instance can execute only
				// once.
				LoadContactAsyncTask loadTask = new LoadContactAsyncTask();
				loadTask.execute(mSelectType);
			}
				break;
			case EVENT_CONTACT_UPDATE_TIMEOUT:
				UpdateContactForFailResult();
				unregisterUpdatedContactComplete();
				break;
			case EVENT_UPDATE_CONTACT_COMPLETE:
			{
				// The pending timeout is removed first, so a completed update is not also reported
				// as failed 4000 ms later.
				mHandler.removeMessages(EVENT_CONTACT_UPDATE_TIMEOUT);
				AsyncResult ar = (AsyncResult) msg.obj;
				// ar.result must be a non-null Boolean for this unboxing cast to succeed.
				boolean status = (Boolean) ar.result;
				Log.d("GH650AddressBook", "MDSContactActivity handle EVENT_UPDATE_CONTACT_COMPLETE");
				if (true == status) {
					UpdateContactForSucResult();
				} else {
					UpdateContactForFailResult();
				}
				unregisterUpdatedContactComplete();
				break;
			}
			case EVENT_SHOW_DIALOG:
				// Reached DIALOG_DISPLAY_TIME (5 s) after showUpdateSuccessDialog. The spinner
				// becomes a success icon, and the dialog is dismissed 1000 ms later.
				if (mSuccessDialog != null && mSuccessDialog.isShowing()) {
					icon.clearAnimation();
					icon.setImageResource(R.drawable.icon_loading_success);
					updateText.setText(R.string.status_gupdate_success);
					mHandler.sendEmptyMessageDelayed(EVENT_DISMISS_DIALOG, TIMEOUT_DISMISS_DIALOG);
				}
				break;
			case EVENT_DISMISS_DIALOG:
				// The dialog is dropped after dismissal, so the next showUpdateSuccessDialog
				// builds a new one and rebinds icon and updateText.
				mSuccessDialog.dismiss();
				mSuccessDialog = null;
				break;
			default:
				break;
			}
			return false;

		}

	});

	/**
	 * Reacts to capability and call codes. 1005 and 1006 clear trafficShow and show an error, 1013
	 * shows an error but leaves the flag, and 1007 with arg1 103 opens messaging for the selected
	 * row.
	 */
	private Handler mCapacityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1005: {
				trafficShow = false;
				MDSVideoCallUtils.showMessage(R.string.no_capability_timeout);
				break;
			}
			case 1006: {
				trafficShow = false;
				MDSVideoCallUtils.showMessage(R.string.no_capability_error);
				break;
			}
			case 1013: {
				MDSVideoCallUtils.showMessage(R.string.capability_request_failed);
				break;
			}
			case 1007: {
				String SipUri = (String) msg.obj;
				int calltype = msg.arg1;
				Log.d(TAG, "  EVENT_START_CALL calltype:" + calltype);
				// 103: message call type
				if (103 == calltype) {
					startSendMessage();
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen, for example from a call screen, re-allows starting a call.
		trafficShow = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("GH650AddressBook", "onNewIntent called");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregister the observer to listen contact content changes
		mContactHelper.unregistContentObserver();

	}

	private void registerUpdatedContactComplete() {
		MDSVideoCallEventHandler.getInstance().registerUpdatedContactComplete(mHandler);
	}

	private void unregisterUpdatedContactComplete() {
		MDSVideoCallEventHandler.getInstance().unregisterUpdatedContactComplete(mHandler);
	}

	/**
	 * Sending a message instead of starting the task directly means every load is started from the
	 * main thread, even when the trigger is a watcher or an observer.
	 */
	private void reloadAndRefreshContacts() {
		Log.d(TAG, "reloadAndRefreshContacts ");
		mHandler.sendEmptyMessage(EVENT_CONTACT_UPDATE);
	}

	private void UpdateContact() {
		// Registration comes before the request so that a fast completion message is not missed.
		// The timeout is then queued as a fallback.
		registerUpdatedContactComplete();
		MDSVideoCallUtils.GetContactsList();
		mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONTACT_UPDATE_TIMEOUT), TIMEOUT_UPDATE);
	}

	private void UpdateContactForSucResult() {
		// Both the success path and the failure path queue EVENT_CONTACT_UPDATED after
		// TIMEOUT_SEND_CHANGED_EVENT; they differ only in name.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONTACT_UPDATED), TIMEOUT_SEND_CHANGED_EVENT);
	}

	protected void UpdateContactForFailResult() {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONTACT_UPDATED), TIMEOUT_SEND_CHANGED_EVENT);
	}

	public class LoadContactAsyncTask extends AsyncTask<PubFunction.ContactType, Integer, ArrayList<MDSContactInfo>> {
		ArrayList<MDSContactInfo> mContactInfoList = new ArrayList<MDSContactInfo>();
		private ContactType mType = ContactType.PERSONAL;

		@Override
		protected ArrayList<MDSContactInfo> doInBackground(ContactType... params) {
			// Only the first argument is used; the caller passes mSelectType.
			mType = params[0];
			Log.d("GH650AddressBook", "MDSContactActivity doInBackground call loadContactList");
			// mIsSearch and mQueryWord are read when the worker runs, so the latest text at that
			// moment decides the query.
			if (false == mIsSearch) {

				loadContactList();
			} else {
				loadContactListSearch(mQueryWord);
			}
			return mContactInfoList;
		}

		@Override
		protected void onPostExecute(ArrayList<MDSContactInfo> result) {
			super.onPostExecute(result);
			Log.d("GH650AddressBook", "MDSContactActivity onPostExecute begin");
			if (mCursor.getCount() == 0) {
				Log.e(TAG, "onPostExecute: mCursor.getCount() is 0");
			}
			// The first load creates the adapter and attaches it. Later loads reinitialise it and
			// swap in the new cursor, which keeps the same adapter and list.
			if (mCacheAdapter == null)// first loadContacts
			{
				mCacheAdapter = new ContactInfoListAdapterForCache(MDSContactActivity.this, mCursor, 0);
				mCacheAdapter.init(MDSContactActivity.this);
				mListView.setAdapter(mCacheAdapter);
				Log.d("GH650AddressBook", "MDSContactActivity onPostExecute end1");
			} else {
				mCacheAdapter.init(MDSContactActivity.this);
				mCacheAdapter.changeCursor(mCursor);
				Log.d("GH650AddressBook", "MDSContactActivity onPostExecute end2");
			}
		}

		@Override
		protected void onPreExecute() {
		}

		private void loadContactList() {

			mCursor = mContactHelper.getOneTypeContactsForCache(mType);
			
			Log.d("GH650AddressBook", "MDSContactActivity after doInBackground mCursor.size=" + mCursor.getCount() + "mType=" + mType);
		}

	}

	private void loadContactListSearch(String queryWord) {
		// The search always queries PERSONAL contacts, whatever mSelectType is.
		mCursor = mContactHelper.getFuzzySearchContactsForCache(ContactType.PERSONAL, queryWord);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows the custom menu anchored on the cmain view. Returning false keeps the system menu
		// from opening.
		if (mDispatcherMenu != null) {
			mDispatcherMenu.showMenu(findViewById(R.id.cmain));
		}
		return false;
	}

	private final class ContactsObserver extends ContentObserver {
		public ContactsObserver(Handler handler) {
			super(handler);
		}

		/**
		 * send delay message at the receiver thread if observer notifies data set change, in order to avoid refreshing contact list continuously
		 */
		@Override
		public void onChange(boolean selfChange) {
			Log.d(TAG, "OnChanged of contacts provider and query after 500ms!");

			// Pending reloads are removed before a new one is queued. For example, three changes
			// 100 ms apart produce one reload, 500 ms after the last change.
			mHandler.removeMessages(EVENT_CONTACT_PROVIDER_CHANGED);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONTACT_PROVIDER_CHANGED), TIMEOUT_SEND_CHANGED_EVENT);
		}
	}

	private void showUpdateSuccessDialog() {
		// inflate the loading dialog layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.loading_dialog, null);
		// The dialog and its views are built once and then reused while mSuccessDialog is
		// non-null.
		if (null == mSuccessDialog) {
			mSuccessDialog = new Dialog(this, R.style.GotaNotificationDialogStyle);
			mSuccessDialog.setContentView(alertView);
			icon = ((ImageView) alertView.findViewById(R.id.loadimg));
			updateText = ((TextView) alertView.findViewById(R.id.tipTextView));
		}
		if (!mSuccessDialog.isShowing()) {
			mSuccessDialog.show();
			rotateArrow(icon);
		}
		if (mHandler != null) {
			// Schedules the switch to the success state, which is handled under EVENT_SHOW_DIALOG.
			mHandler.sendEmptyMessageDelayed(EVENT_SHOW_DIALOG, DIALOG_DISPLAY_TIME);
		}
	}

	// rotate arrow by animation
	private void rotateArrow(ImageView imageView) {
		// One full turn about the image centre over 3000 ms. setFillAfter keeps the final angle.
		RotateAnimation animation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(3000);
		animation.setFillAfter(true);
		imageView.startAnimation(animation);
	}

	/**
	 * Returns false when no row is selected or the selected contact's UID is empty. Personal
	 * contacts go through startMdsCall; other types launch an intent on the lte: scheme with the
	 * attribute, name and user type as extras.
	 */
	private boolean VideoCallFormContact(int callattr) {
		boolean ret = true;
		int pos = mListView.getSelectedItemPosition();
		if (pos < 0) {
			return false;
		}
		Cursor cursor = (Cursor) mListView.getItemAtPosition(pos);
		MDSContactInfo info = mCacheAdapter.getCacheItem(cursor);
		ContactType utype = info.getType();
		String number = info.getNumber();
		// mName is kept so that sendLateJoinMessage can reuse the name of the most recently called
		// contact.
		mName = info.getName();
		String UID = info.getUID();
		Log.d(TAG, "--VideoCallFormContact UID=" + UID + "--number:" + number + "--utype:" + utype);
		// UID must be non-null here, since isEmpty is called on it directly.
		if (!(UID.isEmpty())) {
			int callAttr = callattr;
			if (utype == ContactType.PERSONAL) {
				MDSApplication.getInstance().startMdsCall(UID, callAttr, mName, 1);
			} else {
				Intent intent = new Intent("com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED",
						Uri.fromParts("lte", UID, null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("lte call attr", callAttr);
				intent.putExtra("lte call name", info.getName());
				ContactType contactType = info.getType();
				Log.d(TAG, "VideoCallFormContact peopleType=" + contactType);
				// The contact type is converted to the user-type value that the call intent
				// expects.
				intent.putExtra("lte use type", MDSVideoCallUtils.ContactType2UserType(contactType));
				mContext.startActivity(intent);
				ret = true;
			}
		} else {
			ret = false;
			MDSVideoCallUtils.showMessage(R.string.video_number_is_empty);
		}
		return ret;
	}

	private void sendLateJoinMessage(String uid, int callattr, int userType) {
		Log.d(TAG, "UID=" + uid);
		Log.d(TAG, "callattr=" + callattr);
		Log.d(TAG, "userType=" + userType);
		// Null or empty uids are skipped without a message. The name sent is the one stored by the
		// last VideoCallFormContact.
		if (uid != null && !(uid.isEmpty())) {
			int callAttr = callattr;
			MDSApplication.getInstance().sendLateJoinMessage(uid, callAttr, mName,
					userType);
		}
	}

	private void startSendMessage() {

		Intent intent = new Intent();
		int pos = mListView.getSelectedItemPosition();
		// With no selected row this method does nothing.
		if (pos >= 0) {
			Cursor cursor = (Cursor) mListView.getItemAtPosition(pos);
			MDSContactInfo info = mCacheAdapter.getCacheItem(cursor);
			String number;
			PeopleType type;
			// For the UID "000", the number comes from the key_dispatch_id preference (default
			// "000", trimmed) and is treated as a personal chat.
			if (info.getUID().equals("000")) {
				number = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext()).getString("key_dispatch_id", "000").trim();
				type=PeopleType.PERSONAL;
			} else {
				number = info.getUID();
				// Other contacts convert contact type to user type and then to people type, which
				// decides group chat versus chat.
				type = PubFunction.UserType2PeopleType(PubFunction.ContactType2UserType(info.getType()));
			}
			Log.d(TAG, "number is" + number);
			if (PeopleType.GROUP == type) {
				intent.putExtra("chattype", "groupchat");
			} else {
				intent.putExtra("chattype", "chat");
			}
			intent.putExtra("person", info.getName());
			intent.putExtra("number", number);
			intent.putExtra("peopletype", type.ordinal());
			 
			intent.setAction("com.ztegota.zxtssms.GH650.conversations");
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The first digit pressed while the filter is empty reveals the field and seeds it with
		// that digit. setSelection(1) puts the cursor after it, and setText fires the watcher,
		// which starts a search. Later digits go straight to the focused field.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			Log.d(TAG, "onKeyUp keyCode is" + keyCode + " " + String.valueOf(event.getNumber()));
			if ("".equals(mQueryWord)) {
				mClearEditText.setVisibility(View.VISIBLE);
				mClearEditText.requestFocus();
				mClearEditText.setText(String.valueOf(event.getNumber()));
				mClearEditText.setSelection(1);
			}
		}  
		return super.onKeyUp(keyCode, event);
	}

}
