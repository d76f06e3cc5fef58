/*
 * Shows an about screen with the app's version string and an IMSI value read from the default
 * shared preferences, plus a custom option menu with a single update action. Setup happens in
 * onCreate, which builds the menu and points the singleton version-check helper at this activity
 * before registering its receiver. onDestroy unregisters that receiver, and onResume hands this
 * activity to the update manager each time the screen returns. Choosing the menu item asks the
 * helper to check for a new version.
 */
package com.valtanor.gh650.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.system.update.CheckNewVersionHelper;
import com.valtanor.system.update.UpdateManagerApp;

public class GHAboutMDSActivity extends GotaActivity {
    private static final String TAG = "GHAboutMDSActivity";
    private static final String IMSI_KEY = "key_IMSI";
    
    private TextView SoftwareVersionValue;
    private GotaOptionMenu mUpdateVersionMenu = null;
    private View rootView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.gh_aboutmds_activity);

        setTitle(getString(R.string.setting_aboutMds));
        
        rootView = findViewById(R.id.about_root_view);

        TextView imsiTextView = (TextView) findViewById(R.id.tvBaseLineImsiValue);
        SoftwareVersionValue = (TextView) findViewById(R.id.tvBaseLineSoftwareVersionValue);
        SoftwareVersionValue.setText(PubFunction.getVersionString(this));
        // If no IMSI has been stored under the key, the default null reaches setText and the field
        // shows blank.
        imsiTextView.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(IMSI_KEY, null));
        
        String[] mMenuData = { getResources().getString(R.string.mds_update_version) };
        mUpdateVersionMenu = new GotaOptionMenu(this, mMenuData, mMenuClickListener);
        
        // The helper's context is set before registerReceiver, and the registration is paired with
        // unregisterReceiver in onDestroy.
        CheckNewVersionHelper.getInstance().setContext(this);
        CheckNewVersionHelper.getInstance().registerReceiver();
        
        
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Log.d(TAG, "--onMenuOpened");
        if(mUpdateVersionMenu != null){
            // Returning false keeps the standard options menu from opening, so only the custom
            // menu anchored to the root view appears.
            mUpdateVersionMenu.showMenu(rootView);
        }else Log.d(TAG, "--mUpdateVersionMenu is null");
        return false;
    }
    
    private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener(){

        @Override
        public void onItemClick(int id) {
            Log.d(TAG, "--GH65--update version click");
            CheckNewVersionHelper.getInstance().checkNewVersion();
        }
        
    };
    
    protected void onResume() {
        // Runs on every resume, before super, so the update manager's dialogs use this activity
        // while it is in front.
        UpdateManagerApp.getInstance().initDiaContext(this);
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        Log.d(TAG,"--onDestory--unregisterreceiver");
        super.onDestroy();
        CheckNewVersionHelper.getInstance().unregisterReceiver();       
    }
}
