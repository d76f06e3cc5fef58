/*
 * Lets the user turn automatic location reporting on or off and pick its reporting interval,
 * keeping both in the default SharedPreferences. onCreate loads the stored values into index
 * fields, binds the views, and then builds a single-choice interval dialog. Tapping the row, or
 * picking an interval, commits the change and then calls setGPSReportInterval on the settings
 * helper. Resolution and camera strings are read into index fields the same way and have matching
 * save helpers.
 */
package com.valtanor.gh650.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.ui.MDSSettingUtils;

/**
 * DMS GPS设置界面活动类
 *
 * */
@SuppressLint("NewApi")
public class GHLocationSettingActivity extends GotaActivity implements
		View.OnClickListener {
	/**
	 * Default preferences of the app, set in onCreate before any method here reads or writes it.
	 */
	private SharedPreferences mSharedPreferences = null;

	public static final String CAMERA_KEY = "key_camera";
	public static final String RESOLUTION_KEY = "key_resolution";
	public static final String DEFAULT_CAMERA = "1";
	public static final String DEFAULT_RESOLUTION = "1";

	private static final String REPORT_INTERVAL_TIME_KEY = "key_report_interval_time";
	private Dialog dlIntervalType;
	private int iIntervalType;
	private String sIntervalType;
	private long lInterval;
	private TextView tvintervalchoose;
	private TextView tvsolutionchoose;
	private TextView tvcamerachoose;
	private String[] strIntervalType;

	private MDSSettingUtils setting;

	private static final String AUTO_REPORT_LOCATION_KEY = "key_auto_report_location";
	private RelativeLayout acceptvideo, acceptreport;
	private Switch mAutoAcceptSwitch, mAutoReportSwitch;

	private Dialog dlSolutionType, dlCameraType;
	private String[] strSolutionType;
	private String[] strCameraType;

	private static final String DEFAULT_INTERVAL = "10";

	private int iSolutionType, iCameraType;
	private String sSolutionType, sCameraType;
	private boolean accept, report;// 总开关状态

	private static final String AUTOACCEPT_KEY = "key_auto_accept";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.gh_locationsetting_activity);

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		setting = new MDSSettingUtils();
		// Must run before InitView, which uses iIntervalType to pick the label; CreateDialog comes
		// last because it needs strIntervalType, which InitView fills.
		getdefaultvalue();
		InitView();
		this.setTitle(getString(R.string.setting_for_gps_Location));
		CreateDialog();

	}

	private void getdefaultvalue() {
		// Maps the stored interval string to its position in the interval arrays and to seconds;
		// for example "300" gives index 3 and 300. A string outside the six listed leaves both at
		// their field default 0, so the first label is shown. The order of these branches must
		// follow report_interval_time_value, because the dialog stores that array's entry at the
		// chosen position and this chain turns it back into the position.
		sIntervalType = mSharedPreferences.getString(REPORT_INTERVAL_TIME_KEY, DEFAULT_INTERVAL);
		if(sIntervalType.equals("10")){
			iIntervalType=0;
			lInterval=10;
		}else if(sIntervalType.equals("30")){
			iIntervalType=1;
			lInterval=30;
		}else if(sIntervalType.equals("60")){
			iIntervalType=2;
			lInterval=60;
		}else if(sIntervalType.equals("300")){
			iIntervalType=3;
			lInterval=300;
		}else if(sIntervalType.equals("900")){
			iIntervalType=4;
			lInterval=900;
		}else if(sIntervalType.equals("1800")){
			iIntervalType=5;
			lInterval=1800;
		}
		// Resolution and camera are kept as decimal strings whose number is also the index, so "2"
		// gives iSolutionType 2; an unknown string leaves the index at 0.
		sSolutionType = mSharedPreferences.getString(RESOLUTION_KEY, DEFAULT_RESOLUTION);
		if(sSolutionType.equals("1")){
			iSolutionType=1;
		}else if(sSolutionType.equals("2")){
			iSolutionType=2;
		}else if(sSolutionType.equals("0")){
			iSolutionType=0;
		}
		sCameraType = mSharedPreferences.getString(CAMERA_KEY, DEFAULT_CAMERA);
		if(sCameraType.equals("0")){
			iCameraType=0;
		}else if(sCameraType.equals("1")){
			iCameraType=1;
		}
	}

	private void InitView() {
		tvintervalchoose = (TextView) findViewById(R.id.tvintervalchoose);
		acceptreport = (RelativeLayout) findViewById(R.id.rllocation);
		mAutoReportSwitch = (Switch) findViewById(R.id.on_off_auto_report);
		// Blank labels keep the switch free of on/off text.
		mAutoReportSwitch.setTextOff("");
		mAutoReportSwitch.setTextOn("");
		
		tvintervalchoose.setOnClickListener(this);
		acceptreport.setOnClickListener(this);

		strIntervalType = getResources().getStringArray(
				R.array.report_interval_time_key);
		// Shows the label of the stored interval; tapping this text opens the dialog.
		tvintervalchoose.setText(strIntervalType[iIntervalType]);
		
		// False when the key was never written, so reporting starts off.
		report = mSharedPreferences.getBoolean(AUTO_REPORT_LOCATION_KEY, false);
		if (report) {
			mAutoReportSwitch.setChecked(true);
		} else {
			mAutoReportSwitch.setChecked(false);
		}
		
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tvintervalchoose:
			dlIntervalType.show();
			break;
		// The row, not the switch, takes the tap: the flag flips, the switch mirrors it, and the
		// flag is committed before setGPSReportInterval runs.
		case R.id.rllocation:
			report = !report;
			if (report) {
				mAutoReportSwitch.setChecked(true);
			}else {
				mAutoReportSwitch.setChecked(false);
			}
			savereport();
			setting.setGPSReportInterval();
			break;
		default:
			break;
		}
	}

	private void CreateDialog() {
		// ××××××××××××××××××××××××××选择定位间隔开始****************************************************************
		AlertDialog.Builder builderin = new AlertDialog.Builder(
				GHLocationSettingActivity.this);
		builderin.setTitle(R.string.setting_for_gps_Location);
		// Preselects the stored interval; the dialog is built once and reused on every later
		// opening.
		builderin.setSingleChoiceItems(strIntervalType, iIntervalType,
				new DialogInterface.OnClickListener() {
					@SuppressLint("LongLogTag")
					public void onClick(DialogInterface dialog, int whichButton) {
						// The chosen interval is saved (its value in seconds) and handed to the
						// location report.
						tvintervalchoose.setText(strIntervalType[whichButton]);
						// Rewrites the unchanged report flag alongside the interval.
						savereport();
						// The label shown comes from report_interval_time_key, but the stored
						// string comes from report_interval_time_value at the same position, so
						// the next getdefaultvalue reopens the dialog on this choice when the
						// string is one it recognises.
						mSharedPreferences.edit().putString(REPORT_INTERVAL_TIME_KEY, getResources().getStringArray(R.array.report_interval_time_value)[whichButton]).commit();
						setting.setGPSReportInterval();
						dialog.dismiss();
					}
				});
		dlIntervalType = builderin.create();
		// ××××××××××××××××××××××××××选择定位间隔结束****************************************************************
	}
	/**
	 * Stores the index as a decimal string, the same form getdefaultvalue parses back.
	 */
	private void savedSolution() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(RESOLUTION_KEY, Integer.toString(iSolutionType));
		editor.commit();
	}

	/**
	 * Same string form as the resolution, under the camera key.
	 */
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
	
	/**
	 * commit writes synchronously, so the flag is stored by the time the caller goes on.
	 */
	private void savereport() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(AUTO_REPORT_LOCATION_KEY, report);
		editor.commit();
	}

	private void saveInterval() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(REPORT_INTERVAL_TIME_KEY, lInterval);
		editor.commit();
	}
}
