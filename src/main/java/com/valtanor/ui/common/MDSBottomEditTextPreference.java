package com.valtanor.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valtanor.R;

/**
 * Edit text preference drawn with the bottom background for the last row in a settings group.
 */
public class MDSBottomEditTextPreference extends MDSEditTextPreference {

    public MDSBottomEditTextPreference(Context context) {
        super(context);
    }
    public MDSBottomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MDSBottomEditTextPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackgroundResource(R.drawable.setting_background_bottom);
    }
}
