/*
 * The main screen shows one of three fragments (contacts, dispatcher, more) under a tab header.
 * The static mCurrTabIndex selects the shown fragment and is kept in the saved-instance bundle
 * across recreation. onCreate rebuilds the fragment list and attaches the fragment at the current
 * index, and the tab listener swaps fragments when the index changes. Digit keys on tab 1 open
 * DialpadActivity with the pressed digit. Opening the menu shows the current fragment's own option
 * menu, which onPause dismisses. An update manager is bound to this activity in onCreate, and
 * onResume shows its dialog when the static flag is set.
 */
package com.valtanor.gh650.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaFragment;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.gh650.common.TabHeader;
import com.valtanor.system.update.UpdateManagerApp;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.util.ArrayList;

public class GMMDSMainActivity extends Activity {

	private final String TAG = GMMDSMainActivity.class.getSimpleName();

	private TabHeader gmMdsMainTab;
	/**
	 * Static, so the index is shared by all instances within the process; 1 is the dispatcher tab,
	 * because tabs and fragments are added in the order contacts, dispatcher, more.
	 */
	private static int mCurrTabIndex = 1;
	private GotaOptionMenu mGotaMenu = null;
	private ArrayList<GotaFragment> mFragmentList = new ArrayList<GotaFragment>();
	private final String[] mFragmentTag = {
			"GHContactFlagment",
			"MdsDispatcherFlagment",
			"MoreFlagment"
	};
	private boolean mInit = false;

