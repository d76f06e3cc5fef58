/*
 * Settings screen for two checkboxes loaded from setting_audio, under a custom title bar. On
 * creation the audio checkbox mirrors GotaCallManager's stored preference and pushes that state
 * back as 1 or 0. The message checkbox mirrors its stored SharedPreferences boolean. A preference
 * listener is registered in onCreate and onResume and removed in onPause. Only audio key changes
 * are forwarded to the call manager; message key changes have no handler here.
 */
package com.valtanor.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.system.GotaCallManager;
import com.valtanor.ui.common.MDSTopCheckBoxPreference;

public class MDSAudioPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    private SharedPreferences mSharedPreferences;
    private MDSTopCheckBoxPreference mAudioCtrlPreference;
    private MDSTopCheckBoxPreference mMessageCtrlPreference;
    private static final String TAG = "[MDSAudioPreferenceActivity]";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and addPreferencesFromResource.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        super.onCreate(savedInstanceState);
        
        Log.d(TAG,"[oncreate]start");
        addPreferencesFromResource(R.xml.setting_audio);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Installs the custom title layout; setupTitleViews can find titlebar_content only after
        // this call.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.zxts_title_bar);
        setupTitleViews();
        
        initView();
    }
    
    private void setupTitleViews() {
        TextView headerTitle = (TextView) findViewById(R.id.titlebar_content);
        headerTitle.setText(R.string.dms_setting);
    }
    
    private void initView(){
        Log.d(TAG,"[initView]start");
        mAudioCtrlPreference = (MDSTopCheckBoxPreference)findPreference("key_audio_preference");
        if(mAudioCtrlPreference != null)
        {
            mAudioCtrlPreference.setEnabled(true);
            // The stored audio preference drives both the checkbox and the call manager, so the
            // two agree when the screen opens.
            if (GotaCallManager.getInstance().getAudioPreference()){
                mAudioCtrlPreference.setChecked(true);
                GotaCallManager.getInstance().setAudioFunction(1,false);
            }else{
                mAudioCtrlPreference.setChecked(false);
                GotaCallManager.getInstance().setAudioFunction(0,false);
            }
        }
        
        mMessageCtrlPreference = (MDSTopCheckBoxPreference)findPreference("key_message_preference");
        if(mMessageCtrlPreference != null){
            mMessageCtrlPreference.setEnabled(true);
            // Defaults to unchecked when the key has never been stored.
            if(mSharedPreferences.getBoolean("key_message_preference",false)){
                Log.d(TAG,"initView: true");
                 mMessageCtrlPreference.setChecked(true);
            }else{
                 Log.d(TAG,"initView: false");
                 mMessageCtrlPreference.setChecked(false);
            } 
            
        }
    }
    

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        Log.d(TAG,"[onSharedPreferenceChanged]start");

        MDSSettingUtils.getInstance();
        // Reads the checkbox rather than the changed preferences, and maps checked to 1 and
        // unchecked to 0. Any other key is ignored.
        if (key.equals("key_audio_preference")) {
            Log.d(TAG,"[onSharedPreferenceChanged]AUDIO_PREFERENCE_KEY changed value " + mAudioCtrlPreference.isChecked());
            if (mAudioCtrlPreference.isChecked()){
                GotaCallManager.getInstance().setAudioFunction(1,false);
            }
            else{
                GotaCallManager.getInstance().setAudioFunction(0,false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops callbacks while the screen is not in front; onResume registers the listener again.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }
}
