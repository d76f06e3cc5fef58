package com.valtanor.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

/**
 * Image button that toggles between a checked and an unchecked image on each click; the status
 * starts true.
 */
public class CheckImageButton extends ImageButton{
    private int mResCheakable;
    
    private int mResUnCheakable;
    
    private CheckClickListener mCheckClickListener = new CheckClickListener();
    
    private boolean mStatus = true;
    
    public CheckImageButton(Context context) {
        super(context);
        Log.d("CheckImageButton","one param");
    }
    
    public CheckImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("CheckImageButton","two param");

    }

    public CheckImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d("CheckImageButton","three param");
    }
    
    // set real clicked listener
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(mCheckClickListener);
        mCheckClickListener.setWrapperClickListener(l);
    }

    private class CheckClickListener implements OnClickListener {
        private OnClickListener mWrapperClickListener = null;
        
        public void setWrapperClickListener(OnClickListener l) {
            mWrapperClickListener = l;
        }
        
        @Override
        public void onClick(View v) {
            Log.d("CheckImageButton","onClick  getNextStatus()="+getNextStatus());
            // The image is swapped here, so both resources should be set before the first click or
            // a resource id of 0 is applied.
            setStatus(getNextStatus());
            if (mWrapperClickListener != null) {
                mWrapperClickListener.onClick(v);
            }
        }
    };
    
    /**
     * Returns the opposite of the current status without changing it.
     */
    private boolean getNextStatus() {
        boolean mStatus2 = mStatus;
        return mStatus?false:true;
    }
    
    public void setUnCheckabelRes(int res) {
        mResUnCheakable = res;
    }
    
    public void setCheckabelRes(int res) {
        mResCheakable = res;
    }
    
    public boolean getStatus() {
        return mStatus;
    }
    
    /**
     * Setting the status also sets the matching image, so calling this after setting resources
     * keeps the image in sync.
     */
    public void setStatus(boolean status) {
        Log.d("CheckImageButton","setStatus mStatus="+mStatus);
        mStatus = status;
        if (status) {
            Log.d("CheckImageButton","setStatus mResCheakable="+mResCheakable+"/");
            setImageResource(mResCheakable);
        } else {
            Log.d("CheckImageButton","setStatus mResUnCheakable="+mResUnCheakable);
            setImageResource(mResUnCheakable);
        }
    }
}
