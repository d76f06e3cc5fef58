/*
 * Broadcasts an intent from a relative layout whenever its size changes, so other components can
 * react to an on-screen keyboard opening or closing.
 */
package com.valtanor.ui.sms;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class ZxtsRelativeLayout extends RelativeLayout {
    public static final boolean DEBUG = true;
    public static final String TAG = "ZxtsRelativeLayout";
    public static final String ACTION_INPUTMETHOD_OPEN = "action.inputmethod.open";
    public static final String ACTION_INPUTMETHOD_CLOSE = "action.inputmethod.close";

    public ZxtsRelativeLayout(Context context) {
        this(context, null);
    }
    
    public ZxtsRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private Context mContext = null;
    
    public ZxtsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);  
        mContext = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "the size changed have happednow width"+w+"now height"+h+
                "old width"+oldw+"old height"+oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        Intent intent = new Intent();   
        // A height drop of 300 px or more is reported as open, and a rise of 300 px or more as
        // close. For example, a change from 1200 to 800 sends action.inputmethod.open.
        if(oldh-h >= 300){
            intent.setAction(ACTION_INPUTMETHOD_OPEN);
        }else if(h-oldh >= 300){
            intent.setAction(ACTION_INPUTMETHOD_CLOSE);
        }
        // Sent through the context passed to the constructor, on every size change.
        mContext.sendBroadcast(intent);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    
    
}
