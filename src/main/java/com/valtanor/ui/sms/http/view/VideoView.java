/*
 * Renders a video message body. It inflates its layout into itself and, in setData, reconciles
 * stored transfer state the same way the picture view does. setImgOrFileName chooses a
 * presentation from mData.mStatus. Statuses 24, 20, 32 and 30 show the bitmap as background with a
 * play icon that asks the registered onStartDownVideoListener to start the transfer. Status 23
 * shows a failure image. Statuses 22 and 12 load the local file into MdsVideoView and let the play
 * icon hand it to an external player. Any other status leaves the view unchanged.
 */
package com.valtanor.ui.sms.http.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valtanor.R;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.ui.sms.MdsVideoView;
import com.valtanor.ui.sms.http.HttpDownloadUtil;
import com.valtanor.ui.sms.http.VerticalProgressBar;

import java.io.File;

public class VideoView extends CommonBaseView
{
	private MdsVideoView videoView;
	private View rootView;
	private ImageView playIcon;
	/**
	 * Set through setOnStartDownloadVideoListener and may stay null; in that case tapping the play
	 * icon only logs.
	 */
	private onStartDownVideoListener mListener;

	public VideoView(Context context)
	{
		super(context);
		initView();
	}

	private void initView()
	{
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.body_type_video, this);
		// The video layout uses its own progress-bar ID but stores the bar in the same inherited
		// verticalPB field.
		verticalPB = (VerticalProgressBar) rootView
				.findViewById(R.id.id_vertical_pb_video);
		playIcon = (ImageView) rootView.findViewById(R.id.play);
		videoView = (MdsVideoView) rootView.findViewById(R.id.video);
	}

	public void setOnStartDownloadVideoListener(onStartDownVideoListener l)
	{
		mListener = l;
	}

	@Override
	public void setData(MessageCache data)
	{
		super.setData(data);
		// Status 20 under 100 percent with no transfer info for this ID is rewritten to 21 with
		// -88, so the row no longer reports a transfer that is not running.
		if ((mData.mStatus == 20)
				&& (mData.mPercent < 100))
		{
			Log.d("--mdshttp",
					"--VideoView--downloading and percent <100");
			if (HttpDownloadUtil.getInstance()
					.getTransferFileInfo(mData.mID) == null)
			{
				Log.d("--mdshttp",
						"--VideoView--the download task do not exits, we set the status to pause");
				SmsProviderHelp.updateHttpUploadDownloadValues(getContext(),
						mData.mID, null, 21,
						-88);
			}

		} else if ((mData.mStatus == 10)
				&& (mData.mPercent < 100))
		{
			// This is the upload counterpart: status 10 with no tracked task becomes 11 with -88.
			Log.d("--mdshttp", "--VideoView--uploading and percent < 100");
			if (HttpDownloadUtil.getInstance()
					.getTransferFileInfo(mData.mID) == null)
			{
				Log.d("--mdshttp",
						"--VideoView--the upload task do not exits, we set the status to pause");
				SmsProviderHelp.updateHttpUploadDownloadValues(getContext(),
						mData.mID, null,
						11,
						-88);
			}
		}
	}

	/**
	 * Hands the local file in mBody to an external player; unlike PicView this does not check that
	 * the file exists, and a start that fails is only logged.
	 */
	private void startPickVideo()
	{
		Log.d("--mdshttp",
				" body " + mData.mBody);
		File file = new File(mData.mBody);
		Uri uri = Uri.fromFile(file);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, "video/*");
		try
		{
			getContext().startActivity(it);
		} catch (RuntimeException e)
		{
			Log.w("--mdshttp", "--VideoView--cannot start video player", e);
		}
	}

	/**
	 * Does nothing for video; playback starts from the play icon set up in setImgOrFileName
	 * instead.
	 */
	@Override
	void uploadSuccessClick()
	{

	}

	public interface onStartDownVideoListener
	{
		public void startDown(View v);
	}

	@Override
	void setImgOrFileName()
	{
		if (mData.mStatus == 24
				|| mData.mStatus == 20
				|| mData.mStatus == 32
				|| mData.mStatus == 30)
		{
			rootView.setBackgroundDrawable(new BitmapDrawable(mData.mBitmap));
			playIcon.setImageResource(R.drawable.message_play);
			// The listener receives this VideoView rather than the icon, so the receiver gets the
			// whole message view.
			playIcon.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Log.d("--mdshttp",
							"--VideoView--startDownVideo");
					if (mListener != null)
					{
						mListener.startDown(VideoView.this);
					}

				}
			});
		} else if (mData.mStatus == 23)
		{
			Log.d("--mdshttp", "--VideoView--download failed");
			rootView.setBackgroundResource(R.drawable.message_picture_failde);
		} else if (mData.mStatus == 22
				|| mData.mStatus == 12)
		{
			Log.d("--mdshttp",
					"--VideoView--download or upload success");
			// mBody serves as the local file path both for the inline MdsVideoView and later for
			// startPickVideo.
			videoView.setPath(mData.mBody);
			rootView.setBackgroundResource(R.color.transparent);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(MediaPlayer mp)
				{
					Log.d("--mdshttp",
							"--VideoView--onPrepared");
					// Once the player reports it is prepared, the play icon is marked clickable
					// and the video is positioned at 100 ms.
					playIcon.setClickable(true);
					videoView.seekTo(100);
				}
			});
			playIcon.setClickable(false);
			playIcon.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Log.d("--mdshttp",
							"--videoView--playicon--onclick--startPlay");
					startPickVideo();
				}
			});
		}

	}
}
