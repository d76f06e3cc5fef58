/*
 * Edits local video settings stored in the default shared preferences: capture resolution, camera,
 * auto-accept and a frame-rate text field. Each change is also passed to MDSSettingUtils. onCreate
 * seeds defaults on the first launch, loads the stored values into index fields, builds the views
 * and then the resolution dialog, in that order because the dialog needs the string array and
 * index set by the earlier steps. Resolution and camera are picked from single-choice dialogs, and
 * the chosen index is stored as a string. The frame rate is committed on every keystroke and
 * pushed to MDSSettingUtils when the field loses focus after a change. A receiver registered in
 * InitView and unregistered in onDestroy lets broadcasts replace or announce the frame rate.
 */
package com.valtanor.gh650.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaToast;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class GHLocalSettingActivity extends GotaActivity implements
		View.OnClickListener {

	private static String TAG = "GHLocalSettingActivity";

	/**
	 * Auto-accept state, toggled by the acceptvideo row and saved under AUTOACCEPT_KEY.
	 */
	private boolean accept;

	/**
	 * 采集头变量
	 */
	private TextView tvsolutionchoose;
	private Dialog dlSolutionType;
	/**
	 * Index into strSolutionType, always 0 or 1 after getdefaultvalue; sSolutionType holds the
	 * stored string form.
	 */
	private int iSolutionType;
	private String sSolutionType;

	/**
	 * 前后摄像头
	 */
	private Dialog dlCameraType;
	private TextView tvcamerachoose;
	/**
	 * Index into strCameraType, set only when the stored string is "0" or "1"; for any other
	 * stored value it keeps the int default of 0.
	 */
	private int iCameraType;
	private String sCameraType;

	private String[] strSolutionType;
	private String[] strCameraType;
	private RelativeLayout acceptvideo;

	// constants
	public static final String RESOLUTION_KEY = "key_resolution";
	public static final String CAMERA_KEY = "key_camera";
	private static final String AUTOACCEPT_KEY = "key_auto_accept";
	public static final String FRAME_KEY = "key_framerate";
	public static final String DEFAULT_RESOLUTION = "1";
	public static final String DEFAULT_CAMERA = "1";
	/**
	 * The flag is read with true as the fallback, so a first launch seeds defaults.
	 */
	private static String KEY_FIRSTIN = "firstIn_key";

	private EditText mFrameRateNumber;

	private Switch mAutoAcceptSwitch;

	private RelativeLayout mCameraItem;
	private LinearLayout mFrameRateItem;

	private SharedPreferences mSharedPreferences = null;

	/**
	 * Set when typed text differs from the stored frame rate; the focus listener uses it to push
	 * the value once and then clears it.
	 */
	private boolean mIsChanged = false;
	private MDSSettingUtils setting;
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.gh_localsetting_activity);

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		setting = new MDSSettingUtils();
		// Once the defaults are written the flag is cleared, so later launches keep the user's
		// values.
		isFirstIn = mSharedPreferences.getBoolean(KEY_FIRSTIN, true);
		if (isFirstIn) {
			setDefaultValue();
			if (mSharedPreferences != null) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(KEY_FIRSTIN, false);
				editor.commit();
			}

		}
		getdefaultvalue();
		InitView();
		setTitle(getString(R.string.setting_local));

		CreateDialog();
	}

	/**
	 * 如果第一次进入此设置 设为默认值，并保存sharedpreference
	 * 
	 */
	private void setDefaultValue() {
		// Only resolution and frame rate are seeded; camera and auto-accept fall back to their
		// defaults when they are read.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(RESOLUTION_KEY, DEFAULT_RESOLUTION);
		editor.putString(FRAME_KEY, "300");
		editor.commit();
	}

	/**
	 * 获取相关的数值
	 */
	private void getdefaultvalue() {
		// GH650相关参数的默认值
		sSolutionType = mSharedPreferences
				.getString(RESOLUTION_KEY, DEFAULT_RESOLUTION);
		Log.d(TAG, "sSolutionType---" + sSolutionType);
		// Maps the stored string to an index: "1" gives 1 and "0" gives 0, and anything else is
		// rewritten to the default and reloaded. For example, a stored "2" becomes index 1 and "1"
		// on disk.
		if (sSolutionType.equals("1")) {
			iSolutionType = 1;

		} else if (sSolutionType.equals("0")) {
			iSolutionType = 0;
		} else {
			iSolutionType = 1;
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(RESOLUTION_KEY, DEFAULT_RESOLUTION);
			editor.commit();
			sSolutionType = mSharedPreferences.getString(RESOLUTION_KEY,
					DEFAULT_RESOLUTION);
			Log.d(TAG, "setdefault then get sSolutionType=" + sSolutionType);

		}

		sCameraType = mSharedPreferences.getString(CAMERA_KEY, DEFAULT_CAMERA);

		if (sCameraType.equals("0")) {
			iCameraType = 0;
		} else if (sCameraType.equals("1")) {
			iCameraType = 1;
		}
	}

	/**
	 * 初始化界面
	 */
	private void InitView() {
		tvsolutionchoose = (TextView) findViewById(R.id.tvsolutionchoose);
		tvcamerachoose = (TextView) findViewById(R.id.tvcamerachoose);
		acceptvideo = (RelativeLayout) findViewById(R.id.acceptvideo);
		mAutoAcceptSwitch = (Switch) findViewById(R.id.on_off_auto_accept);
		mCameraItem = (RelativeLayout) findViewById(R.id.rlcamera);
		mFrameRateItem = (LinearLayout) findViewById(R.id.frame_rate);
		mFrameRateNumber = (EditText) findViewById(R.id.edit_framerate);
		if (mSharedPreferences != null) {
			Log.d(TAG,
					"FRAME_KEY=="
							+ mSharedPreferences.getString(FRAME_KEY,
									"300"));
			// The text is set before the TextWatcher is attached, so loading the stored value is
			// not treated as an edit.
			mFrameRateNumber
					.setText(mSharedPreferences.getString(FRAME_KEY,
							"300"));
		}
		// Empty on/off labels leave only the switch graphic.
		mAutoAcceptSwitch.setTextOn("");
		mAutoAcceptSwitch.setTextOff("");
		tvsolutionchoose.setOnClickListener(this);
		tvcamerachoose.setOnClickListener(this);
		acceptvideo.setOnClickListener(this);
		mFrameRateNumber.addTextChangedListener(frameRate);
		mFrameRateNumber.setOnFocusChangeListener(mFocusChangeListener);

		strSolutionType = getResources().getStringArray(R.array.solution_value);
		strCameraType = getResources().getStringArray(R.array.camera_strvalue);

		// Both indexes come from getdefaultvalue, so they stay in range as long as each array has
		// entries at 0 and 1.
		tvsolutionchoose.setText(strSolutionType[iSolutionType]);
		tvcamerachoose.setText(strCameraType[iCameraType]);

		accept = mSharedPreferences.getBoolean(AUTOACCEPT_KEY, false);

		if (accept) {
			mAutoAcceptSwitch.setChecked(true);
		} else {
			mAutoAcceptSwitch.setChecked(false);
		}

		// register receiver for frame rate broadcasts
		IntentFilter iIntentFilter = new IntentFilter();
		iIntentFilter.addAction("com.ztegota.action.save.before.frame.rate");
		iIntentFilter.addAction("com.ztegota.action.show.frame.rate");
		// From API 33 a runtime-registered receiver must declare whether it is exported; this one
		// does not accept broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(reloadframerate, iIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reloadframerate, iIntentFilter);
		}
	}

	/**
	 * Forces camera index 1, stores it in preferences and MDSSettingUtils, and shows the message
	 * that the front camera does not fit 720p video size.
	 */
	private void reSetCameraToBack() {
		iCameraType = 1;
		tvcamerachoose.setText(strCameraType[iCameraType]);
		savecamera();
		setting.saveVideoCamera();
		MDSVideoCallUtils
				.showMessage(R.string.front_camera_not_fit_720p_video_size);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.acceptvideo:
			// Flipping the field and mirroring it on the switch keeps them in step; the switch
			// itself is never read.
			accept = !accept;

			if (accept) {
				mAutoAcceptSwitch.setChecked(true);
			} else {
				mAutoAcceptSwitch.setChecked(false);
			}
			savedaccept();
			setting.saveAutoAccept();

			break;

		case R.id.tvsolutionchoose:
			// The resolution dialog is built once in onCreate and reused for every click.
			dlSolutionType.show();

			break;

		case R.id.tvcamerachoose:

			// The camera dialog is rebuilt on every click, so its preselected item follows the
			// current iCameraType.
			createCameraDialog();
			dlCameraType.show();
			break;

		default:

			break;
		}

	}

	private void CreateDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(R.string.setting_acquisition_resolution);
		mBuilder.setSingleChoiceItems(strSolutionType, iSolutionType,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {
						iSolutionType = i;
						tvsolutionchoose.setText(strSolutionType[i]);
						// Choosing any resolution also reveals the frame-rate and camera rows.
						mFrameRateItem.setVisibility(View.VISIBLE);
						mCameraItem.setVisibility(View.VISIBLE);
						// The index is stored as a string, for example choice 0 stores "0", which
						// getdefaultvalue maps back to index 0.
						savedSolution();
						setting.saveVideotypeSize(iSolutionType);
						dialog.dismiss();

					}
				});
		dlSolutionType = mBuilder.create();

	}

	private void createCameraDialog() {
		AlertDialog.Builder builderm = new AlertDialog.Builder(this);
		builderm.setTitle(R.string.setting_acquisition_camera);
		builderm.setSingleChoiceItems(strCameraType, iCameraType,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {

						iCameraType = i;
						tvcamerachoose.setText(strCameraType[i]);
						savecamera();
						// 设置前后摄像头
						setting.saveVideoCamera();
						dialog.dismiss();

					}
				});
		dlCameraType = builderm.create();

	}

	private void savedSolution() {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(RESOLUTION_KEY, Integer.toString(iSolutionType));
		editor.commit();
	}

	private void savecamera() {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(CAMERA_KEY, Integer.toString(iCameraType));
		editor.commit();
	}

	private void savedaccept() {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(AUTOACCEPT_KEY, accept);
		editor.commit();
	}

	private void showToast(int resId) {
		GotaToast.make().show(resId, 1);
	}

	private TextWatcher frameRate = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Every keystroke is committed. mIsChanged records that the new text differs from the
			// stored value, with "" as the fallback. For example, deleting a digit from a stored
			// "300" sets the flag and stores "30".
			if (mSharedPreferences != null) {
				if (!mSharedPreferences.getString(FRAME_KEY, "").equals(
						arg0.toString()))
					mIsChanged = true;
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(FRAME_KEY, arg0.toString());
				editor.commit();
			}
		}

	};

	/**
	 * 失去焦点时保存已经输入的帧率值
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// MDSSettingUtils is updated once per editing session: only on focus loss after a real
			// change, with the flag cleared before the push.
			if (!hasFocus && mIsChanged) {
				showToast(R.string.mds_save_setting);
				mIsChanged = false;
				MDSSettingUtils.getInstance().saveGH650BitrateFromUI();
			}
		}
	};

	private BroadcastReceiver reloadframerate = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			Log.d(TAG, " onReceive action = " + action);
			// setText also fires the TextWatcher, which commits the same value and may set
			// mIsChanged; the explicit commit then writes it again before the push.
			if (action.equals("com.ztegota.action.save.before.frame.rate")) {
				String frameRate = arg1.getStringExtra(FRAME_KEY);
				mFrameRateNumber.setText(frameRate);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(FRAME_KEY, frameRate);
				editor.commit();
				MDSSettingUtils.getInstance().saveGH650BitrateFromUI();
			} else if (action.equals("com.ztegota.action.show.frame.rate")) {
				String frameRate = arg1.getStringExtra(FRAME_KEY);
				mFrameRateNumber.setText(frameRate);
				showToast(R.string.mds_save_setting);
				MDSSettingUtils.getInstance().saveGH650BitrateFromUI();
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in InitView and runs after super.onDestroy.
		unregisterReceiver(reloadframerate);
	}

}
