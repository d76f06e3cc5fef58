/*
 * Holds view-tree utilities behind a lazily created instance: both public methods first flatten
 * the tree below a root into a list, then act on its TextView or GotaListView members. The
 * typeface applied is fixed to the system default when the instance is built.
 */
package com.valtanor.gh650.common;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GotaViewHelper {
    private static GotaViewHelper s_instance = null;
    
    
    public static GotaViewHelper getInstance() {
        if(s_instance == null) {
            s_instance = new GotaViewHelper();
        }
        return s_instance;
    }
    
    private static Typeface mFontFace = null;
    
    private GotaViewHelper() {
        mFontFace = Typeface.DEFAULT;
    }
    
    /**
     * Depth-first with each parent before its children, and the root itself excluded; a
     * non-ViewGroup yields an empty list. For a root holding A (which holds A1) and B, the result
     * is [A, A1, B].
     */
    private static List<View> getAllChildViews(View view) {         
        List<View> allchildren = new ArrayList<View>();                 
        if (view instanceof ViewGroup) {                                                                   
            ViewGroup vp = (ViewGroup) view;                             
            for (int i = 0; i < vp.getChildCount(); i++) {  
            	View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild); 
                allchildren.addAll(getAllChildViews(viewchild));             
            }                                                      
        }                                  
         return allchildren;                     
    } 
    
    public void setTypeface(View rootView) {
        List<View> children = getAllChildViews(rootView);
        
        for(View child : children) {
            if((child instanceof TextView)) {
                TextView tv = (TextView)child;
                tv.setTypeface(mFontFace);
            }
        }
    }
    
    /**
     * A null root is reported as handled. Otherwise each GotaListView gets the event in traversal
     * order until one consumes it; false means none did.
     */
    public boolean dispatchKeyEvent(View rootView, KeyEvent event) {
        boolean result = false;
        
        if(rootView == null) {
            result = true;
        }
        
        if(!result) {
            List<View> children = getAllChildViews(rootView);
            for(View child : children) {
                if(child instanceof GotaListView) {
                    result = child.dispatchKeyEvent(event);
                    if(result) {
                        break;
                    }
                }
            }
        }
        
        return result;
    }
}
