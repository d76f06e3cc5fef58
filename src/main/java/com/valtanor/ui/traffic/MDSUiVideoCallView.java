/*
 * Shows a call's video inside this layout, driven by call status events from
 * MDSVideoCallStatusManager. On a connecting status it records which side should be visible and,
 * in full-screen mode with nothing shown yet, inflates a layout with a local and a remote
 * SurfaceView. It then picks one as mShowingVideo and passes both to MDSVideoCallUtils.viewVideo.
 * switchToFloat flips mShowingWindow between full screen and float, which setVideoViewLayoutParam
 * turns into a screen-sized or 1x1 surface. A disconnect status, active or deactivated, removes
 * the views on the UI thread and passes nulls to viewVideo.
 */
package com.valtanor.ui.traffic;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSSettingUtils;

public class MDSUiVideoCallView extends RelativeLayout implements MDSVideoCallStatusManager.IMDSVideoCallStatusListener{  
    private final static String TAG = "MDSUiVideoCallView";
    
    private ImageView mImageView = null;
    private SurfaceView mLocalVideo = null;
    /**
     * 0 means full-screen and 1 means float window, as set by switchToFloat;
     * setVideoViewLayoutParam sizes the shown surface from it.
     */
    private int mShowingWindow = 0;
    private SurfaceView mRemoteVideo = null;
    
