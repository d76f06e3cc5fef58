package com.valtanor.ui.traffic;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.linphone.LinphoneManager;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

/**
 * 
 * 功   能：android视频视图管理器
 */
public class GotaVideoCallViewMonitor
{	
	/**
	 * The local preview is kept on top of the remote view, as set in onAttachedToWindow.
	 */
	private SurfaceView						mSurfaceLocalView = null;      /**<surfaceview of local video*/  
	private SurfaceView						mSurfaceRemoteView = null;     /**<surfaceview of remote video*/
	private SurfaceHolder					mLocalHolder = null;
	private AndroidVideoWindowImpl			mVideoWinImpl = null;
	
	/**
	 * 
	 * 功   能：VideoWindowListener
	 */
	private AndroidVideoWindowImpl.VideoWindowListener mVideoWinListener = new AndroidVideoWindowImpl.VideoWindowListener()
	{
		/**
		 * 
		 * <p>参   数： videoWindow  AndroidVideoWindowImpl
		 * 			 surface        mSurfaceRemoteView
		 * </p>
		 * <p>功   能：Notifies when video rendering surface is ready for use.输出监听者，当视频渲染surface准备使用的时候触发
		 * </p>
		 */
		@Override
		public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surface) 
		{
			mSurfaceRemoteView = surface;
			// Hands the render window to the core. The matching destroyed callback clears it so
			// the core never draws to a dead surface.
			LinphoneManager.getLc().setVideoWindow(videoWindow);
			
			log("render surface create:"+surface);
			
			// Z order is set again each time a surface becomes ready, because the surface may have
			// been replaced.
			onAttachedToWindow();
		}

		/**
		 * 
		 * <p>参   数： videoWindow  AndroidVideoWindowImpl
		 * </p>
		 * <p>功   能：Notifies when video rendering surface is destroyed,输出监听者，当视频渲染surface被销毁的时候触发
		 * </p>
		 */
		@Override
		public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl videoWindow) 
		{			
			LinphoneManager.getLc().setVideoWindow(null);
			
			log("render surface destroyed");
		}

		/**
		 * 
		 * <p>参   数：videoWindow  AndroidVideoWindowImpl
		 *            surface        mSurfaceLocalView
		 * </p> 
		 * <p>功   能：Notifies when video rendering surface is ready for use.当本地视频渲染surface准备使用的时候触发
		 * </p>
		 */
		@Override
		public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surface) 
		{
			mSurfaceLocalView = surface;  
			// Passes the stored SurfaceView rather than videoWindow. The render path gives the
			// core the window object itself.
			LinphoneManager.getLc().setPreviewWindow(mSurfaceLocalView); 
			
			log("preview surface create:"+surface);
			
			onAttachedToWindow();
		}

		/**
		 * 
		 * <p>参   数：videoWindow  AndroidVideoWindowImpl
		 * </p>
		 * <p>功   能：Notifies when video rendering surface is destroyed.当本地视频渲染时surface被销毁的时候触发
		 * </p>
		 */
		@Override
		public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl videoWindow) 
		{
			LinphoneManager.getLc().setPreviewWindow(null);
			log("preview surface destroyed");		
		}
	};
	
	/**
	 * android video doing nothing for now when switch camera.
	 */
	public void switchCameraBegin()
	{
		
	}
	
	/**
	 * 
	 * <p>参   数：surfaceLocal        本地视频视图
	 *           surfaceRemote       对方的视频视图
	 * </p>
	 * <p>功   能：构造器
	 * </p> 
	 */
	public GotaVideoCallViewMonitor(SurfaceView surfaceLocal, SurfaceView surfaceRemote)
	{
		log("constructing...");
		mSurfaceLocalView = surfaceLocal;
		mSurfaceRemoteView = surfaceRemote;
		
		// The local view must be non-null, because it is dereferenced here before any check.
		mLocalHolder = mSurfaceLocalView.getHolder();
		// Push-buffer type is set before the window is created, so the camera preview can write
		// into this holder.
		mLocalHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		mVideoWinImpl = new AndroidVideoWindowImpl(mSurfaceRemoteView, mSurfaceLocalView);		
		mVideoWinImpl.setListener(mVideoWinListener);
		// The listener is attached before init, so surface-ready callbacks raised during init are
		// not lost.
		mVideoWinImpl.init();
	}
	
	public void onAttachedToWindow()
	{	
		if(null != mSurfaceLocalView)
		{
			mSurfaceLocalView.setZOrderOnTop(true);
		}
		
		if(null != mSurfaceRemoteView)
		{
			mSurfaceRemoteView.setZOrderOnTop(false);
		}
	}
	
	/**
	 * 
	 * <p>参   数：View      SurfaceView
	 *            visible   SurfaceView的显示风格
	 * </p>
	 * <p>功   能：视图非空时设置显示风格，否则打印日志
	 * </p> 
	 */
	private void safeSetViewVisible(View view, int visible)
	{
		if(null != view)
		{
			view.setVisibility(visible);
		}
		else
		{
			log("surface view is null");
		}
	}
	
	/**
	 * 
	 * <p>参   数：localShow  boolean   
	 *            remoteShow boolean
	 * </p>
	 * <p>功   能：控制显示视图的方法
	 * </p> 
	 */
	public void displayVideoView(boolean localShow,boolean remoteShow )
	{
		log("display surfaceview with local "+localShow+" and remote "+remoteShow);
		
		safeSetViewVisible(mSurfaceLocalView, (localShow?View.VISIBLE : View.GONE));
		// The remote view uses INVISIBLE rather than GONE, so it keeps its layout space and its
		// surface while hidden.
		safeSetViewVisible(mSurfaceRemoteView, (remoteShow?View.VISIBLE : View.INVISIBLE));	
	}
	
	
	/**
	 * 
	 * <p>功   能：暂停
	 * </p>
	 */
	public void pauseVideoView()
	{
		log("pause surfaceview...");
		// Only a GLSurfaceView has a render thread to pause. Other remote views just get logged.
		if (null != mSurfaceRemoteView && mSurfaceRemoteView instanceof GLSurfaceView)
		{
			GLSurfaceView glView = (GLSurfaceView)mSurfaceRemoteView;
			glView.onPause();
		}
		else
		{
			log("pause remote view is null");
		}
	}
	
	/**
	 * 
	 * <p>功   能：恢复
	 * </p>
	 */
	public void resumeVideoView()
	{
		log("resume surfaceview...");
		
		if (null != mSurfaceRemoteView && mSurfaceRemoteView instanceof GLSurfaceView)
		{
			GLSurfaceView glView = (GLSurfaceView)mSurfaceRemoteView;
			glView.onResume();
		}
		else
		{
			log("resume remote view is null");
		}
	}

	
	/**
	 * 
	 * <p>功   能：销毁
	 * </p>
	 */
	public void destroyVideoView()
	{
		log("destroy surfaceview...");
		
		// Both core windows are detached before release, so the core does not render into released
		// surfaces.
		LinphoneManager.getLc().setVideoWindow(null);
		LinphoneManager.getLc().setPreviewWindow(null);
		
		if(null != mVideoWinImpl)
		{
			mVideoWinImpl.release();
		}
	}
	
	private void log(String info)
	{
		Log.d(this.getClass().getName(), "------dxp------"+info);
	}
}
