/*
 * Shows the video call area: an animated image while there is no connection, and the local and
 * remote video surfaces once the status manager reports a connecting active status.
 * onActivedCallState chooses between these two paths on every state change. The first connecting
 * state inflates the surfaces and hands them to MDSVideoCallUtils.viewVideo, and any other state
 * removes them so that the next connecting state builds them again. mRemoteVideo and mLocalVideo
 * are the shared state that tells whether the surfaces already exist.
 */
package com.valtanor.gh650.videotraffic;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.ui.traffic.MDSVideoCallStatus;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class MDSUiVideoCallView extends RelativeLayout implements
		MDSVideoCallStatusManager.IMDSVideoCallStatusListener {

	private ImageView mImageView = null;

	/**
	 * Both stay null until a connecting state creates them, and are nulled again when a
	 * non-connecting state removes them.
	 */
	private SurfaceView mLocalVideo = null;
	private SurfaceView mRemoteVideo = null;
	private Context mContext = null;

	public MDSUiVideoCallView(Context context) {
		super(context);
	}

	public MDSUiVideoCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.e("MDSUiVideoCallView", "MDSUiVideoCallView ");
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.mds_video_call_view, this, true);

	}

	public MDSUiVideoCallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		Log.e("MDSUiVideoCallView", "onFinishInflate ");
		mImageView = (ImageView) findViewById(R.id.view_for_image);
	}

	@Override
	public void onActivedCallState(MDSVideoCallStatus callState) {

		log("MDSUiVideoCallView  onActivedCallState");
		if (callState != null) {
			log("onActivedCallState  callState != null");
			if (MDSVideoCallStatusManager.getInstance()
					.isConnectingActiveStatus()) {
				log("MDSUiVideoCallView onActivedCallState  MDSVideoCallStatusConnecting");
				// Surfaces are created once per connecting phase; later connecting states only
				// update their visibility.
				if (mRemoteVideo == null && mLocalVideo == null) {
					MDSVideoCallStatusManager.getInstance()
							.GetCurrentMDSVideoCall();
					LayoutInflater inflater = LayoutInflater.from(mContext);
					// Inflating with a root attaches the layout to this view and returns the root,
					// so layout is this view and both surfaces are found among its children.
					RelativeLayout layout = (RelativeLayout) inflater.inflate(
							R.layout.call_video_view, this);
					SurfaceView RemoteVideo = (SurfaceView) layout
							.findViewById(R.id.view_GL2JNIView_remotevideo);
					SurfaceView LocalVideo = (SurfaceView) findViewById(R.id.view_surfaceview_localvideo);

					mRemoteVideo = RemoteVideo;
					mLocalVideo = LocalVideo;
					MDSVideoCallUtils.viewVideo(mLocalVideo, mRemoteVideo);
				}
				updateViewByViewInfo(callState.getCallViewInfo(), mLocalVideo,
						mRemoteVideo);
			} else {
				// Remove and forget the surfaces so that the next connecting state inflates them
				// and passes them to viewVideo again.
				if (mRemoteVideo != null) {
					this.removeView(mRemoteVideo);
					mRemoteVideo = null;
				}
				if (mLocalVideo != null) {
					this.removeView(mLocalVideo);
					mLocalVideo = null;
				}
				updateViewByViewInfo(callState.getCallViewInfo());

			}
		} else {
			log("onactive call state is null");
		}

	}

	private void log(String message) {
	}

	private void updateViewByViewInfo(MDSVideoCallStatus.MDSVideoCallViewInfo callViewInfo) {
		log("updateViewByViewInfo");
		if (callViewInfo == null) {
			log("callViewInfo is null");
			return;
		}
		// A zero resource id leaves the image as it was; otherwise the image is shown, and started
		// if it is an AnimationDrawable that is not already running.
		if (callViewInfo.mAnimResId != 0) {
			log("callViewInfo.mAnimResId==" + callViewInfo.mAnimResId);

			mImageView.setImageResource(callViewInfo.mAnimResId);
			mImageView.setVisibility(VISIBLE);

			Drawable resDrawable = mImageView.getDrawable();
			if (resDrawable != null
					&& resDrawable instanceof AnimationDrawable
					&& !((AnimationDrawable) resDrawable).isRunning()) {
				((AnimationDrawable) resDrawable).start();
			}

		}
	}

	private void updateViewByViewInfo(MDSVideoCallStatus.MDSVideoCallViewInfo callViewInfo,
			SurfaceView LocalVideo, SurfaceView RemoteVideo) {
		log("updateViewByViewInfo");

		if (callViewInfo == null) {
			log("callViewInfo is null");
			return;
		}

		// Only a video-call view info changes anything: each surface becomes VISIBLE or INVISIBLE,
		// keeping its layout space, and the animation image is hidden with GONE.
		if (callViewInfo.mVideoCall) {
			log("callViewInfo.mVideoCall is true");
			log("mLocalVideoVisible ="
					+ String.valueOf(callViewInfo.mLocalVideoVisible));
			log("mRemoteVideoVisible ="
					+ String.valueOf(callViewInfo.mRemoteVideoVisible));
			if (callViewInfo.mLocalVideoVisible) {
				log("mLocalVideo before== " + LocalVideo);
				LocalVideo.setVisibility(VISIBLE);
				log("mLocalVideo==  " + LocalVideo);
			} else {
				LocalVideo.setVisibility(INVISIBLE);
			}

			if (callViewInfo.mRemoteVideoVisible) {
				RemoteVideo.setVisibility(VISIBLE);
			} else {
				RemoteVideo.setVisibility(INVISIBLE);
			}
			mImageView.setVisibility(GONE);
		}
	}

	@Override
	public void onDeactivedCallState(MDSVideoCallStatus callState,
			boolean hasNextStatus) {

	}

}
