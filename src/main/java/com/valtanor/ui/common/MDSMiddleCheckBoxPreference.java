/*
 * Check box preference that gives its row view the middle settings background each time that view
 * is bound.
 */
package com.valtanor.ui.common;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valtanor.R;

/**
 * Check box preference drawn with the middle background for a row inside a settings group.
 */
public class MDSMiddleCheckBoxPreference extends CheckBoxPreference {

    /**
     * Each constructor only forwards to CheckBoxPreference.
     */
    public MDSMiddleCheckBoxPreference(Context context) {
        super(context);
    }
    public MDSMiddleCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MDSMiddleCheckBoxPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        // Set after super.onBindView, so this is the last background applied to the bound view.
        view.setBackgroundResource(R.drawable.setting_background_middle);
    }
}
