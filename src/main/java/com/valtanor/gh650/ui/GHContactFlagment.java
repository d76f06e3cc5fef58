/*
 * Shows a contacts screen with three rows that each open MDSContactActivity with a contactType
 * extra of 0, 1 or 2, and a one-item option menu that refreshes the contact list. A refresh runs
 * only when GotaCallManager reports registration: it shows a loading dialog with a spinning icon,
 * registers mHandler with MDSVideoCallEventHandler, requests the list and queues a timeout.
 * mHandler then moves the dialog through its states. A completion message cancels the timeout,
 * unregisters, swaps the spinner for a success icon and text, and dismisses one second later. The
 * timeout unregisters and dismisses without showing success.
 */
package com.valtanor.gh650.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaFragment;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.gh650.common.GotaToast;
import com.valtanor.system.GotaCallManager;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.util.List;

public class GHContactFlagment extends GotaFragment {

	private final static String TAG = "GHContactFlagment";

	private static final int EVENT_CONTACT_PROVIDER_CHANGED = 0;
	private static final int EVENT_CONTACT_UPDATED = 1;
	private static final int EVENT_CONTACT_UPDATE_TIMEOUT = 2;
	private static final int EVENT_SHOW_DIALOG = 3;
	private static final int EVENT_DISMISS_DIALOG = 4;
	private static final int EVENT_CONTACT_UPDATE = 10;
	private static final int EVENT_UPDATE_CONTACT_COMPLETE = 2001;

	private static final long TIMEOUT_SEND_CHANGED_EVENT = 500;
	/**
	 * If no completion message arrives within these 4000 ms, the dialog closes without the success
	 * state.
	 */
	private static final long TIMEOUT_UPDATE = 4000;
	private static final long DIALOG_DISPLAY_TIME = 5 * 1000;
	/**
	 * Also passed as the toast duration when the server is not registered; here it is how long the
	 * success state stays visible.
	 */
	private static final int TIMEOUT_DISMISS_DIALOG = 1000;

	private View mFragmentView;

	private RelativeLayout rluser;
	private RelativeLayout rlgroup;
	private RelativeLayout rldispatcher;
	/**
	 * Values sent as the contactType extra: user 0, group 1, dispatcher 2.
	 */
	private int UserType = 0;
	private int GroupType = 1;
	private int DispatcherType = 2;

	private GotaOptionMenu mContactMenu = null;
	private String[] mMenuData = null;