	private UpdateManagerApp mUpdateManagerApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_mds_main_activity);
		if (savedInstanceState != null) {
			// A recreated screen restores the tab that onSaveInstanceState stored, instead of
			// falling back to the dispatcher tab.
			mCurrTabIndex = savedInstanceState.getInt("currentIndex");
			mInit = false;
			log("onCreate(): mCurrTabIndex = " + mCurrTabIndex);
		} else {
			mCurrTabIndex = 1;
			mInit = true;
		}
		// installFragment runs first and attaches the fragment for mCurrTabIndex. If
		// setSelectIndex in initView reports that same index, the listener sees no change and does
		// not replace it again.
		installFragment();
		initView();
		if (mUpdateManagerApp == null) {
			mUpdateManagerApp = UpdateManagerApp.getInstance();
		}
		if (mUpdateManagerApp != null) {
			mUpdateManagerApp.initDiaContext(this);
		}
	}

	private void initView() {
		gmMdsMainTab = (TabHeader) findViewById(R.id.gmMdsMainTab);
		gmMdsMainTab.setTextColor(getResources().getColorStateList(R.color.contacts_title_text_color_selector));
		gmMdsMainTab.setTextSize(12);
		gmMdsMainTab.addTabSpec(R.string.dms_Contact_title, 0, R.drawable.tab_indicator_holo_gh650);
		gmMdsMainTab.addTabSpec(R.string.dms_contact_dispatcher, 0, R.drawable.tab_indicator_holo_gh650);
		gmMdsMainTab.addTabSpec(R.string.more_text, 0, R.drawable.tab_indicator_holo_gh650);
		gmMdsMainTab.setTabSpecBackground(R.drawable.bg_tab);
		gmMdsMainTab.setOnTabSelectListener(mOnTabSelectListener);
		gmMdsMainTab.setSelectIndex(mCurrTabIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isUsed = true;
		// Digits only open the dialpad on tab 1. On other tabs isUsed stays true, so the digit is
		// consumed without effect. For example, KEYCODE_5 on tab 1 starts the dialpad with "5".
		switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(0);
				}
				break;
			case KeyEvent.KEYCODE_1:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(1);
				}
				break;
			case KeyEvent.KEYCODE_2:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(2);
				}
				break;
			case KeyEvent.KEYCODE_3:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(3);
				}
				break;
			case KeyEvent.KEYCODE_4:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(4);
				}
				break;
			case KeyEvent.KEYCODE_5:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(5);
				}
				break;
			case KeyEvent.KEYCODE_6:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(6);
				}
				break;
			case KeyEvent.KEYCODE_7:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(7);
				}
				break;
			case KeyEvent.KEYCODE_8:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(8);
				}
				break;
			case KeyEvent.KEYCODE_9:
				if (mCurrTabIndex == 1) {
					isUsed = startdilpad(9);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Left and right move between tabs in the header; every other key goes to the
				// default Activity handling.
				isUsed = gmMdsMainTab.onKeyDown(keyCode, event);
				break;
			default:
				isUsed = super.onKeyDown(keyCode, event);
				break;
		}
		return isUsed;
	}

	private void installFragment() {
		// Clearing first keeps exactly three fresh fragments, even when onCreate runs again. Their
		// order must match the tab order in initView, because the same index selects both.
		mFragmentList.clear();
		mFragmentList.add(new GHContactFlagment());
		mFragmentList.add(new MdsDispatcherFlagment());
		mFragmentList.add(new MoreFlagment());
		log("installFragment():mInit = " + mInit);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.gmMdsMainContent, mFragmentList.get(mCurrTabIndex)).commitAllowingStateLoss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log( "onSaveInstanceState " + mCurrTabIndex);
		// The index is written before super so it is included in the state the framework saves.
		outState.putInt("currentIndex", mCurrTabIndex);

		super.onSaveInstanceState(outState);
	}

	private TabHeader.OnTabSelectListener mOnTabSelectListener = new TabHeader.OnTabSelectListener() {

		@Override
		public void onTabSelectCHanged(int tabindex, View view) {
			log("onTabSelectCHanged(): tabindex = " + tabindex);
			log("onTabSelectCHanged(): mCurrTabIndex = " + mCurrTabIndex);
			// Reselecting the current tab does nothing; tabindex must be 0 to 2 to index the
			// fragment list.
			if (mCurrTabIndex != tabindex) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.gmMdsMainContent, (Fragment) mFragmentList.get(tabindex)).commitAllowingStateLoss();
				mCurrTabIndex = tabindex;
			}
		}
	};

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		log("onMenuOpened");
		// The fragment's menu is kept in mGotaMenu so onPause can dismiss it if it is still
		// showing.
		GotaFragment fragment = mFragmentList.get(mCurrTabIndex);
		mGotaMenu = fragment.getOptionMenu();

		if(mGotaMenu != null) {
			mGotaMenu.showMenu(findViewById(R.id.main));
		} else {
			log("mGotaMenu is null");
		}
		// Returning false stops the system options menu from opening; only the fragment's own menu
		// is shown.
		return false;
	}

	private void log(String string) {
		Log.d(getClass().getName(),string);
	}
	/**
	 * The digit travels as a string extra under "keycodevalue"; this always returns true, so
	 * onKeyDown reports the key as handled.
	 */
	public boolean startdilpad(int value) {
		Intent intent = new Intent();
		intent.setClass(this, DialpadActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("keycodevalue", Integer.toString(value));
		intent.putExtras(bundle);
		startActivity(intent);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {

		if(mGotaMenu != null && mGotaMenu.isMenuShow())
			mGotaMenu.menuDismiss();
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "--onresume");
		super.onResume();
		if (mUpdateManagerApp != null) {
			// The static flag is cleared before the dialog is shown, so the dialog appears on one
			// resume only. The context is rebound first so the dialog attaches to this instance.
			if (UpdateManagerApp.needShowUpdateDialog) {
				Log.d(TAG, "needShowUpdateDialog");
				mUpdateManagerApp.initDiaContext(this);
				UpdateManagerApp.needShowUpdateDialog = false;
				mUpdateManagerApp.showUpdateDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "--ondestory");
		super.onDestroy();
		// The update receiver belongs to the application (MDSApplication registers it), so the
		// screen leaves it registered.
	}

	/**
	 * Stops the application's system and cancels the video call notification before closing the
	 * screen.
	 */
	public void exit() {
		MDSApplication.getInstance().stopSystem();
		MDSVideoCallUtils.cancelRegisterNotification();
		finish();
	}
}
