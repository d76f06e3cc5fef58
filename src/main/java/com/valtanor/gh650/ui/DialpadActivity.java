/*
 * Shows a dialpad that starts out holding the launching intent's "keycodevalue" extra, plus a
 * custom push/pull video menu. Choosing an item passes call attribute 1 or 2 to
 * VideoCallFormDialPad. That method treats the typed number as a group or personal number, looks
 * it up through MDSVideoCallUtils, and then either shows an error or starts the privileged LTE
 * call activity for the contact's UID.
 */
package com.valtanor.gh650.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class DialpadActivity extends GotaActivity {
	private static final String TAG = "DialpadActivity";
	
	private EditText mDigits;

	public static final String ACTION_LTE_CALL_PRIVILEGED = "com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED";
	
	/**
	 * A number of up to this many characters (after any group '#' is removed) is looked up as a
	 * short number; a longer one as a full number.
	 */
	private final int SHORT_NUMBER_MAX_LENGTH = 6;
	
	private ListView mFilterListView = null;
	private TextView dialpad_nolistview_tip = null;
	
	private GotaOptionMenu mDispatcherMenu = null;
	private String[] mMenuData = null;
	/**
	 * Ids follow the mMenuData order: id 0 (push) becomes call attribute 1, id 1 (pull) becomes 2,
	 * and any other id does nothing.
	 */
	private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {

		@Override
		public void onItemClick(int id) {
			switch (id) {
			case 0:
				VideoCallFormDialPad(1);
				break;
			case 1:
				VideoCallFormDialPad(2);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.diapad_activity);
		setTitle(R.string.dialpad_mds);
		InitView();
	}
	
	private void InitView() {
		mDigits = (EditText) findViewById(R.id.digits);
        final Intent intent = getIntent();
        // getExtras() must be non-null, so the activity has to be started with a bundle; a missing
        // key gives null, which leaves the field empty.
        String num = intent.getExtras().getString("keycodevalue");
        
        mDigits.setText(num);
        mDigits.requestFocus();
        
        mDigits.setCursorVisible(false);
        
		dialpad_nolistview_tip = (TextView) findViewById(R.id.dialpad_nolistview_tip);
		mFilterListView = (ListView) findViewById(R.id.dialpad_listview_filter);
		
		mMenuData = new String[] {
				getResources().getString(R.string.dms_main_button_push_video),
				getResources().getString(R.string.dms_main_button_pull_video)
        };

		mDispatcherMenu = new GotaOptionMenu(this, mMenuData, mMenuClickListener);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Instead of the framework menu, the custom menu is shown anchored at the dialpad_top
		// view.
		if (null != mDispatcherMenu) {
			mDispatcherMenu.showMenu(findViewById(R.id.dialpad_top));
		}
		return false;
	}
	
	private boolean VideoCallFormDialPad(int callattr) {
		boolean ret = false;
		
		String number = mDigits.getText().toString();
		// The field is cleared before the lookup, so the input is gone even when the number fails
		// to resolve.
		mDigits.setText(null);
		
		Log.d(TAG, "number=" + number);
		if (null != number && true != number.isEmpty()) {
			PubFunction.ContactType type = PubFunction.ContactType.PERSONAL;
			// A group number loses its leading '#' before lookup, so "#1234" becomes "1234" of
			// type GROUP.
			if(isGroupNumber(number)) {
				number = number.substring(1);
				type = PubFunction.ContactType.GROUP;
			}
			
			Log.d(TAG, "number2=" + number + "type=" + type);
			MDSContactInfo info = null; 
			
			// For example, "12345678" (8 characters, more than 6) goes to queryNameBynumber and
			// "1234" to queryNameByShortNumber; group numbers use the overloads that take the
			// type.
			if(number.length() > SHORT_NUMBER_MAX_LENGTH) {
				info = type == PubFunction.ContactType.GROUP ? MDSVideoCallUtils.queryNameBynumber(number, type) : MDSVideoCallUtils.queryNameBynumber(number);
			} else {
				info = type == PubFunction.ContactType.GROUP ? MDSVideoCallUtils.queryNameByShortNumber(number, type) : MDSVideoCallUtils.queryNameByShortNumber(number);
			}
			
			Log.d(TAG, "VideoCallFormDialPad info=" + info);
			if (null == info) {
				if (type == PubFunction.ContactType.GROUP) {
					MDSVideoCallUtils.showMessage(R.string.input_number_error_for_group);
				} else {
					MDSVideoCallUtils.showMessage(R.string.input_number_error);
				}
			} else {
				int callAttr = callattr;
				String UID = info.getUID();
				// The UID is the scheme-specific part of an "lte:" URI, and the attribute, name
				// and user type travel as extras.
				Intent intent= new Intent( ACTION_LTE_CALL_PRIVILEGED, Uri.fromParts("lte", UID, null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("lte call attr", callAttr);
				intent.putExtra("lte call name", info.getName());
				intent.putExtra("lte use type", MDSVideoCallUtils.ContactType2UserType(info.getType()));
				
				startActivity(intent);
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * True only for a string that starts with '#' and has no other '#'. indexOf and lastIndexOf
	 * agree only when '#' occurs zero or one times, so "#12" is true while "#1#2" and "12#" are
	 * false. charAt(0) needs a non-empty string, which the caller ensures.
	 */
	private boolean isGroupNumber (String number) {
		boolean ret = false;
		
		if(number.indexOf("#") == number.lastIndexOf("#")) {
			if(number.charAt(0) == '#') {
				ret = true;
			}
		}
		
		Log.d(TAG, "isGroupNumber ret=" + ret);
		return ret;
	}
	
	
}
