/*
 * Shows the answer, hang-up and switch-camera icons for the current video call state. The status
 * manager calls onActivedCallState, which copies the three visibility flags from the state's image
 * info onto the icons. updateSwitchCameraImage shows the camera icon for 3000 ms and relies on
 * mHandler to hide it afterwards.
 */
package com.valtanor.gh650.videotraffic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.ui.traffic.MDSVideoCallStatus;
import com.valtanor.ui.traffic.MDSVideoCallStatusManager;

public class MDSUiVideoCallImageView extends RelativeLayout implements
		MDSVideoCallStatusManager.IMDSVideoCallStatusListener {
	private static final int EVENT_GONE_CAMERA_IMAGE = 1;

	private ImageView mImageAccept = null;
	private ImageView mImageEnd = null;
	private ImageView mImageCamera = null;

	/**
	 * Created without a looper, so it runs messages on the thread that builds this view; its only
	 * message hides the camera icon.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("MDSUiVideoCallImageView", "handleMessage");
			switch (msg.what) {
			case EVENT_GONE_CAMERA_IMAGE:
				mImageCamera.setVisibility(GONE);
				break;
			default:
				break;
			}
		}
	};

	public MDSUiVideoCallImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.gh_mds_video_image_view, this, true);
	}

	@Override
	public void onActivedCallState(MDSVideoCallStatus callState) {
		if (callState != null) {
			enableImageUiByCallStatus(callState.getCallImageInfo());
		}
	}

	/**
	 * Each flag maps true to VISIBLE and false to GONE, so hidden icons free their layout space.
	 */
	private void enableImageUiByCallStatus(MDSVideoCallStatus.MDSVideoCallImageInfo imageInfo) {
		if (imageInfo.mIsAcceptVisible) {
			mImageAccept.setVisibility(VISIBLE);
		} else if (!imageInfo.mIsAcceptVisible) {
			mImageAccept.setVisibility(GONE);
		}

		if (imageInfo.mIsEndVisible) {
			mImageEnd.setVisibility(VISIBLE);
		} else if (!imageInfo.mIsEndVisible) {
			mImageEnd.setVisibility(GONE);
		}

		if (imageInfo.mIsSwitchCameraVisible) {
			mImageCamera.setVisibility(VISIBLE);
		} else if (!imageInfo.mIsSwitchCameraVisible) {
			mImageCamera.setVisibility(GONE);
		}
	}

	@Override
	public void onDeactivedCallState(MDSVideoCallStatus callState,
			boolean hasNextStatus) {
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		mImageAccept = (ImageView) findViewById(R.id.image_answer);
		mImageEnd = (ImageView) findViewById(R.id.image_hangup);
		mImageCamera = (ImageView) findViewById(R.id.image_switch_camera);

	}

	public void updateSwitchCameraImage() {
		mImageCamera.setVisibility(VISIBLE);
		// Dropping a pending hide first makes each call restart the full 3000 ms delay, so rapid
		// calls keep the icon up until 3 s after the last one.
		mHandler.removeMessages(EVENT_GONE_CAMERA_IMAGE);
		mHandler.sendEmptyMessageDelayed(EVENT_GONE_CAMERA_IMAGE, 3000);
	}

}
