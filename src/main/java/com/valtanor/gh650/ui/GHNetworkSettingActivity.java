/*
 * Edits the server IP, port and IMSI and saves each one as it is typed, with no separate save
 * step. Text watchers check the IP and port through PubFunction and, on valid text, commit it to
 * the default SharedPreferences; the IP and IMSI are also pushed into the MDSSystem and
 * MDSSettingUtils singletons. All three watchers share the mIsChanged flag with one focus
 * listener, which shows a "saved" toast when a changed field loses focus. A row toggles automatic
 * IMSI retrieval, which locks the IMSI field and stores the choice.
 */
package com.valtanor.gh650.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.TelephonyManagerHelper;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaToast;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSSettingUtils;

import java.io.File;

/**
 * 网络设置界面活动类
 * */

public class GHNetworkSettingActivity extends GotaActivity implements
		View.OnClickListener {

	private Toast mToast = null;
	// 定义prefence对象
	private SharedPreferences mSharedPreferences = null;

	// 定义变量作为prefence中的key
	private static final String IP_KEY = "key_ip";
	private static final String PORT_KEY = "key_port";
	private static final String AUTOGETIMSI_KEY = "key_auto_getimsi";
	private static final String IMSI_KEY = "key_IMSI";
	private static final String NETWORK_KEY = "key_network";

	/**
	 * Set to true whenever a watcher stores the IP or the IMSI; the port watcher leaves it alone.
	 */
	private static final String KEY_NEED_UPDATE_CONTACT = "key_need_update_contact";

	// 定义存放服务器地址和端口的输入框对象
	private EditText mIpEditText = null;
	private EditText mPortEditText = null;
	private EditText mIMSIEditText = null;

	private Switch mAutoGetImsi;

	private MDSSettingUtils setting;
	private RelativeLayout autoacceptimsi;
	private boolean autoaccept;
	private static final String AUTOACCEPT_KEY = "key_auto_accept";

	/**
	 * Raised by any watcher when the new text differs from the stored value, and cleared by the
	 * focus listener once it has shown its toast.
	 */
	private boolean mIsChanged = false;

	private static String TAG = "GHNetworkSettingActivity";

	@Override
	public File getSharedPrefsFile(String name) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.gh_networkset_activity);

		// 获取prefence对象
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// 实例话MDSSettingUtils类
		setting = new MDSSettingUtils();
		InitView();
		this.setTitle(getString(R.string.setting_network_server));
	}

	private void InitView() {
		mIpEditText = (EditText) findViewById(R.id.editIP);
		mPortEditText = (EditText) findViewById(R.id.edit_port);
		autoacceptimsi=(RelativeLayout) findViewById(R.id.acceptImsi);
		mAutoGetImsi=(Switch) findViewById(R.id.on_off_auto_getImsi);
		mAutoGetImsi.setTextOn("");
		mAutoGetImsi.setTextOff("");
		mIMSIEditText = (EditText) findViewById(R.id.edit_IMSI);
		if (mSharedPreferences != null) {
			// A missing key gives null, which setText shows as an empty field. The stored values
			// are filled in before the watchers are attached below, so loading them saves nothing
			// and does not raise mIsChanged.
			mIpEditText.setText(mSharedPreferences.getString(IP_KEY, null));
			mPortEditText.setText(mSharedPreferences.getString(PORT_KEY, null));
			mIMSIEditText.setText(mSharedPreferences.getString(IMSI_KEY, null));
		}
		mIpEditText.addTextChangedListener(ipwatcher);
		mIpEditText.setOnFocusChangeListener(mFocusChangeListener);
		mPortEditText.addTextChangedListener(portwatcher);
		mPortEditText.setOnFocusChangeListener(mFocusChangeListener);
		mIMSIEditText.addTextChangedListener(misiwatcher);
		mIMSIEditText.setOnFocusChangeListener(mFocusChangeListener);
		
		autoacceptimsi.setOnClickListener(this);
		mVPNImsi = TelephonyManagerHelper.getInstance().getVPNIMSI(this);
		Log.d(TAG, "--initview --autoGetImsi:" + "--mVPNImsi:" + mVPNImsi);
		autoaccept = MDSSettingUtils.getInstance().getAutoGetImsi();
		Log.d(TAG, "autoaccept---" + autoaccept);
		// The switch shows on and the field is locked only when the stored flag is set and an IMSI
		// is available; otherwise the field stays editable even if the flag is set.
		if (autoaccept && !TextUtils.isEmpty(mVPNImsi)) {
			mAutoGetImsi.setChecked(true);
			mIMSIEditText.setEnabled(false);
			mIMSIEditText.setTextColor(getResources().getColor(
					R.color.text_color_hui));
			Log.d(TAG, "--initView--vpnimsi is not empty,set can not editable");
		} else {
			mAutoGetImsi.setChecked(false);
			mIMSIEditText.setEnabled(true);
			// Restores the input box background that marks the field as editable.
			mIMSIEditText
					.setBackgroundResource(R.drawable.setting_input_box_selector);
			mIMSIEditText.setTextColor(getResources().getColor(R.color.black));

		}
	}
	
	/**
	 * The IP is checked first, so when both fields are wrong only the IP toast appears; the result
	 * is true only when both checks pass.
	 */
	private boolean checkIPAndPort() {
		String xip = mIpEditText.getText().toString();
		String xport = mPortEditText.getText().toString();
		if(!PubFunction.isMatchIP(xip))
		{
		   showToast(R.string.server_IP_toast);
		   return false;
		}
		else if(!PubFunction.isPortNumber(xport))
		{
		   showToast(R.string.server_port_toast);
		   return false;
		}
		return true;
	}

	@SuppressLint("LongLogTag")
	private void saveNetWork(String netWork) {
		Log.d("MDSGuideActivity saveNetWork", "netWorkValue=" + netWork);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(NETWORK_KEY, netWork);
			editor.commit();
		}
	}

	/**
	 * Stores the three fields as they stand in one commit, without the IP and port checks that the
	 * watchers apply.
	 */
	private void SaveSetting() {
		String xip = mIpEditText.getText().toString();
		String xport = mPortEditText.getText().toString();
		String ximsi = mIMSIEditText.getText().toString();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (sharedPreferences != null) {
			// 获取Editor对象
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(IP_KEY, xip);
			editor.putString(PORT_KEY, xport);
			editor.putString(IMSI_KEY, ximsi);
			editor.commit();
		}
	}
	
	/**
	 * 显示Toast
	 * @param message
	 */
	private void showToast(int message)
	{
		// Shows the message for the long duration through GotaToast.
		GotaToast.make().show(message, Toast.LENGTH_LONG);
	}

	/**
	 * 当前ip输入框改变监听器
	 */
	private TextWatcher ipwatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if(!PubFunction.isMatchIP(s.toString()))
			{
			   showToast(R.string.server_IP_toast);
			}
			else if (mSharedPreferences != null) {
				// A missing key compares as "", so any non-empty first entry counts as a change.
				if(!mSharedPreferences.getString(IP_KEY, "").equals(s.toString())) {
					mIsChanged = true;
				}
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// The IP and the contact-update flag go into one commit.
				editor.putString(IP_KEY, s.toString()).putBoolean(
						KEY_NEED_UPDATE_CONTACT, true);
				editor.commit();
				
				// The new address is handed to the runtime objects and then saved by the settings
				// helper.
				MDSSystem.getInstance().setServerIP(s.toString());
				MDSSettingUtils.getInstance().setServerIP(s.toString());
				MDSSettingUtils.getInstance().saveServerAddressOnly();
			}

		}

	};

	/**
	 * 当前port输入框改变监听器
	 */
	private TextWatcher portwatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			if(!PubFunction.isPortNumber(s.toString()))
			{
			   showToast(R.string.server_port_toast);
			}
			else if (mSharedPreferences != null) {
				if(!mSharedPreferences.getString(PORT_KEY, "").equals(s.toString())) {
					mIsChanged = true;
				}
				// 获取Editor对象
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(PORT_KEY, s.toString());
				editor.commit();
				MDSSettingUtils.getInstance().saveServerAddressOnly();
			}

		}
	};
	
	/**
	 * 当前IMSI输入框改变监听器
	 */
	private TextWatcher misiwatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (mSharedPreferences != null) {
				if(!mSharedPreferences.getString(IMSI_KEY, "").equals(s.toString())) {
					mIsChanged = true;
				}
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(IMSI_KEY, s.toString()).putBoolean(
						KEY_NEED_UPDATE_CONTACT, true);
				editor.commit();
			
				MDSSystem.getInstance().setIMSI(s.toString());
				MDSSettingUtils.getInstance().saveServerAddress();
			}

		}

	};
	
	/**
	 * 输入框失去焦点后，若内容有改动则toast提示保存
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Fires only when a field loses focus after a change; because the flag is shared, a
			// change made in any of the three fields counts.
			if(!hasFocus && mIsChanged)
			{
				showToast(R.string.mds_save_setting);
				mIsChanged = false;
			}
		}

	};
	/**
	 * Empty from construction until InitView overwrites it with the value from
	 * TelephonyManagerHelper.
	 */
	private String mVPNImsi = "";


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the row flips the flag. Turning it on greys and locks the IMSI field and
		// explains the mode in a toast; turning it off unlocks the field. In both cases saveImis
		// then commits the flag.
		case R.id.acceptImsi:
			autoaccept = !autoaccept;
			if (autoaccept) {
				mAutoGetImsi.setChecked(true);
				mIMSIEditText.setEnabled(false);
				mIMSIEditText.setTextColor(getResources().getColor(R.color.text_color_hui));
				PubFunction.showToast(this, R.string.setting_auto_getImsi_summary);
			}
			else {
				mAutoGetImsi.setChecked(false);
				mIMSIEditText.setEnabled(true);
				mIMSIEditText.setBackgroundResource(R.drawable.setting_input_box_selector);
				mIMSIEditText.setTextColor(getResources().getColor(R.color.black));
			}
			saveImis();
			setting.getAutoGetImsi();

			break;
		default:
			break;
		}
	}
	
	private void saveImis() {
		// Stored under the auto-get-IMSI key with a synchronous commit.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(AUTOGETIMSI_KEY, autoaccept);
		editor.commit();
	}
}
