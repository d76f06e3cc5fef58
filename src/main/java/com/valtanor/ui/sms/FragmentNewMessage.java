/*
 * Screen for composing a new message. It takes the recipient from the launching intent or its
 * arguments, shows it in a disabled recipient field, and passes the number, name and contact type
 * to the FragmentEdit at R.id.fragment_edit through updatePhonenumber. A contact picker started
 * with REQUEST_CONTACT can replace the recipient. The mNeedUpdate flag stops text set by the code
 * from being copied back as a raw number. State checks and choice-panel calls go to that
 * FragmentEdit, which is removed again on detach.
 */
package com.valtanor.ui.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.ui.MDSContactInfo;

@SuppressLint("NewApi")
public class FragmentNewMessage extends Fragment implements View.OnClickListener,
		FragmentRelation {

	private LayoutInflater mInflater;
	private ActivitySmsBase mActivity;
	private EditText mEdtRecipient;
	private String mPhoneNumber = null;
	private String mContactName = null;
	/**
	 * Starts as PERSONAL; initAcitvityByIntent or a picked contact can change it to GROUP or
	 * DISPATCHER.
	 */
	private PubFunction.ContactType mContactType = PubFunction.ContactType.PERSONAL;
	private ImageButton mIbtContact;
	private FragmentEdit mFragmentEdit = null;
	/**
	 * Request code that selectContact passes to startActivityForResult and that onActivityResult
	 * matches.
	 */
	public static final int REQUEST_CONTACT = 7;
	/**
	 * When false, the next afterTextChanged does not copy the field text into mPhoneNumber, then
	 * sets the flag back to true.
	 */
	private boolean mNeedUpdate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
		mActivity = (ActivitySmsBase) getActivity();

		// Must run before onCreateView so that updateContactEditText and updatePhonenumber see the
		// recipient fields.
		initAcitvityByIntent();
		initActionBar();
	}
	
	private void initActionBar()
	{
		mActivity.getTabbar().setVisibility(View.INVISIBLE);
		mActivity.getAcitonBar().setVisibility(View.VISIBLE);
		mActivity.hideBottomBar();
		mActivity.setTitle(R.string.compose_msg_title);
		mActivity.setLeftButton(this, 0, R.string.sms_back);
		mActivity.setRightButton(null, 0 , 0);
		
	}

	/**
	 * When arguments are present, they override the intent extras "number" and "person", even with
	 * null values. The type becomes GROUP when chattype is "groupchat", otherwise DISPATCHER when
	 * usertype is "4" (e.g. chattype "chat" with usertype "4" gives DISPATCHER); in any other case
	 * the current type is kept.
	 */
	private void initAcitvityByIntent() {
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			mPhoneNumber = intent.getStringExtra("number");
			mContactName = intent.getStringExtra("person");
		}
		if (getArguments() != null) {
			mPhoneNumber = getArguments().getString("number");
			mContactName = getArguments().getString("person");
			if ("groupchat".equals(getArguments().getString("chattype",
					"chat"))) {
				mContactType = PubFunction.ContactType.GROUP;
			} else if("4".equals(getArguments().getString("usertype","1"))){
			
				mContactType= PubFunction.ContactType.DISPATCHER;
			}
		}
		Log.d("devlog", "phone number " + mPhoneNumber + "contact Name "
				+ mContactName + " args " + getArguments() + intent);
	}

	/**
	 * Shows the contact name when it is non-empty, else the phone number. The flag is cleared
	 * first because setText fires afterTextChanged, which would otherwise overwrite mPhoneNumber
	 * with the displayed name.
	 */
	private void updateContactEditText() {
		if (!TextUtils.isEmpty(mContactName)) {
			mNeedUpdate = false;
			mEdtRecipient.setText(mContactName);
		} else {
			mNeedUpdate = false;
			mEdtRecipient.setText(mPhoneNumber);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = mInflater.inflate(R.layout.fragment_new_message, container,
				false);
		mEdtRecipient = (EditText) root.findViewById(R.id.message_recipient_edt);
		mEdtRecipient.requestFocus();
		mEdtRecipient.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("FragmentEdit","need update"+mNeedUpdate);
				if (mNeedUpdate) {
					// Text changed by anything other than updateContactEditText is taken as the
					// number and pushed straight to FragmentEdit.
					mPhoneNumber = s.toString().trim();
					updatePhonenumber();
				}
				mNeedUpdate = true;

			}
		});
		// The field is disabled, so the recipient changes through the contact picker and
		// updateContactEditText rather than by typing.
		mEdtRecipient.setEnabled(false);
		
		mIbtContact = (ImageButton) root.findViewById(R.id.smscontact_ibt);
		mIbtContact.setOnClickListener(this);

		// updatePhonenumber uses mFragmentEdit without a null check, so this lookup must find the
		// edit fragment before the two calls below.
		mFragmentEdit = (FragmentEdit) getFragmentManager().findFragmentById(
				R.id.fragment_edit);
		updateContactEditText();
		updatePhonenumber();
		return root;
	}

	/**
	 * Packs the recipient into a Message: what is 1, the number and name go under "phone_number"
	 * and "name" in its data bundle, and the contact type is obj. The Message is then handed to
	 * FragmentEdit.
	 */
	protected void updatePhonenumber() {
		Message message = new Message();
		Bundle data = message.getData();
		data.putString("phone_number", mPhoneNumber);
		data.putString("name", mContactName);
		message.obj = mContactType;
		message.what = 1;
		Log.d("FragmentEdit","the number"+mPhoneNumber+"name:"+mContactName);
		mFragmentEdit.updateFragment(message);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id)
		{
		case R.id.titlebar_left_button:
			hideSoftInput();
			// Hides the keyboard before the back state change so it does not stay on screen.
			mActivity.changeMessageState(MessageState.StateAction.ACTION_BACK, new Bundle());
			break;
			case R.id.smscontact_ibt:
            selectContact();
			break;
			default:
				break;
		}
	}

	private void selectContact() {
		Intent intent = new Intent();
		intent.setAction("action.ztegota.person.single");
		startActivityForResult(intent, REQUEST_CONTACT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result for REQUEST_CONTACT returns without calling super, even when data is null;
		// other request codes and results fall through to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CONTACT:
				if (data != null) {
				mNeedUpdate = false;		
				MDSContactInfo info = (MDSContactInfo) data.getParcelableExtra("result_person");
				updateContact(info);
				}
				return;

			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null info leaves the recipient unchanged. Otherwise the UID becomes the number, and the
	 * field, then FragmentEdit, are refreshed in that order.
	 */
	private void updateContact(MDSContactInfo info) {
		Log.d("FragmentEdit","this info ---------------"+info);
		if (info != null) {
			mContactName= info.getName();
			mPhoneNumber = info.getUID();
			mContactType = info.getType();
			Log.d("FragmentEdit", "the phonenumber"+mPhoneNumber+" contactName"+mContactName+" ..."+mNeedUpdate+"contact type"+mContactType);
			updateContactEditText();/* This action  will exec afterTextChanged method*/
			updatePhonenumber();
			
		}
	}

	
	@Override
	public void updateFragment(Message message) {
		
	}

	/**
	 * Reports normal when there is no edit fragment; otherwise uses that fragment's state.
	 */
	@Override
	public boolean isNormalState() {
		return mFragmentEdit != null ? mFragmentEdit.getState() : true;
	}
	@Override
	public void onDetach() {
		// Removes the edit fragment, but only while it is resumed, committing the removal before
		// this fragment detaches.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_edit);
		if(fragment!= null && fragment.isResumed())
		{
			getFragmentManager().beginTransaction().remove(fragment).commit();
		}
		super.onDetach();
	}
	
	public void hideFragmentChoice()
	{
		if(mFragmentEdit != null)
		{
			mFragmentEdit.hideFragmentChoice();
		}
	}
	
	public void showFragmentChoice()
	{
		if(mFragmentEdit != null)
		{
			mFragmentEdit.showFragmentChoice();
		}
	}
	
	private void hideSoftInput() {
		InputMethodManager manager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager.isActive() && mActivity.getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(
					mActivity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
