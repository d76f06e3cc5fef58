package com.valtanor.ui.common;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valtanor.R;

/**
 * Check box preference drawn with the top background for the first row in a settings group.
 */
public class MDSTopCheckBoxPreference extends CheckBoxPreference {

    public MDSTopCheckBoxPreference(Context context) {
        super(context);
    }
    public MDSTopCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MDSTopCheckBoxPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        // Called on every bind, including recycled row views. It runs after super.onBindView, so
        // this background is the last one applied.
        view.setBackgroundResource(R.drawable.setting_background_top);
    }
}
