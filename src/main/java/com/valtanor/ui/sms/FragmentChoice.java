/*
 * Builds the attachment and action panel, which forwards each button press to the host as a
 * numeric code through mFragmentListener.callStartActivity. When MDSApplication reports
 * isGH650Devices, a separate layout is used and only the picture, photo and file buttons are
 * wired. Otherwise the full layout also wires the voice, video push, video pull, location and
 * voice-call buttons. The "key_message_preference" setting, read once in onCreate, decides whether
 * the message row shows; when it is off, the panel is also shrunk. Video push and pull codes go
 * out only when PubFunctions.CanClickNext() returns false.
 */
package com.valtanor.ui.sms;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valtanor.R;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.tools.PubFunctions;

public class FragmentChoice extends AttachFragment implements View.OnClickListener{
    
    private View layout;
    private ImageButton mIbtPicture, mIbtPhoto, mIbtFile, mIbtVoice,
                        mIbtVideoPush, mIbtVideoPull, mIbtLocation, mIbtVoiceCall;
    private LinearLayout mMesageLayout;
    
    private SharedPreferences mSharedPreferences;
    private boolean mCanUseSMS=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The value defaults to false when the preference was never stored, so the reduced panel
        // is used until it is set.
        mCanUseSMS = mSharedPreferences.getBoolean("key_message_preference",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	if(MDSApplication.instance.isGH650Devices())
    	{
    		layout = inflater.inflate(R.layout.content_choice_fragment_gh650,
                    container, false);
    	}else
    	{
	        layout = inflater.inflate(R.layout.content_choice_fragment,
	                container, false);	
	        if(!mCanUseSMS)
	        {
	        	int height;
	            ViewGroup.LayoutParams lp = layout.getLayoutParams();

	            DisplayMetrics dm = new DisplayMetrics();
	            dm = getResources().getDisplayMetrics();
	            // The height becomes an integer seventh of the screen height. For example, 1920 px
	            // gives 1920 / 7 = 274 px.
	            height = dm.heightPixels;
	            Log.d("resetHeight","height: "+height);
	            // 不能使用短信时，将布局高度缩小为屏幕高度的1/7
	            lp.height = (height) / 7;
	           
	            // 调用布局的setLayoutParams()
	            layout.setLayoutParams(lp);
	        }
	        mMesageLayout=(LinearLayout)layout.findViewById(R.id.message_four_layout);
	        mIbtVoice = (ImageButton) layout.findViewById(R.id.ibt_add_video);
	        mIbtVoice.setOnClickListener(this);
	        mIbtVideoPush = (ImageButton) layout.findViewById(R.id.dms_video_push);
	        mIbtVideoPush.setOnClickListener(this);
	        mIbtVideoPull = (ImageButton) layout.findViewById(R.id.dms_video_pull);
	        mIbtVideoPull.setOnClickListener(this);
	        mIbtLocation = (ImageButton) layout.findViewById(R.id.dms_location);
	        mIbtLocation.setOnClickListener(this);
	        mIbtVoiceCall = (ImageButton) layout.findViewById(R.id.dms_voice_call);
	        mIbtVoiceCall.setOnClickListener(this);
	        if(!mCanUseSMS)
	        {
	        	// With the preference off, the message row is hidden, on top of the reduced height
	        	// set above.
	        	mMesageLayout.setVisibility(View.GONE);
	        }
    	}
    	
        // These three buttons are looked up in either layout, so they are wired outside the device
        // branch.
        mIbtPicture = (ImageButton) layout.findViewById(R.id.ibt_add_picture);
        mIbtPicture.setOnClickListener(this);
        mIbtPhoto = (ImageButton) layout.findViewById(R.id.ibt_add_photo);
        mIbtPhoto.setOnClickListener(this);
        mIbtFile = (ImageButton) layout.findViewById(R.id.ibt_add_file);
        mIbtFile.setOnClickListener(this);
        return layout;
    }
    
    /*--------------------override onClick------------------*/
    @Override
    public void onClick(View v) {

        // Each button maps to a fixed code from 100 to 107, and the listener decides what each
        // code starts. Code 103 comes from the ibt_add_video id, which is the button held in
        // mIbtVoice.
        switch (v.getId()) {
        case R.id.ibt_add_picture:
        	mFragmentListener.callStartActivity(100);
            break;
            
        case R.id.ibt_add_photo:
        	mFragmentListener.callStartActivity(101);
            break;
            
        case R.id.ibt_add_video:
        	mFragmentListener.callStartActivity(103);
            break;
            
        case R.id.ibt_add_file:
        	mFragmentListener.callStartActivity(102);
            break;
        
        case R.id.dms_voice_call:
        	mFragmentListener.callStartActivity(107);
            break;
        case R.id.dms_video_push:
        	// The check is negated, so code 104 is sent only when CanClickNext returns false. Only
        	// the two video buttons are gated this way.
        	if(!PubFunctions.CanClickNext()){
        		Log.d("cpu_refine_1", "button dms_video_push clicked");
        		mFragmentListener.callStartActivity(104);
        	}
            break;
        case R.id.dms_video_pull:
        	// Same gate as video push: code 105 is sent only when CanClickNext returns false.
        	if(!PubFunctions.CanClickNext()){
        		Log.d("cpu_refine_1", "button dms_video_pull clicked");
        		mFragmentListener.callStartActivity(105);
        	}
            break;
        case R.id.dms_location:
        	mFragmentListener.callStartActivity(106);
            break;

        default:
            break;
        }
    }
}
