package com.valtanor.ui.common;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valtanor.R;

/**
 * Edit text preference drawn with the middle background; it reports only confirmed dialog closes
 * to a single listener.
 */
public class MDSEditTextPreference extends EditTextPreference {
    private OnDialogClosedListener mOnDialogClosedListener = null;
    
    public MDSEditTextPreference(Context context) {
        super(context);
    }
    public MDSEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MDSEditTextPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackgroundResource(R.drawable.setting_background_middle);
    }
    
    public void setDialogOnClosedListener(OnDialogClosedListener l) {
        mOnDialogClosedListener = l;
    }

    /**
     * The listener fires only when the dialog is confirmed, after the base class has stored the
     * value.
     */
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && mOnDialogClosedListener != null) {
            mOnDialogClosedListener.onDialogClosed(this, positiveResult);
        }
    }
    
    public interface OnDialogClosedListener {
        public void onDialogClosed(MDSEditTextPreference preference, boolean positiveResult);
    }
    
    
}
