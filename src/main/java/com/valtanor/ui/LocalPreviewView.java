/*
 * Preview surface that forwards window visibility changes only while the application-wide
 * mSurfaceChanged flag is set. Otherwise the change is dropped and SurfaceView's own handling
 * never sees it.
 */
package com.valtanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class LocalPreviewView extends SurfaceView { 

    public LocalPreviewView(Context context) { 
        super(context); 
    } 

    public LocalPreviewView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 

    public LocalPreviewView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle); 
    } 

    @Override 
    public void dispatchWindowVisibilityChanged(int visibility) {

    	Log.d("LocalPreviewView","SurfaceChanged:"+MDSApplication.getInstance().mSurfaceChanged);
    	// When the flag is false the superclass call is skipped, so the surface keeps its previous
    	// visibility state.
    	if (MDSApplication.getInstance().mSurfaceChanged ) {
            super.dispatchWindowVisibilityChanged(visibility);
    	}
    } 
}