	private Dialog mSuccessDialog = null;
	private ImageView icon = null;
	private TextView updateText = null;

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, and returning
	 * false lets default message handling run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_UPDATE_CONTACT_COMPLETE:
				Log.d("GH650AddressBook",
						"EVENT_UPDATE_CONTACT_COMPLETE called send EVENT_SHOW_DIALOG");
				// Removing the pending timeout first stops it from later unregistering again and
				// dismissing the dialog on its own schedule.
				mHandler.removeMessages(EVENT_CONTACT_UPDATE_TIMEOUT);
				unregisterUpdatedContactComplete();
				mHandler.sendEmptyMessage(EVENT_SHOW_DIALOG);
				break;
			case EVENT_SHOW_DIALOG:
				// This acts only while the dialog is still on screen; if the timeout already
				// dismissed it, mSuccessDialog is null and the success state is skipped.
				if (mSuccessDialog != null && mSuccessDialog.isShowing()) {
					Log.d("GH650AddressBook", "handle EVENT_SHOW_DIALOG");
					icon.clearAnimation();
					icon.setImageResource(R.drawable.icon_loading_success);
					updateText.setText(R.string.status_gupdate_success);
					// Dropping any queued dismiss keeps a single dismissal, 1000 ms after the
					// success state appears.
					mHandler.removeMessages(EVENT_DISMISS_DIALOG);
					mHandler.sendEmptyMessageDelayed(EVENT_DISMISS_DIALOG,
							TIMEOUT_DISMISS_DIALOG);
				}
				break;
			case EVENT_DISMISS_DIALOG:
				if (mSuccessDialog != null) {
					mSuccessDialog.dismiss();
					// Nulling the field makes showUpdateSuccessDialog build a fresh dialog and
					// fresh icon and text views on the next refresh.
					mSuccessDialog = null;
				}
				break;
			case EVENT_CONTACT_UPDATE_TIMEOUT:
				// The timeout does the same unregister as completion but goes straight to
				// dismissal.
				unregisterUpdatedContactComplete();
				mHandler.sendEmptyMessage(EVENT_DISMISS_DIALOG);
				break;
			}
			return false;
		}
	});

	
	private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {
		
		@Override
		public void onItemClick(int id) {
			// The dialog is shown before the request goes out, so the spinner is visible while the
			// list loads.
			if(GotaCallManager.getInstance().isRegistered()){				
				showUpdateSuccessDialog();
				UpdateContact();
			}else{
				GotaToast.make().show(R.string.server_unregister, TIMEOUT_DISMISS_DIALOG);
			}		
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuData = new String[] { getActivity().getResources().getString(R.string.mds_update_contact) };
		// Because the menu has one entry, the listener ignores the clicked id and always runs the
		// same refresh.
		mContactMenu = new GotaOptionMenu(getActivity(), mMenuData, mMenuClickListener);
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.gh_contacts_fragment,
				container, false);
		mFragmentView.requestFocus();
		initView();
		return mFragmentView;
	}

	private void initView() {

		rluser = (RelativeLayout) mFragmentView.findViewById(R.id.rluser);
		rlgroup = (RelativeLayout) mFragmentView.findViewById(R.id.rlgroup);
		rldispatcher = (RelativeLayout) mFragmentView
				.findViewById(R.id.rldispatcher);
		rluser.setOnClickListener(mOnClickListener);
		rlgroup.setOnClickListener(mOnClickListener);
		rldispatcher.setOnClickListener(mOnClickListener);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Each row's view id selects the contactType; clicks on other views do nothing.
			int resId = v.getId();
			switch (resId) {

			case R.id.rluser:
				startConttactActivity(UserType);
				break;

			case R.id.rlgroup:
				startConttactActivity(GroupType);
				break;

			case R.id.rldispatcher:
				startConttactActivity(DispatcherType);
				break;

			default:
				break;

			}
		}

	};

	private void startConttactActivity(int type) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this.getActivity(), MDSContactActivity.class);
		bundle.putInt("contactType", type);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	@Override
	public List<GotaOptionMenu.MenuInfo> getMenuInfo() {
		return null;
	}

	@Override
	public void doPttKeyCall() {
	}

	@Override
	public GotaOptionMenu getOptionMenu() {
		return mContactMenu;
	}

	
	/**
	 * Reuses the existing dialog if there is one, so icon and updateText keep pointing at the
	 * views the handler changes.
	 */
	private void showUpdateSuccessDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated on every call but is used only when a new dialog is built.
		View alertView = inflater.inflate(R.layout.loading_dialog, null);
		if (mSuccessDialog == null) {

			mSuccessDialog = new Dialog(getActivity(), R.style.GotaNotificationDialogStyle);
			mSuccessDialog.setContentView(alertView);

			icon = (ImageView) alertView.findViewById(R.id.loadimg);
			updateText = (TextView) alertView.findViewById(R.id.tipTextView);
		}
		// A second menu click while loading neither reshows the dialog nor restarts the spin.
		if (!mSuccessDialog.isShowing()) {
			mSuccessDialog.show();
			rotateArrow(icon);
		}
	}

	private void rotateArrow(final ImageView imageView) {
		// The pivot is the icon's centre (0.5 of its width and height), giving one full turn over
		// 10 s that holds its last frame.
		RotateAnimation animation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(10000);
		animation.setFillAfter(true);
		imageView.startAnimation(animation);
	}

	private void registerUpdatedContactComplete() {
		MDSVideoCallEventHandler.getInstance()
				.registerUpdatedContactComplete(mHandler);
	}

	private void unregisterUpdatedContactComplete() {

		MDSVideoCallEventHandler.getInstance().unregisterUpdatedContactComplete(
				mHandler);
	}

	
	private void UpdateContact() {
		// mHandler is registered before the list is requested, so it is already listening when a
		// reply can arrive; the 4 s timeout is queued after.
		registerUpdatedContactComplete();
		MDSVideoCallUtils.GetContactsList();

		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(EVENT_CONTACT_UPDATE_TIMEOUT),
				TIMEOUT_UPDATE);
	}

	
}
