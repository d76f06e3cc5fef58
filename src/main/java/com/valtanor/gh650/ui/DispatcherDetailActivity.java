/*
 * Shows a contact's, dispatcher's or group's name, UID and number from the launching intent's
 * extras, with the title chosen by the "type" extra. A custom option menu offers push or pull
 * video. Each choice posts a task to the main looper that starts the privileged LTE call for mUID
 * with call attribute 1 or 2. The mTrafficShow flag lets only the first posted request start a
 * call until onResume clears it.
 */
package com.valtanor.gh650.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class DispatcherDetailActivity extends GotaActivity{
	
	public static final String ACTION_LTE_CALL_PRIVILEGED = "com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED";
	
	private PubFunction.PeopleType mType;
	private String mName = null;
	private String mNumber = null;
	private String mUID = null;
    private String mFID = null;
	private TextView tvdispatchername;
	private TextView tvIdContont;
	private TextView tvNumContont;
	private TextView tvShortNumContont;
	
	/**
	 * Set by the first menu request and cleared in onResume, so rapid repeated menu taps start
	 * only one call.
	 */
	private volatile boolean mTrafficShow = false;
	private Handler mainHandler = null;
	
	private GotaOptionMenu mDispatcherMenu = null;
	private String[] mMenu = null;
	
	 
	
	View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Both items defer the call to mainHandler; the null checks drop a click if the handler does
	 * not exist yet.
	 */
	private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {
		
		@Override
		public void onItemClick(int id) {
			switch (id) {
			case 0:
				if (null != mainHandler) {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The flag is tested and set inside the posted task on the main
							// thread, so two queued tasks cannot both start a call.
							if(false == mTrafficShow) {
								mTrafficShow = true;
								PushOrPullVideoCall(1);
							}
						}
					});
				}
				
				break;
			case 1:
				if (null != mainHandler) {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(false == mTrafficShow) {
								mTrafficShow = true;
								PushOrPullVideoCall(2);
							}
						}
					});
				}
				break;

				
			default:
				break;
			}
		}
	};
	
	@SuppressLint("LongLogTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_dispatcher_detial);
	
		// getExtras() must be non-null; missing string extras leave the matching fields null, and
		// a missing "type" reads as 0.
		Bundle bundle = getIntent().getExtras();
		mName = bundle.getString("name");
		mNumber = bundle.getString("number");
        mFID = bundle.getString("fid");
		mUID = bundle.getString("uid");
		int type = bundle.getInt("type");		
		mType = PubFunction.PeopleType.fromInt(type);
		Log.d("DispatcherDetailActivity", " mType ="+ mType );
		int titleResId;		
		// Any type other than PERSONAL or DISPATCHER, including whatever fromInt returns for an
		// unknown value, gets the group title.
		if(mType == PubFunction.PeopleType.PERSONAL) {
		   titleResId = R.string.dms_Contact_detail ;
		}else if (mType == PubFunction.PeopleType.DISPATCHER) {
		   titleResId = R.string.dms_contact_dispatcher_person_detail ;
		}else{
		   titleResId = R.string.dms_Group_detail ;
		}
		
		setTitle(getString(titleResId));
		
		InitView();

		// The handler is created after InitView has built the menu, which is why the listener
		// checks it for null.
		mainHandler = new Handler(getMainLooper()); 
		
		Log.d("DispatcherDetailActivity", "onCreate");
	}
	@SuppressLint("LongLogTag")
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the foreground allows another call to be started from the menu.
		mTrafficShow = false;
		Log.d("DispatcherDetailActivity", "onResume");
	}

	private void InitView() {
		tvdispatchername = (TextView) findViewById(R.id.tvdispatchername);
		tvIdContont = (TextView)findViewById(R.id.tvIdContont);
		tvNumContont = (TextView)findViewById(R.id.tvNumContont);
		tvShortNumContont = (TextView)findViewById(R.id.tvShortNumContont);

		tvdispatchername.setText(mName);
		tvIdContont.setText(mUID);
		tvNumContont.setText(mNumber);
		
		mMenu = new String[] {
				getResources().getString(R.string.dms_main_button_push_video),
				getResources().getString(R.string.dms_main_button_pull_video)
		};

		mDispatcherMenu = new GotaOptionMenu(this, mMenu, mMenuClickListener);
	
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (null != mDispatcherMenu) {
			// The custom menu is shown anchored at the detailMain view instead of the framework
			// menu.
			mDispatcherMenu.showMenu(findViewById(R.id.detailMain));
		}
		return false;
	}
	
	@SuppressLint("LongLogTag")
	private void PushOrPullVideoCall(int callattr) {
		int callAttr = callattr;
		// The intent has the same layout as the dialpad's: the UID in an "lte:" URI, attribute 1
		// (push) or 2 (pull), the displayed name, and a user type derived from mType.
		Intent intent= new Intent( ACTION_LTE_CALL_PRIVILEGED, Uri.fromParts("lte", mUID, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("lte call attr", callAttr);
		intent.putExtra("lte call name", mName);
		Log.d("DispatcherDetailActivity", "PushOrPullVideoCall mType ="+ mType );
		intent.putExtra("lte use type", MDSVideoCallUtils.PeopleType2UserType(mType));
		startActivity(intent);
	}
}
