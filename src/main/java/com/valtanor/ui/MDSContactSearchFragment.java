/*
 * Looks up a contact by the value typed into a search field and opens its detail screen. A click
 * sends an asynchronous HTTP POST with that value and the local user id, registers mHandler with
 * MDSVideoCallEventHandler, arms a 3000 ms timeout and shows a progress dialog. The response
 * callback parses the JSON with Gson, saves the first match through ContactHelper, posts a result
 * code to mHandler and starts ContactDetailActivity. mHandler dismisses the dialog on every
 * message and, depending on the code, unregisters, clears mIsSearching, cancels the timeout and
 * shows a toast. The static userinfo is shared by all instances and refreshed from preferences in
 * onCreate.
 */
package com.valtanor.ui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valtanor.R;
import com.valtanor.common.ContactInfo;
import com.valtanor.common.ContactInfoDITAIL;
import com.valtanor.common.ContactsList;
import com.valtanor.common.PubFunction;
import com.valtanor.common.UserInfo;
import com.valtanor.httpclient.util.Callbacks;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.RequestParam;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.common.MDSToast;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;

public class MDSContactSearchFragment extends Fragment  {

	private static final String URL_DETAIL = "/mdcs/queryAddrBookController/ueQuerySubByNumOrImsi";
	private static final String TAG = "MDSContactSearchFragment";
	/**
	 * The what codes below route messages in mHandler; UPDATE_TIME_OUT is the timeout delay in
	 * milliseconds.
	 */
	private static final int EVENT_UPDATE_TIME_OUT = 1001;
	private static final int UPDATE_TIME_OUT = 3000;
	private static final int INPUT_NUMBER_ERROR = 1002;
	private static final int ADD_CONTACT_SUCCESS = 1003;
	private static final int EVENT_UPDATE_COMPLETE = 2016;

