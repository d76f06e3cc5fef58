/*
 * A settings screen edits three text fields: server IP, server port and dispatch id. Each field
 * saves itself as soon as a valid edit is made. Each field's TextWatcher checks the text in
 * afterTextChanged. An IP or port that fails its check only shows a toast. Accepted text is
 * committed to the default SharedPreferences, and then an MDSSettingUtils singleton call saves it
 * onward. The watchers share mIsChanged with the focus listener, so a single "saved" toast appears
 * when a changed field loses focus.
 */
package com.valtanor.gh650.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaToast;
import com.valtanor.ui.MDSSettingUtils;

public class GHSmsSettingActivity extends GotaActivity {

	/**
	 * These preference keys are read in InitView to fill the fields and written by the watchers,
	 * so both places must use the same key.
	 */
	private static final String MM_IP_KEY = "key_mm_ip";
	private static final String MM_PORT_KEY = "key_mm_port";
	private static final String DISPATCH_KEY = "key_dispatch_id";

	// toast
	private Toast mToast = null;

	private SharedPreferences mSharedPreferences = null;

	// MM IP & Port edittext
	private EditText mMmIpEditText;
	private EditText mMmPortEditText;
	private EditText mDispatchEditText;
	/**
	 * Set by any watcher when a stored value really changes, and cleared by the focus listener
	 * after it shows the save toast.
	 */
	private boolean mIsChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.gh_smsset_activity);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		InitView();
		setTitle(getString(R.string.setting_sms_server));
	}

	private void InitView() {
		mMmIpEditText = (EditText) findViewById(R.id.editMMIP);
		mMmPortEditText = (EditText) findViewById(R.id.editMMPort);
		mDispatchEditText = (EditText) findViewById(R.id.edit_dispatch);

		// The fields are filled before the watchers are attached in the lines below, so the
		// initial values trigger neither a save nor a toast; null defaults leave the field empty.
		if (mSharedPreferences != null) {
			mMmIpEditText.setText(mSharedPreferences.getString(MM_IP_KEY, null));
			mMmPortEditText.setText(mSharedPreferences.getString(MM_PORT_KEY, null));
			mDispatchEditText.setText(mSharedPreferences.getString(DISPATCH_KEY, null));
		}

		mMmIpEditText.addTextChangedListener(ipwatcher);
		mMmIpEditText.setOnFocusChangeListener(mFocusChangeListener);

		mMmPortEditText.addTextChangedListener(portwatcher);
		mMmPortEditText.setOnFocusChangeListener(mFocusChangeListener);

		mDispatchEditText.addTextChangedListener(misiwatcher);
		mDispatchEditText.setOnFocusChangeListener(mFocusChangeListener);
	}

	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The flag is shared by all three fields, so the toast shows once, on the first focus
			// loss after any change.
			if (!hasFocus && mIsChanged) {
				showToast(R.string.mds_save_setting);
				mIsChanged = false;
			}
		}
	};

	private TextWatcher ipwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// This runs on every keystroke, so each partly typed text that fails the IP check
			// shows the toast and stores nothing; only text that passes is written.
			if (!PubFunction.isMatchIP(s.toString())) {
				showToast(R.string.server_IP_toast);
			} else {
				if (mSharedPreferences != null) {
					// The empty default makes the first non-empty valid value count as a change.
					if (!mSharedPreferences.getString(MM_IP_KEY, "").equals(s.toString())) {
						mIsChanged = true;
					}
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString(MM_IP_KEY, s.toString());
					// commit writes synchronously, so the new value is stored before
					// MDSSettingUtils is asked to save the address.
					editor.commit();

					// save mm ip and port
					MDSSettingUtils.getInstance().saveMmAddressOnly();
				}
			}
		}
	};

	private TextWatcher portwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same pattern as the IP watcher: text that fails the port check only shows a toast,
			// and valid text is stored and then passed on.
			if (!PubFunction.isPortNumber(s.toString())) {
				showToast(R.string.server_port_toast);
			} else {
				if (mSharedPreferences != null) {
					if (!mSharedPreferences.getString(MM_PORT_KEY, "").equals(s.toString())) {
						mIsChanged = true;
					}
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString(MM_PORT_KEY, s.toString());
					editor.commit();

					// save mm ip and port
					MDSSettingUtils.getInstance().saveMmAddressOnly();
				}
			}
		}
	};

	private TextWatcher misiwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The filter is installed on the Editable after the change has happened, so it applies
			// only to later insertions, not to the text just entered.
			s.setFilters(new InputFilter[] { new DispatchFilter() });
			if (mSharedPreferences != null) {
				// No check is made here: any dispatch text, including an empty one, is stored and
				// then passed on through saveUserInfo.
				if (!mSharedPreferences.getString(DISPATCH_KEY, "").equals(s.toString())) {
					mIsChanged = true;
				}
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(DISPATCH_KEY, s.toString());
				editor.commit();

				// save user info
				MDSSettingUtils.getInstance().saveUserInfo();
			}
		}
	};

	private class DispatchFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Only an insertion that is exactly one space is rejected by returning empty text; an
			// inserted run such as "a b" is returned unchanged.
			if (source.equals(" ")) {
				Log.d("", "--dispatch id has space");
				showToast(R.string.dispatch_donot_allow_space);
				source = "";
			}
			return source;
		}

	}

	private boolean checkIPAndPort() {
		boolean bRet = false;
		String mmIpString = mMmIpEditText.getText().toString();
		String mmPortString = mMmPortEditText.getText().toString();
		if (!PubFunction.isMatchIP(mmIpString)) {
			showToast(R.string.mm_server_port_toast);
		} else if (!PubFunction.isPortNumber(mmPortString)) {
			showToast(R.string.mm_server_port_toast);
		} else {
			bRet = true;
		}
		return bRet;
	}

	private void SaveSetting() {
		String mmIpString = mMmIpEditText.getText().toString();
		String mmPortString = mMmPortEditText.getText().toString();
		String dispatchIdString = mDispatchEditText.getText().toString();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(MM_IP_KEY, mmIpString);
			editor.putString(MM_PORT_KEY, mmPortString);
			editor.putString(DISPATCH_KEY, dispatchIdString);
			editor.commit();
		}
	}

	/**
	 * Every message goes through GotaToast with a long duration.
	 */
	private void showToast(int message) {
		GotaToast.make().show(message, Toast.LENGTH_LONG);
	}

}
