package com.valtanor.ui.common;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valtanor.R;

/**
 * Check box preference drawn with the bottom background for the last row in a settings group.
 */
public class MDSBottomCheckBoxPreference extends CheckBoxPreference {

    public MDSBottomCheckBoxPreference(Context context) {
        super(context);
    }
    public MDSBottomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MDSBottomCheckBoxPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        // Called on every bind, including recycled row views. It runs after super.onBindView, so
        // this background is the last one applied.
        view.setBackgroundResource(R.drawable.setting_background_bottom);
    }
}