	private EditText mContent;
	private Button mBtnSearch;
	private boolean mIsSearching = false;
	private Context mContext;
	private ProgressDialog proDialog;
	ContactsList contactlist = new ContactsList();
	/**
	 * Static, so every instance of the fragment reads and writes the same object. onCreate
	 * overwrites id, ip, port and dispatch from preferences, and the constructor values remain
	 * only for the fields it does not set.
	 */
	private static UserInfo userinfo = new UserInfo("0", "46000000001", "100",
			"100", 1, "203.0.113.10", 5080, "203.0.113.10", 5080, "dis01");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The hosting activity, later used for preferences, dialogs, the input method manager and
		// starting ContactDetailActivity.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		if (mSharedPreferences != null) {
			userinfo.setId(mSharedPreferences.getString("key_IMSI", "46000000001"));
			userinfo.setIp(mSharedPreferences.getString("key_ip", "203.0.113.10"));
			// The port preference is stored as a string and parsed, so a non-numeric value throws
			// NumberFormatException.
			userinfo.setPort(Integer.parseInt(mSharedPreferences.getString("key_port", "5080")));
			userinfo.setDispatch(mSharedPreferences.getString("key_dispatch_id", "dispatch"));

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.contact_search_frg, container,
				false);
		mContent = (EditText) root.findViewById(R.id.searchText);
		mBtnSearch = (Button) root.findViewById(R.id.searchBtn);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String number = mContent.getText().toString().trim();
				// mIsSearching is set only by searchContacts; the timeout and completion cases in
				// mHandler clear it.
				if (null == number || mIsSearching)
					return;

				if (number.length() != 0) {
					log("input number is " + number);
					requestContactDetailWithHttp(number);
					registerUpdateDetailComplete();
					// If nothing cancels it within 3000 ms, EVENT_UPDATE_TIME_OUT unregisters
					// mHandler, clears mIsSearching and shows the time-out toast.
					mHandler.sendEmptyMessageDelayed(EVENT_UPDATE_TIME_OUT,
							UPDATE_TIME_OUT);
					proDialog = ProgressDialog.show(mContext, null, "正在查找联系人");
				} else {
					MDSToast.make()
							.show(R.string.video_number_is_empty,
									Toast.LENGTH_SHORT);
				}

			}
		});
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private void hideSoftInput() {
		InputMethodManager manager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so the keyboard is hidden only when an
		// input method is active and the activity has a focused view.
		if (manager.isActive() && getActivity().getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Asks MDSSystem for the detail instead of using HTTP, and expects the answer as
	 * EVENT_UPDATE_COMPLETE through the registered mHandler. mIsSearching stays true until that
	 * answer or the timeout arrives.
	 */
	private void searchContacts(String number) {
		hideSoftInput();
		mIsSearching = true;
		MDSSystem.getInstance().updateContactDetail(number, 1);
		registerUpdateDetailComplete();
		mHandler.sendEmptyMessageDelayed(EVENT_UPDATE_TIME_OUT,
				UPDATE_TIME_OUT);
		proDialog = ProgressDialog.show(mContext, null, "正在查找联系人");
	}

	private static void log(String str) {
		Log.d(TAG, str);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AsyncResult ar;
			ContactInfo contactInfo;
			log("handleMessage what=" + msg.what);
			// Dismissed before the switch, so every message, including unknown codes, closes the
			// dialog.
			if (proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case EVENT_UPDATE_TIME_OUT:
				log("EVENT_UPDATE_TIME_OUT");
				unregisterUpdateDetailComplete();
				mIsSearching = false;
				MDSToast.make().show(R.string.search_time_out,
						Toast.LENGTH_SHORT);
				break;
			case EVENT_UPDATE_COMPLETE:
				// msg.obj is an AsyncResult whose result is a ContactInfo, or null when the lookup
				// found nothing. Removing the pending timeout stops a second, time-out toast after
				// this reply.
				ar = (AsyncResult) msg.obj;
				contactInfo = (ContactInfo) ar.result;
				mIsSearching = false;
				unregisterUpdateDetailComplete();
				mHandler.removeMessages(EVENT_UPDATE_TIME_OUT);
				if (null == contactInfo) {
					log("query contact failed");
					MDSToast.make().show(R.string.input_number_error,
							Toast.LENGTH_SHORT);
				} else {
					log("query contact success");
					MDSToast.make().show(R.string.add_contact_success,
							Toast.LENGTH_SHORT);
					Intent intent = new Intent(mContext,
							ContactDetailActivity.class);
					intent.putExtra("number", contactInfo.getUid());
					mContext.startActivity(intent);
				}
				break;
			// Posted by the HTTP callback, which has already cleared mIsSearching and the timeout,
			// so this case only unregisters and shows a toast.
			case INPUT_NUMBER_ERROR:
				unregisterUpdateDetailComplete();
				MDSToast.make().show(R.string.input_number_error,
						Toast.LENGTH_SHORT);
				break;
			case ADD_CONTACT_SUCCESS:
				unregisterUpdateDetailComplete();
				MDSToast.make().show(R.string.add_contact_success,
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Each reply code handled in mHandler calls the matching unregister, so
	 * MDSVideoCallEventHandler stops posting to this handler once a search ends.
	 */
	private void registerUpdateDetailComplete() {
		MDSVideoCallEventHandler.getInstance().registerUpdatedDetailComplete(
				mHandler);
	}

	private void unregisterUpdateDetailComplete() {
		MDSVideoCallEventHandler.getInstance()
				.unregisterUpdatedDetailComplete(mHandler);
	}

	private void requestContactDetailWithHttp(String id) {
		Log.d(TAG, "--requestContactDetail id:" + id);
		if (userinfo != null) {
			int port = LinphoneManager.getInstance().getHttpPort();
			String url = "http://" + userinfo.getIp() + ":" + port;
			url = url + URL_DETAIL;
			RequestParam params = new RequestParam();
			// "param" carries the typed value and "uid" the local user id.
			params.put("param", id);
			params.put("uid", userinfo.getId());
			Log.d(TAG, " id :" + id + " url" + url + "local_imsi:"
					+ userinfo.getId());
			HttpClientUtil.getInstance().asyncHttpPost(url, params,
					new Callbacks() {

						// These are fields of this callback instance; a new callback is created
						// per request, so both start null for each response.
						JsonObject objObject;
						JsonArray dataObject;

						@Override
						public void onResponse(Object response) {

							// The parse step expects the body to be a JSON object at its root.
							String data = response.toString();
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
							// The server signals "no match" with a primitive in "data" instead of
							// an array. A missing "obj" or "data" is treated as no match too.
							if (objObject == null || objObject.get("data") == null
									|| objObject.get("data").isJsonPrimitive()) {
								Log.d(TAG, "query contact failed");
								mIsSearching = false;
								mHandler.removeMessages(EVENT_UPDATE_TIME_OUT);
								mHandler.sendEmptyMessage(INPUT_NUMBER_ERROR);
							} else {

								if (objObject != null
										&& objObject.getAsJsonArray("data") != null) {
									dataObject = objObject
											.getAsJsonArray("data");
									Log.d(TAG, "dataObject==" + dataObject);

								} else {
									Log.w(TAG, "data is null.");
								}
								List<ContactInfoDITAIL> contactDetail = new ArrayList<ContactInfoDITAIL>();
								Gson gson = new Gson();
								if (dataObject != null) {
									if(dataObject.isJsonObject()){
										ContactInfoDITAIL ueInfo = gson
												.fromJson(dataObject,
														ContactInfoDITAIL.class);

												contactDetail.add(ueInfo);
									}else if (dataObject.isJsonArray()) {
										// The TypeToken gives Gson the element type, so an array
										// of n objects becomes a list of n ContactInfoDITAIL.
										contactDetail = gson
												.fromJson(
														dataObject.toString(),
														new TypeToken<List<ContactInfoDITAIL>>() {
														}.getType());
										Log.d(TAG, "---contactDetail--" + contactDetail);
									}
									// Stored in the shared contactlist; the intent extras below
									// read its first entry.
									contactlist
											.setContactInfoDetails(contactDetail);// 获取响应数据并封装在list中

									mIsSearching = false;
									mHandler.removeMessages(EVENT_UPDATE_TIME_OUT);
									// Gson gives null for a JSON null. An empty array also means
									// no match.
									if (contactDetail == null || contactDetail.isEmpty()) {
										Log.d(TAG, "query contact failed");
										mHandler.sendEmptyMessage(INPUT_NUMBER_ERROR);
									} else {
										// Element 0 is parsed again from the raw array for saving.
										// It is the same entry as contactlist's first, so the
										// saved contact and the intent extras describe one match.
										JsonObject obj = (JsonObject) dataObject
												.get(0);
										ContactInfoDITAIL userInfo = gson
												.fromJson(obj,
														ContactInfoDITAIL.class);
										ContactHelper mContactHelper = new ContactHelper(
												mContext);
										MDSContactInfo dmsinfo = ContactInfoDITAIL2MDSContactInfo(userInfo);
										// Removes any entry held under this UID before adding the
										// fresh copy, so a repeated search stores the contact
										// once.
										mContactHelper
												.DeleteContactByUid(dmsinfo
														.getUID());
										mContactHelper.AddOneContact(dmsinfo);
										Log.d(TAG, "query contact success");
										// The success toast goes through mHandler; the activity
										// starts here without waiting for it.
										mHandler.sendEmptyMessage(ADD_CONTACT_SUCCESS);
										Intent intent = new Intent(
												mContext,
												ContactDetailActivity.class);
										intent.putExtra("fromHttp", true);
										intent.putExtra("number", contactlist
												.getContactInfoDetails()
												.get(0).getId());
										intent.putExtra("name",
												contactlist
														.getContactInfoDetails()
														.get(0).getName());
										intent.putExtra("shortnumber",
												contactlist
														.getContactInfoDetails()
														.get(0).getSnum());
										// The server status is mapped to ContactStatus and sent as
										// its ordinal, the same encoding MDSContactInfo uses for
										// storage.
										intent.putExtra("status", PubFunction.UeStatus2ContactStatus(contactlist
												.getContactInfoDetails()
												.get(0).getStatus()).ordinal());
										intent.putExtra("phonenum", contactlist
												.getContactInfoDetails()
												.get(0).getNum());
										intent.putExtra("utype", contactlist
												.getContactInfoDetails()
												.get(0).getUtype());
										intent.putExtra("fid", contactlist
												.getContactInfoDetails()
												.get(0).getFid());
										mContext.startActivity(intent);
									}
								}

							}

						}

						@Override
						public void onFailure(int statuscode) {
							// Failure and error only log. The pending timeout then dismisses the
							// dialog, unregisters, clears mIsSearching and shows the time-out
							// toast.
							Log.e(TAG, "onResponse fail [" + statuscode + "]");

						}

						@Override
						public void onError(IOException err) {
							Log.e(TAG, "onError [" + err + "]");

						}

					});
		}

	}
	
	/**
	 * Copies id, number, name, type, status and short number. FID, address and position keep their
	 * defaults. A null info returns an instance with nothing copied and null status and type,
	 * which toContentValues cannot store.
	 */
	private MDSContactInfo ContactInfoDITAIL2MDSContactInfo(ContactInfoDITAIL info) {
		MDSContactInfo dmsinfo = new MDSContactInfo();
		if (info != null) {
			dmsinfo.setUID(info.getId());
			Log.d(TAG, "UID=="+info.getId());
			dmsinfo.setNumber(info.getNum());
			dmsinfo.setName(info.getName());
			int utype = info.getUtype();
			PubFunction.ContactType ct = PubFunction.UserType2ContactType(utype);
			dmsinfo.setType(ct);
			dmsinfo.setStatus(PubFunction.UeStatus2ContactStatus(info.getStatus()));
			dmsinfo.setShortNumber(info.getSnum());
		}
		return dmsinfo;
	}
}