    /**
     * The one surface made visible, or null when no video view exists; createVideoView runs only
     * while this is null, so a repeated connecting status does not inflate a second layout.
     */
    private SurfaceView mShowingVideo = null;
    private Context mContext = null;
    private View mPlayingView ;
    private WindowManager wm;
    public int widthScreen;
    public int heightScreen;
    /**
     * Copied from the call's view info on each connecting status and read by updateViewByViewInfo,
     * where remote wins when both flags are true.
     */
    private boolean mLocalVideoVisible = false;
    private boolean mRemoteVideoVisible = false;
    /**
     * Of the three constructors, only this one inflates mds_video_call_view into the view itself,
     * which onFinishInflate then searches for view_for_image.
     */
    public MDSUiVideoCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.e(TAG, "cpu_refine MDSUiVideoCallView ");
        mContext = context;
    	LayoutInflater.from(mContext).inflate(R.layout.mds_video_call_view, this, true);
    	mShowingWindow = 0;
    }

    public MDSUiVideoCallView(Context context) {
        super(context);
    }

    public MDSUiVideoCallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	Log.e(TAG, "cpu_refine onFinishInflate ");
    	// updateViewByViewInfo hides this image when a video view is created, so it depends on
    	// this lookup.
    	mImageView = (ImageView)findViewById(R.id.view_for_image);

    	Log.e(TAG, "cpu_refine onFinishInflate end ");
    }

	@Override
	public void onActivedCallState(MDSVideoCallStatus callState) {
		log("MDSUiVideoCallView  onActivedCallState");
		if (callState != null) {
			log("onActivedCallState  callState != null");
			Log.d(TAG,"getVideoCallType()=="+MDSSystem.getInstance().getVideoCallType()+"isConnectingActiveStatus=="+MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()+"isWaitingActiveStatus=="+MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus());
			// Only the connecting and disconnect statuses act here; any other active status just
			// falls through.
			if (MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus()) {
				
				mLocalVideoVisible = callState.getCallViewInfo().mLocalVideoVisible;
				mRemoteVideoVisible = callState.getCallViewInfo().mRemoteVideoVisible;
				// Video is created only in full-screen mode and only once; while floating,
				// switchToFloat creates it on the switch back to full screen.
				if(mShowingWindow == 0 && mShowingVideo == null)
				{	
					createVideoView();
				}
			} 
			else if (MDSVideoCallStatusManager.getInstance().isDisConnectActiveStatus()) 
			{	
				removeVideoViews();
			}
		}else{
			log("onactive call state is null");
		}
	}
	private void log(String text) {
		Log.d(MDSUiVideoCallView.class.getName(), text);
	}
	public void switchToFloat(boolean floatwindow) {
		Log.d(TAG, "--mShowingVideo enter in switchtoFloat floatwindow=" +floatwindow);

		boolean connecting = MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus();
		boolean waiting = MDSVideoCallStatusManager.getInstance().isWaitingActiveStatus();
		Log.d(TAG, "--mShowingVideo in switchtoFloat connecting=" +connecting + " waiting="+waiting);
		// Outside connecting or waiting the mode is left unchanged.
		if(!connecting&&!waiting)
		{
			Log.d(TAG, " not connect status");
			return;
		}
		if (floatwindow) {//float window
			if (mShowingWindow != 1) {
				mShowingWindow = 1;
				// With no surface yet only the mode is recorded; the 1x1 size is applied whenever
				// a surface is later sized.
				if (mShowingVideo == null) {
					Log.d(TAG, "--mShowingVideo is null, switchToFloat return and mShowingWindow=1 now ");
					
				} else {
					setVideoViewLayoutParam(false,false);
				}
			}
		} else {//full screen window
			if (mShowingWindow != 0) {
				mShowingWindow = 0;
				
				
				if (mShowingVideo == null) {
					// While only waiting no view is created, and the call below does nothing
					// because mShowingVideo stays null.
					if(connecting){
						Log.d(TAG, "--mShowingVideo is null, switchToFloat createVideoView and mShowingWindow=0 now");
						createVideoView();
					}
					
					
				} 
				setVideoViewLayoutParam(false,false);
				
			}
		}
	}

	private void createVideoView()
	{
			// 205: video call type for which no video view is shown
			if(MDSSystem.getInstance().getVideoCallType() != 205){
			log("MDSUiVideoCallView mShowingVideo onActivedCallState  MDSVideoCallStatusConnecting");
			// Inflating with this as root attaches the layout's children to this view and returns
			// the root, so the surfaces are found among this view's children.
			View playingView = LayoutInflater.from(mContext).inflate(R.layout.call_video_view, this);
			mPlayingView = playingView;
			mRemoteVideo = (SurfaceView) playingView.findViewById(R.id.view_GL2JNIView_remotevideo);
			mLocalVideo = (SurfaceView) playingView.findViewById(R.id.view_surfaceview_localvideo);
			// The shown surface is chosen and sized before both surfaces are handed to
			// MDSVideoCallUtils.viewVideo.
			updateViewByViewInfo(mLocalVideo,mRemoteVideo);
			MDSVideoCallUtils.viewVideo(mLocalVideo, mRemoteVideo);
			
			}
	}
	
	 private void updateViewByViewInfo(SurfaceView LocalVideo,SurfaceView remoteVideo) {
		 log("mShowingVideo updateViewByViewInfo mLocalVideoVisible=" + mLocalVideoVisible + " mRemoteVideoVisible=" + mRemoteVideoVisible);
         // The remote surface is the default; the local one replaces it only when the settings do
         // not use a GL surface and the local flag is set without the remote flag, because the
         // remote check runs second. For example local true and remote true ends with the remote
         // surface shown.
         LocalVideo.setVisibility(View.GONE);
         remoteVideo.setVisibility(View.VISIBLE);
         mShowingVideo = remoteVideo;
         if(!MDSSettingUtils.getInstance().uvcUseGlSurfaceView()){
        	 if (mLocalVideoVisible) {
                 remoteVideo.setVisibility(View.GONE);
                 LocalVideo.setVisibility(View.VISIBLE);
                 mShowingVideo = LocalVideo;
             }
             if (mRemoteVideoVisible) {
             	LocalVideo.setVisibility(View.GONE);
             	remoteVideo.setVisibility(View.VISIBLE);
               mShowingVideo = remoteVideo;
             }
         }
         
         mImageView.setVisibility(View.GONE);
         setVideoViewLayoutParam(false,false);

     }
    
    /**
     * Sizes mShowingVideo from mShowingWindow, then the flags override it, with forceOpen applied
     * last so it wins when both are true. In float mode with forceOpen the surface gets the full x
     * and y from getScreenDesity instead of 1x1. Every caller here passes false for both.
     */
    private void setVideoViewLayoutParam(boolean forceHide,boolean forceOpen) {
    
        if (mShowingVideo != null) {
           ViewGroup.LayoutParams localparams = mShowingVideo.getLayoutParams();
           if (mShowingWindow == 0) {
        	   localparams.width = MDSApplication.getInstance().getScreenDesity().x;
           	   localparams.height =  MDSApplication.getInstance().getScreenDesity().y;
              
             
           } else {
           	  // A 1x1 size keeps the surface in the layout while leaving almost nothing of it on
           	  // screen.
           	  localparams.width = 1;
           	  localparams.height = 1;
             
           }
           if (forceHide) {
           	 localparams.width = 1;
        	 localparams.height = 1;
             
           }
           if (forceOpen) {
        	   localparams.width = MDSApplication.getInstance().getScreenDesity().x;
           		localparams.height =  MDSApplication.getInstance().getScreenDesity().y;
              
           }
           Log.d(TAG, "--mShowingVideo set w&h "+localparams.width+" "+localparams.height+" in setVideoViewLayoutParam mShowingWindow=" + mShowingWindow);
           mShowingVideo.setLayoutParams(localparams);

           mShowingVideo.invalidate();
           
        }

    }

	

	@Override
	public void onDeactivedCallState(MDSVideoCallStatus callState,boolean hasNextStatus) {
		 // Only a deactivated disconnect status clears the views; hasNextStatus is not read.
		 if (callState instanceof MDSVideoCallStatusDisConnect) {
			 removeVideoViews();
         }
	}

	private void removeVideoViews() {
		// The cast requires the view to have been created with an Activity context; posting to its
		// UI thread makes the view changes run there whichever thread delivers the status.
		Activity tmp = (Activity)mContext;
		Log.d(TAG,"cpu_refine  will remove mdsvideoview");

		tmp.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mRemoteVideo != null){
					MDSUiVideoCallView.this.removeView(mRemoteVideo);
					mRemoteVideo = null;
				}
				if(mLocalVideo != null){
					MDSUiVideoCallView.this.removeView(mLocalVideo);
					mLocalVideo = null;
				}
				if(mPlayingView != null){
					MDSUiVideoCallView.this.removeView(mPlayingView);
					mPlayingView = null;
				}
				// Clearing mShowingVideo lets the next connecting status in full-screen mode
				// create a fresh video view.
				mShowingVideo = null;
				// viewVideo receives nulls only after the surfaces have been removed.
				MDSVideoCallUtils.viewVideo(null, null);
			}
		});
	}
}
