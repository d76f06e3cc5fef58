/*
 * Renders a picture message body. The constructor inflates the layout into this view and binds the
 * inherited progress bar and the image. setData compares the stored transfer state with what
 * HttpDownloadUtil still tracks for the message. The overridden hooks pick the thumbnail and open
 * the finished image in an external viewer.
 */
package com.valtanor.ui.sms.http.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valtanor.R;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.ui.sms.http.HttpDownloadUtil;
import com.valtanor.ui.sms.http.VerticalProgressBar;

import java.io.File;

public class PicView extends CommonBaseView
{
	private ImageView imageView = null;

	public PicView(Context context)
	{
		super(context);
		initView();
	}

	private void initView()
	{
		// Passing this as the parent attaches the layout's children directly to this view, so the
		// ID lookups on rootView find them.
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.body_type_picture, this);
		verticalPB = (VerticalProgressBar) rootView
				.findViewById(R.id.id_vertical_pb);
		imageView = (ImageView) rootView.findViewById(R.id.iv_message_body);

	}

	@Override
	public void setData(MessageCache data)
	{
		super.setData(data);
		// super.setData must run first because mData is read here. Status 20 with less than 100
		// percent is the state logged as downloading. If HttpDownloadUtil has no transfer info for
		// this ID, the stored row is rewritten to status 21 with -88, so it no longer claims a
		// transfer that is not running.
		if ((mData.mStatus == 20)
				&& (mData.mPercent < 100))
		{
			Log.d("--mdshttp",
					"--PicView--downloading and percent <100");
			if (HttpDownloadUtil.getInstance()
					.getTransferFileInfo(mData.mID) == null)
			{
				Log.d("--mdshttp",
						"--PicView--the download task do not exits, we set the status to pause");
				SmsProviderHelp.updateHttpUploadDownloadValues(getContext(),
						mData.mID, null, 21,
						-88);
			}

		} else if ((mData.mStatus == 10)
				&& (mData.mPercent < 100))
		{
			// This is the upload counterpart: status 10 with no tracked task for the ID is
			// rewritten to 11 with -88.
			Log.d("--mdshttp", "--PicView--uploading and percent < 100");
			if (HttpDownloadUtil.getInstance()
					.getTransferFileInfo(mData.mID) == null)
			{
				Log.d("--mdshttp",
						"--PicView--the upload task do not exits, we set the status to pause");
				SmsProviderHelp.updateHttpUploadDownloadValues(getContext(),
						mData.mID, null,
						11,
						-88);
			}
		}
	}

	@Override
	void uploadSuccessClick()
	{
		// mBody is used as a local file path; when it is missing or is a directory, the click does
		// nothing.
		File image = new File(mData.mBody);
		if (image.exists() && image.isFile())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(image), "image/*");
			try
			{
				getContext().startActivity(intent);
			} catch (Exception e)
			{
				Log.e("--mdshttp",
						"Failed to open image in photo. " + e.getMessage());
			}
		}
	}

	@Override
	void setImgOrFileName()
	{
		if (null != imageView)
		{
			if (null != mData.mBitmap)
			{
				// Statuses 20, 23 and 21 show the failure drawable even when a bitmap is cached,
				// as does a null bitmap.
				if (mData.mStatus != 20
						&& mData.mStatus != 23
						&& mData.mStatus != 21)
				{
					imageView.setImageBitmap(mData.mBitmap);
				} else
				{
					imageView
							.setImageResource(R.drawable.message_picture_failde);
				}

			} else
			{
				imageView.setImageResource(R.drawable.message_picture_failde);
			}
		}

	}
}
