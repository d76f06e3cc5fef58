/*
 * First-run setup screen that gathers two server IP and port pairs, an IMSI, a dispatch id, a
 * network bandwidth choice and an auto-accept flag, and stores them in the default
 * SharedPreferences. onCreate builds the views before the bandwidth dialog, because the dialog
 * reads the choice array and current index filled in there. The bandwidth choice is saved as soon
 * as it is picked. The other fields are saved only when the enter button is clicked and
 * checkIPAndPort accepts both address pairs; after that the system is started if needed and the
 * main activity replaces this one.
 */
package com.valtanor.gh650.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaToast;
import com.valtanor.gh650.common.TelephonyManagerHelper;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;

public class MDS650GuideActivity extends GotaActivity implements
		View.OnClickListener {

	private static final String TAG = "MDS650GuideActivity";
	private static String KEY_FIRSTIN = "key_firstIn";
	private static String KEY_NEED_UPDATE_CONTACT = "key_need_update_contact";
	/**
	 * Keys under which SaveSetting and saveNetWork write to the default SharedPreferences. The
	 * address, port, IMSI, dispatch and network values are stored as Strings; the auto-accept,
	 * first-in and contact-update entries are booleans.
	 */
	private static final String IP_KEY = "key_ip";
	private static final String PORT_KEY = "key_port";
	private static final String NETWORK_KEY = "key_network";
	private static final String MM_IP_KEY = "key_mm_ip";
	private static final String MM_PORT_KEY = "key_mm_port";
	private static final String IMSI_KEY = "key_IMSI";
	private static final String AUTOACCEPT_KEY = "key_auto_accept";
	private static final String DISPATCH_KEY = "key_dispatch_id";

	private EditText mIpEditText;
	private EditText mPortEditText;
	private EditText mIMSIEditText;
	private EditText mMmIpEditText;
	private EditText mMmPortEditText;
	private EditText mMmDispatchEditText;
	private Toast mToast = null;
	private RelativeLayout mGoToHomeButton;
	private RelativeLayout mNetWorkLayout;
	private TextView mNetWorkSelectText;
	private Switch mAutoAcceptSwitch;
	private boolean mAutoAccept;
	private String[] mNetWorkArray;
	/**
	 * Starts at 0, which is the item shown as checked when the dialog is built. After a pick it
	 * holds the picked index plus 2.
	 */
	private int mNetWork;
	private Dialog mDialogNetWork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.first_open_guide_gh650);
		Log.d(TAG, "--onCreate");
		InitTitleView();
		InitView();
		// Must run after InitView, since the dialog's items come from mNetWorkArray; if it ran
		// first, the items would be null.
		createDialog();
	}

	private void adjustActivityFlags() {

	}

	private void createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.setting_acquisition_network_bandwidth);

		builder.setSingleChoiceItems(mNetWorkArray, mNetWork,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// The saved value is offset from the list position: picking index 0 stores
						// "2", and picking index 1 stores "3".
						mNetWork = whichButton + 2;
						mNetWorkSelectText
								.setText(mNetWorkArray[whichButton]);
                        // Written at once, apart from the enter button. If the dialog is never
                        // used, this screen writes no network value, even though the text shows
                        // the first item.
                        saveNetWork(String.valueOf(mNetWork));
						dialog.dismiss();
					}

				});

		mDialogNetWork = builder.create();
	}

	private void InitTitleView() {
		setTitle(R.string.dms_guide);
	}

	private void InitView() {
		mIpEditText = (EditText) this.findViewById(R.id.editIP);

		mPortEditText = (EditText) this.findViewById(R.id.edit_port);

		mIMSIEditText = (EditText) this.findViewById(R.id.edit_IMSI);
		// Only a prefill; SaveSetting stores whatever text the field holds when the user
		// continues.
		String imsi = TelephonyManagerHelper.getInstance().getGotaIMSI(
				MDS650GuideActivity.this);
		Log.d(TAG, "--initview--imsi:" + imsi);
		mIMSIEditText.setText(imsi);

		mMmIpEditText = (EditText) this.findViewById(R.id.editMMIP);

		mMmPortEditText = (EditText) this.findViewById(R.id.editMMPort);

		mMmDispatchEditText = (EditText) this.findViewById(R.id.edit_dispatch);

		mAutoAcceptSwitch = (Switch) this.findViewById(R.id.on_off_auto_accept);
		// Empty on and off labels, so the switch shows no text.
		mAutoAcceptSwitch.setTextOn("");
		mAutoAcceptSwitch.setTextOff("");
		
		mGoToHomeButton = (RelativeLayout) this.findViewById(R.id.rlEnterMain);

		mNetWorkSelectText = (TextView) this.findViewById(R.id.network_select);

		mNetWorkArray = getResources().getStringArray(
				R.array.network_bandwidth_key);
		mNetWorkSelectText.setText(mNetWorkArray[0]);

		mNetWorkLayout = (RelativeLayout) this.findViewById(R.id.layout_network);
		mNetWorkLayout.setOnClickListener(this);
		// default auto accept is on.
		mAutoAccept = true;
		mGoToHomeButton.setOnClickListener(this);
		mGoToHomeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TextView enteText = (TextView) findViewById(R.id.tvEnterMain);
				if (hasFocus) {
					// Opaque white while the enter button has focus; otherwise the colour resource
					// is restored.
					enteText.setTextColor(0xffffffff);
				} else {
					enteText.setTextColor(getResources()
							.getColor(R.color.gh_contacts_input_text_color));
				}
			}
		});
		mAutoAcceptSwitch.setEnabled(true);
		// Set before the listener is attached, so this initial state triggers no callback; from
		// then on the listener keeps mAutoAccept equal to the switch.
		mAutoAcceptSwitch.setChecked(mAutoAccept);
		mAutoAcceptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mAutoAccept = true;
				} else {
					mAutoAccept = false;
				}

			}
		});
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onClick(View v) {
		Log.d("MDS650GuideActivity onClick", "id");
		int id = v.getId();
		switch (id) {
		case R.id.on_off_auto_accept:

			break;
		case R.id.rlEnterMain:
			Log.d("MDS650GuideActivity onClick", "id == R.id.rlEnterMain");
			// Nothing is saved and the screen stays open unless all four address fields pass; the
			// failing check shows its own toast.
			if (checkIPAndPort()) {
				Log.d("MDS650GuideActivity onClick", "checkIPAndPort");
				SaveSetting();
				goHome();
			}
			break;
		case R.id.layout_network:
			mDialogNetWork.show();
			break;
		default:
			break;
		}

	}

	private boolean checkIPAndPort() {
		boolean checkSucc = false;
		String ip = mIpEditText.getText().toString();
		String port = mPortEditText.getText().toString();
		String mmIp = mMmIpEditText.getText().toString();
		String mmPort = mMmPortEditText.getText().toString();
		// The else-if chain stops at the first failure, so at most one toast appears. Both IP
		// checks share one message and both port checks share another. IMSI and dispatch are not
		// checked.
		if (!PubFunction.isMatchIP(ip)) {
			showToast(R.string.server_IP_toast);
		} else if (!PubFunction.isPortNumber(port)) {
			showToast(R.string.server_port_toast);
		} else if (!PubFunction.isMatchIP(mmIp)) {
			showToast(R.string.server_IP_toast);
		} else if (!PubFunction.isPortNumber(mmPort)) {
			showToast(R.string.server_port_toast);
		} else {
			checkSucc = true;
		}
		return checkSucc;
	}

	@SuppressLint("LongLogTag")
	private void saveNetWork(String NetWork) {
		Log.d("MDS650GuideActivity saveNetWork", "netWorkValue=" + NetWork);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(NETWORK_KEY,NetWork);
			// commit writes synchronously on the UI thread before returning.
			editor.commit();
		}
	}

	private void SaveSetting() {

		String ip = mIpEditText.getText().toString();
		String port = mPortEditText.getText().toString();
		String imsi = mIMSIEditText.getText().toString();
		String mmIp = mMmIpEditText.getText().toString();
		String mmPort = mMmPortEditText.getText().toString();
		String dis = mMmDispatchEditText.getText().toString();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(IP_KEY, ip);
			editor.putString(PORT_KEY, port);
			editor.putString(IMSI_KEY, imsi);
			editor.putString(MM_IP_KEY, mmIp);
			editor.putString(MM_PORT_KEY, mmPort);
			editor.putString(DISPATCH_KEY, dis);
			// Each save marks contacts as needing an update and turns the first-in flag off.
			editor.putBoolean(KEY_NEED_UPDATE_CONTACT, true);
			Log.d(TAG, "mAutoAccept=" + mAutoAccept);
			editor.putBoolean(AUTOACCEPT_KEY, mAutoAccept);
			editor.putBoolean(KEY_FIRSTIN, false);
			editor.commit();
		}

	}

	private void goHome() {
		Log.d(TAG, "goHome");
		// Starts the system only when no MDSSystem instance exists yet, so returning through this
		// screen does not start it twice.
		if (MDSSystem.getInstance() == null) {
			MDSApplication.getInstance().startSystem();
		}
		Intent intent = new Intent(this, GMMDSMainActivity.class);
		startActivity(intent);
		// finish() removes the guide from the back stack, so pressing back in the main activity
		// does not come back here.
		finish();
	}

	private void showToast(int res) {
		GotaToast.make().show(res, Toast.LENGTH_LONG);
	}

}
