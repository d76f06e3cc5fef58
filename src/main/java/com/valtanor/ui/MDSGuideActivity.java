/*
 * A first-run setup screen that collects the main and MM server addresses and ports, the IMSI and
 * several on/off switches, stores them in the default SharedPreferences, and then moves on to the
 * SMS screen. InitView fills the IMSI from TelephonyManagerHelper when one is returned and locks
 * the field. The auto-get switch in onClick unlocks or relocks that field. The network spinner
 * saves its own value on every selection, separately from the other fields. The enter button runs
 * checkIPAndPort, then SaveSetting, then goHome, so only the network value is written unless all
 * four address and port fields pass.
 */
package com.valtanor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Config;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.common.TelephonyManagerHelper;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.common.MDSActivity;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.lang.reflect.Field;

public class MDSGuideActivity extends MDSActivity implements View.OnClickListener{

	private final static String TAG = "MDSGuideActivity";
	private static final String IP_KEY = "key_ip";
	private static final String PORT_KEY = "key_port";
	private static final String DISPATCH_KEY = "key_dispatch_id";
	private static final String NETWORK_KEY = "key_network";
	private static final String IMSI_KEY = "key_IMSI";
	private static final String MM_IP_KEY = "key_mm_ip";
	private static final String MM_PORT_KEY = "key_mm_port";
	private static final String AUTOACCEPT_KEY = "key_auto_accept";
	private static final String AGP_KEY = "key_agp";

	/**
	 * Written as false by SaveSetting, which records that the guide has been completed.
	 */
	private static String KEY_FIRSTIN = "key_firstIn";      //第一次打开此界面

	/**
	 * Mirrors the auto-get IMSI switch. It starts on, each click on its image view flips it, and
	 * SaveSetting stores it under key_auto_getimsi.
	 */
	private boolean mAutoGetImsi = true;
	/**
	 * Set to false only when a VPN IMSI was found in InitView, so false means there is an IMSI to
	 * restore. Nothing changes it afterwards.
	 */
	private boolean mCanImsiEditable = true;                  //imsi是否可编辑

	private EditText		mIpEditText;
	private EditText		mPortEditText;
	private EditText		mIMSIEditText;
	private LinearLayout	mMMLayout;
	private EditText		mMMIpEditText;
	private EditText		mMMPortEditText;
	private Button			mGoToHomeButton;
	private ImageView		mAutoAcceptImageView;
	private ImageView		mAutoGetImsiImageView;
	private ImageView		ivAGPSetting;
	private Spinner			mNetWorkSelect;

	/**
	 * Both switches start as set in InitView (auto accept on, AGP off) and are flipped in onClick.
	 * Only SaveSetting persists them.
	 */
	private boolean			mAutoAccept;
	private boolean			mAGP;

	private SharedPreferences		mSharedPreferences;

	private Toast			mToast = null;

