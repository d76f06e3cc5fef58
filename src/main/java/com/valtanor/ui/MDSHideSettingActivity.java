/*
 * A hidden screen for video encoding settings. It loads the rate mode, bit rate, maximum bit rate
 * and frame rate from MDSSettingUtils into a spinner and three text fields, and on save validates
 * them before writing them back through the same object. The spinner listener only logs, so the
 * mode is read from the selected position at save time. A successful save opens MDSMainActivity,
 * while any failed check shows one shared message.
 */
package com.valtanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valtanor.R;
import com.valtanor.ui.common.MDSActivity;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class MDSHideSettingActivity extends MDSActivity implements View.OnClickListener{

	private Spinner   mRatemodeSpinner;

	private LinearLayout	mBitrateLayout;

	private EditText		mBitRateEditText;
	private EditText		mMaxBitRateEditText;
	private EditText		mFrameRateEditText;

	private Button			mSaveButton;

	private MDSSettingUtils mSettingUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.hide_setting);
		InitTitleView();
		InitView();
	}

	private void InitTitleView(){
		setTitle(R.string.mds_traffic_hide_setting);
	}

	private void InitView(){
		mSettingUtils = MDSSettingUtils.getInstance();
		boolean dynamic_bit = mSettingUtils.getHideBitrateMode(); 
		String bitRateStr = mSettingUtils.getHideBitRate();
		String maxBitRateStr = mSettingUtils.getHideMaxBitRate();
		String frameRateStr = mSettingUtils.getHideFrameRate();

		mRatemodeSpinner = (Spinner) findViewById(R.id.rate_mode_select);
		// Position 0 means dynamic bit rate and position 1 the other mode. onClick reads the
		// position back with the same mapping.
		if (dynamic_bit) {
			mRatemodeSpinner.setSelection(0);

		} else {
			mRatemodeSpinner.setSelection(1);
		}
		mRatemodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.d("Hiding","position:"+position);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				Log.d("Hiding","onNothingSelected");
			}
		});

		mBitRateEditText = (EditText)findViewById(R.id.bit_rate);
		mMaxBitRateEditText = (EditText)findViewById(R.id.max_bitrate);
		mFrameRateEditText = (EditText)findViewById(R.id.frame_rate);

		mBitrateLayout = (LinearLayout)findViewById(R.id.layout_bit_rate);

		mBitRateEditText.setText(bitRateStr);
		mMaxBitRateEditText.setText(maxBitRateStr);
		mFrameRateEditText.setText(frameRateStr);

		mSaveButton      = (Button)findViewById(R.id.hide_save);
		mSaveButton.setOnClickListener(this);	
	}

	/**
	 * Accepts 255000 to 2048000 inclusive, so 2048000 passes and 2048001 fails. Null or empty
	 * input returns false before any parsing.
	 */
	private boolean checkBitRate(String bit){
		boolean ret = false;
		if (bit == null || bit.isEmpty()){
			return false;
		}
		int intBit = Integer.parseInt(bit);
		if (!( intBit > 2048000 || intBit < 255000)){
			ret = true;
		}

		return ret;
	}

	/**
	 * Same pattern as checkBitRate with bounds 1024000 to 4096000 inclusive. For example, 1024000
	 * passes and 1023999 fails.
	 */
	private boolean checkMaxBitRate(String bit){
		boolean ret = false;
		if (bit == null || bit.isEmpty()){
			return false;
		}
		int intBit = Integer.parseInt(bit);
		if (!( intBit > 4096000|| intBit < 1024000)){
			ret = true;
		}

		return ret;
	}

	/**
	 * Accepts values from 1 up to the limit from getHideFrameRateMAX, inclusive. Zero and negative
	 * values fail.
	 */
	private boolean checkFrameRate(String frame){
		boolean ret = false;
		if (frame == null || frame.isEmpty()){
			return false;
		}
		int intFrame = Integer.parseInt(frame);
		int intMAXFrame = mSettingUtils.getHideFrameRateMAX();
		if (!( intFrame > intMAXFrame || intFrame <= 0)){
			ret = true;
		}

		return ret;
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.hide_save) {
			boolean dynamic_bit = false;
			 if (mRatemodeSpinner.getSelectedItemPosition() == 0 ) {
				dynamic_bit = true;
			} else {
				dynamic_bit = false;

			}

			String bitRateStr = mBitRateEditText.getText().toString();
			String maxBitRateStr = mMaxBitRateEditText.getText().toString();
			String frameRateStr = mFrameRateEditText.getText().toString();

			// The && checks run in the order frame rate, bit rate, max bit rate, so once one fails
			// the later fields are not parsed. Nothing is saved unless all three pass.
			if (checkFrameRate(frameRateStr) && checkBitRate(bitRateStr) && checkMaxBitRate(maxBitRateStr)){
				mSettingUtils.saveHideBitRateAndFrameRate(dynamic_bit, bitRateStr, maxBitRateStr, frameRateStr);

				Intent intent = new Intent();
				intent.setClass(this, MDSMainActivity.class);
				// This activity is not finished, so MDSMainActivity opens on top of it.
				startActivity(intent);
			}else{
				MDSVideoCallUtils.showMessage(R.string.hide_input_null);
			}
		}
	}
}
