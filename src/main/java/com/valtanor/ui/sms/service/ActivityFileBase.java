/*
 * Base activity that installs a shared custom title bar. onCreate requests the custom-title
 * feature, lets the subclass set its content through the abstract setContentView(), then installs
 * the title layout and looks up its buttons and title. The feature request must come before the
 * content is set, and the lookups only work after the title layout is installed.
 */
package com.valtanor.ui.sms.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valtanor.R;
import com.valtanor.ui.common.MDSTextView;

public abstract class ActivityFileBase extends Activity {
	private Button mLeftActionButton;
	private Button mRightActionButton;
	private MDSTextView mActionBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_action_bar);
		initAcitonBarWdiget();
	}

	private void initAcitonBarWdiget() {
		mLeftActionButton = (Button) findViewById(R.id.titlebar_left_button);
		mRightActionButton = (Button) findViewById(R.id.titlebar_right_button);
		mActionBarTitle = (MDSTextView) findViewById(R.id.titlebar_content);
	}

	public MDSTextView getTitleView() {
		return mActionBarTitle;
	}

	/**
	 * Each getter makes its button visible as a side effect, so merely fetching a button shows it.
	 */
	public Button getLeftButton() {
		mLeftActionButton.setVisibility(View.VISIBLE);
		return mLeftActionButton;
	}

	public Button getRightButton() {
		mRightActionButton.setVisibility(View.VISIBLE);
		return mRightActionButton;
	}

	public abstract void setContentView();

}