	/**
	 * Read once in InitView and empty when none is available. It is reused to refill the field
	 * when auto-get is switched back on.
	 */
	private String VPNIMSI = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.first_open_guide);
		Log.d(TAG,"--onCreate");
		InitTitleView();
		InitView();
	}

	private void InitTitleView(){
		setTitle(R.string.dms_guide);
	}

	private void InitView(){
		VPNIMSI = TelephonyManagerHelper.getInstance().getVPNIMSI(this);
		Log.d(TAG,"--VPNIMSI:"+VPNIMSI);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mIpEditText = (EditText)findViewById(R.id.editIP);
		mPortEditText = (EditText)findViewById(R.id.edit_port);

		mMMLayout = (LinearLayout)findViewById(R.id.layout_mm_settings);
		mMMIpEditText = (EditText) findViewById(R.id.mm_editIP);
		mMMPortEditText = (EditText)findViewById(R.id.mm_edit_port);
		
		mIMSIEditText = (EditText)findViewById(R.id.edit_IMSI);

		if(!TextUtils.isEmpty(VPNIMSI)){                        //自动获取imsi
			mIMSIEditText.setText(VPNIMSI);  
			Log.d(TAG,"--vpn imsi is not empty, set imsi cannot editable");
			// Once the field is locked, the user can change the IMSI only by turning auto-get off,
			// which re-enables editing in onClick.
			PubFunction.setEditTextEditable(mIMSIEditText, false); 
			mCanImsiEditable = false;
		}else{                                          //IMSI手动填写
			mIMSIEditText.setText(R.string.server_IMSI_default);
			Log.d(TAG,"--vpn imsi is empty, set default imsi");
		}
		// A click on the locked field only explains why it cannot be edited. When the field is
		// editable, the click does nothing here.
		mIMSIEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG,"--ontouch--imsi edit text--mCanImsiEditable:"+mCanImsiEditable+"--mAutoGetImsi:"+mAutoGetImsi);
				if(!mCanImsiEditable && mAutoGetImsi ){
					Toast.makeText(getApplicationContext(), R.string.please_close_auto_getImsi, Toast.LENGTH_SHORT).show();
				}
			}
		});

		mAutoAcceptImageView = (ImageView)findViewById(R.id.on_off_auto_accept);
		mAutoGetImsiImageView = (ImageView)findViewById(R.id.on_off_auto_getImsi);
		ivAGPSetting = (ImageView)findViewById(R.id.on_off_agp_setting);
		mGoToHomeButton = (Button)findViewById(R.id.enter_main);
		mNetWorkSelect = (Spinner)findViewById(R.id.network_select);

		mAutoAccept = true;
		mAGP = false;

		mGoToHomeButton.setOnClickListener(this);
		mAutoAcceptImageView.setOnClickListener(this);
		ivAGPSetting.setOnClickListener(this);
		mAutoGetImsiImageView.setOnClickListener(this);
		
		if(MDSApplication.isForEchat) {
			mMMLayout.setVisibility(View.GONE);
		}
		// This check runs after the isForEchat one and decides the final visibility: the MM server
		// rows show only when key_message_preference is true.
		if(mSharedPreferences.getBoolean("key_message_preference", false)) {
			mMMLayout.setVisibility(View.VISIBLE);
		}else {
			mMMLayout.setVisibility(View.GONE);
		}
			
		// When the reflected feature flag is set, both the main and MM IP fields are prefilled
		// with the same fixed address.
		if(isGuangZhouAirPort()) {
			mIpEditText.setText("172.19.50.195");
			mMMIpEditText.setText("172.19.50.195");
		}
		
		// Position 2 is selected at start, which maps to a stored network value of 4 through the
		// offset below.
		mNetWorkSelect.setSelection(2);
		
		mNetWorkSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// stored network value is the spinner position offset by 2
				int networkValue = position + 2;
				// For example, position 0 stores "2" and position 1 stores "3". The value is
				// committed as soon as it is picked, so it is saved even if the user never presses
				// enter.
				saveNetWork(String.valueOf(networkValue));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}

	/**
	 * 判断是否是广州机场专网
	 */
	private boolean isGuangZhouAirPort(){
		boolean isGuangZhouAirPort = false;
		try {
			// Reads a public static boolean on android.util.Config by reflection. getField finds
			// only public fields, and getBoolean(null) works because the field is static. If the
			// field is absent, the exception is logged and the method returns false.
			Field field = Config.class.getField("ZTE_FEATURE_GUANGZHOU_AIRPORT");
			field.setAccessible(true);
			isGuangZhouAirPort = field.getBoolean(null);
		} catch (Exception e) {
			Log.e(TAG,"--isGuangZhouAirPort has an exception");
			e.printStackTrace();
		}
		Log.d(TAG,"--isGuangZhouAirPort:"+isGuangZhouAirPort);
		return isGuangZhouAirPort;
	}
	@Override
	public void onClick(View view) {
		// Shared handler for the three switches and the enter button. Each switch click flips its
		// flag and swaps its image between the opened and closed drawables.
		final int id = view.getId();
		if (id == R.id.on_off_auto_accept) {
			mAutoAccept = !mAutoAccept;
			if (mAutoAccept) {
				mAutoAcceptImageView.setBackgroundResource(R.drawable.common_fuction_opened);
			} else {
				mAutoAcceptImageView.setBackgroundResource(R.drawable.common_fuction_closed);
			}
		}else if(id == R.id.on_off_auto_getImsi){
			// Locking and unlocking happen only when a VPN IMSI exists. Otherwise the field stays
			// editable, and only the flag and the image change.
			mAutoGetImsi = !mAutoGetImsi; 
			if(mAutoGetImsi){
				mAutoGetImsiImageView.setBackgroundResource(R.drawable.common_fuction_opened);
				Log.d(TAG,"--open auto get imsi");
				if(!mCanImsiEditable){
					// Turning auto-get back on discards any manual edit and restores the VPN IMSI
					// before relocking the field.
					mIMSIEditText.setText(VPNIMSI);
					PubFunction.setEditTextEditable(mIMSIEditText, false); 
					Log.d(TAG,"--set imsi edittext cannot clickable");
				}
			}else{
				mAutoGetImsiImageView.setBackgroundResource(R.drawable.common_fuction_closed);
				Log.d(TAG,"--close auto get imsi");
				if(!mCanImsiEditable){
					PubFunction.setEditTextEditable(mIMSIEditText, true); 
					Log.d(TAG,"--set imsi edittext clickable");
				}
			}
		}else if (id == R.id.enter_main) {
			// Settings are written and the screen is left only when all four fields pass. On
			// failure a toast reports the first bad field and the user stays here.
			if(checkIPAndPort()) {
				SaveSetting();
				goHome();
			}
		} else if (id == R.id.on_off_agp_setting) {
			mAGP = !mAGP;
			if (mAGP) {
				ivAGPSetting.setBackgroundResource(R.drawable.common_fuction_opened);
			} else {
				ivAGPSetting.setBackgroundResource(R.drawable.common_fuction_closed);
			}
		}
	}

	/**
	 * Checks the main IP, main port, MM IP and MM port in that order and stops at the first
	 * failure, showing the IP or port toast for it. The MM fields are checked even when their
	 * layout is hidden. It returns true only when all four pass.
	 */
	private boolean checkIPAndPort(){
		String ipAddress = mIpEditText.getText().toString();
		String ipPort = mPortEditText.getText().toString();
		String mmipAddress = mMMIpEditText.getText().toString();
		String mmipPort = mMMPortEditText.getText().toString();
		boolean result = false;
		if (!PubFunction.isMatchIP(ipAddress)) {
			showToast(R.string.server_IP_toast);
		} else if (!PubFunction.isPortNumber(ipPort)) {
			showToast(R.string.server_port_toast);
		} else if (!PubFunction.isMatchIP(mmipAddress)) {
			showToast(R.string.server_IP_toast);
		} else if (!PubFunction.isPortNumber(mmipPort)) {
			showToast(R.string.server_port_toast);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Called from the spinner listener on every selection. commit writes synchronously, so the
	 * value is stored before the listener returns.
	 */
	private void saveNetWork(String value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(NETWORK_KEY, value);
			editor.commit();
		}
	}
	
	/**
	 * Stores the form in one commit. The dispatch id is always "dis01", and key_firstIn is set to
	 * false. The network value is not written here because the spinner listener has already saved
	 * it.
	 */
	private void SaveSetting(){
		String ipAddress = mIpEditText.getText().toString();
		String ipPort = mPortEditText.getText().toString();
		String imsi = mIMSIEditText.getText().toString();
		String mmipAddress = mMMIpEditText.getText().toString();
		String mmipPort = mMMPortEditText.getText().toString();

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putString(IP_KEY, ipAddress);
			editor.putString(PORT_KEY, ipPort);
			editor.putString(DISPATCH_KEY, "dis01");
			editor.putString(IMSI_KEY, imsi);
			editor.putString(MM_IP_KEY, mmipAddress);
			editor.putString(MM_PORT_KEY, mmipPort);
			editor.putBoolean(AUTOACCEPT_KEY, mAutoAccept);
			editor.putBoolean(AGP_KEY, mAGP);
			editor.putBoolean("key_auto_getimsi", mAutoGetImsi);
			editor.putBoolean(KEY_FIRSTIN, false);
			editor.commit();
		}
	}

	/**
	 * Starts the system only if MDSSystem has no instance yet. It then opens ActivitySmsBase and
	 * finishes this activity, so Back does not return to the guide.
	 */
	private void goHome(){
		Log.d(TAG,"goHome");
		if (MDSSystem.getInstance() == null) {
			MDSApplication.getInstance().startSystem();
		}
		Intent intent = new Intent(this, ActivitySmsBase.class);	
		startActivity(intent);
		finish();
	}

	/**
	 * Reuses one Toast and only changes its text, instead of creating a new Toast for each
	 * validation failure.
	 */
	private void showToast(int resourceId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resourceId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resourceId);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

}
