/*
 * Sorts device images from the media store into three groups (paths under FilesUtil.CAMERA_PATH,
 * paths under FilesUtil.MDS_PATH, and all others) and shows a count for each. onCreateView asks
 * the media scanner to rescan external storage, then starts an asynchronous MediaStore query,
 * newest-modified first; onQueryComplete fills the three lists and updates the counters. Tapping a
 * group posts its list to the handler set with setHandler, under IMAGES_LIST with what set to
 * CAMERA, MDS or OTHERS, the key FragmentImagesGrid reads back.
 */
package com.valtanor.ui.sms;

import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.sms.FilesUtil;
import com.valtanor.sms.ImageInfo;

import java.util.ArrayList;

public class FragmentImagesList extends Fragment implements View.OnClickListener {

	private LinearLayout mCameraLayout;
	private LinearLayout mMdsLayout;
	private LinearLayout mPictureLayout;

	private TextView mTvCameraCount;
	private TextView mTvMdsCount;
	private TextView mTvPictrueCount;

	/**
	 * onClick obtains its message from this handler, so setHandler has to run before any group can
	 * be tapped.
	 */
	private Handler mHandler;//use for communicate with activity 

	private ArrayList<ImageInfo> mImageInfos;
	private ArrayList<ImageInfo> mCameraInfos;
	private ArrayList<ImageInfo> mMdsInfos;
	private ImagesQueryHandle mQueryHandle;

	/**
	 * Lets onQueryComplete tell this query apart from any other started on the same handler.
	 */
	private static final int IMAGES_QUERY_TOKEN = 100;

	public static final String IMAGES_LIST = "images_list";
	public static final int CAMERA = 1;
	public static final int MDS = 2;
	public static final int OTHERS = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("images list on create View", "pop back");
		View layout = inflater.inflate(R.layout.images_list_fragment,
				container, false);
		mCameraLayout = (LinearLayout) layout.findViewById(R.id.llayout_camera);
		mCameraLayout.setOnClickListener(this);
		mTvCameraCount = (TextView) layout.findViewById(R.id.tv_images_camera);

		mMdsLayout = (LinearLayout) layout.findViewById(R.id.llayout_mds);
		mMdsLayout.setOnClickListener(this);
		mTvMdsCount = (TextView) layout.findViewById(R.id.tv_images_mds);

		mPictureLayout = (LinearLayout) layout.findViewById(R.id.llayout_picture);
		mPictureLayout.setOnClickListener(this);
		mTvPictrueCount = (TextView) layout.findViewById(R.id.tv_images_picture);

		// The lists are created fresh each time the view is created, so coming back from the back
		// stack queries again and rebuilds them from scratch.
		mQueryHandle = new ImagesQueryHandle(getContentResolver());
		mImageInfos = new ArrayList<ImageInfo>();
		mCameraInfos = new ArrayList<ImageInfo>();
		mMdsInfos = new ArrayList<ImageInfo>();
		startScanImages();
		startQueryImages();
		return layout;
	}

	private class ImagesQueryHandle extends AsyncQueryHandler {
		public ImagesQueryHandle(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case IMAGES_QUERY_TOKEN:
				queryImagesCompelete(cursor);
				break;

			default:
				break;
			}
		}
	}

	private ContentResolver getContentResolver() {
		return getActivity().getContentResolver();
	}

	/**
	 * The broadcast is only sent, not awaited, so the query started right after it does not wait
	 * for scanning to finish.
	 */
	private void startScanImages() {
		if (Build.VERSION.SDK_INT >= 16) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(Environment
					.getExternalStorageDirectory());
			mediaScanIntent.setData(contentUri);
			getActivity().sendBroadcast(mediaScanIntent);
		} else {
			getActivity().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}

	}

	private void startQueryImages() {
			// Newest-modified first, and rows are appended in cursor order, so each group keeps
			// that order.
			String sortOrder = ImageColumns.DATE_MODIFIED + " desc";
			mQueryHandle.startQuery(IMAGES_QUERY_TOKEN, null,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, sortOrder);
	}

	/**
	 * An empty cursor leaves all lists empty but still sets the counters to "(0)", while a null
	 * cursor leaves the counters untouched. A row goes to the first group whose path test matches,
	 * camera before FilesUtil.MDS_PATH, and is never added to two groups.
	 */
	private void queryImagesCompelete(Cursor cursor) {
		if (cursor != null) {
			if (!cursor.moveToFirst() || cursor.getCount() == 0) {

			} else {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String name = cursor.getString(cursor
							.getColumnIndex(ImageColumns.DISPLAY_NAME));
					String path = cursor.getString(cursor
							.getColumnIndex(ImageColumns.DATA));
					int size = cursor.getInt(cursor
							.getColumnIndex(ImageColumns.SIZE));
					if (!isAvailablePic(name,size)) {
						Log.d("FragmentImagesList", "--is not available--path:"+path);
						//if is not available,do nothing
					}else{
					ImageInfo info = new ImageInfo(name, path, size);
					if (FilesUtil.filterPath(path, FilesUtil.CAMERA_PATH)) {
						mCameraInfos.add(info);
					} else if (FilesUtil.filterPath(path, FilesUtil.MDS_PATH)) {
						mMdsInfos.add(info);
					} else {
						mImageInfos.add(info);
					}
					}
					cursor.moveToNext();
				}
			}
			updateImagesCount();
		}
	}

	/**
	 * Skips rows whose display name is null or empty or whose size is 0.
	 */
	private boolean isAvailablePic(String name, int size) {
		if(TextUtils.isEmpty(name)||size == 0)
		return false;
		return true;
	}

	private void updateImagesCount() {
		mTvCameraCount
		.setText("(" + String.valueOf(mCameraInfos.size()) + ")");
		mTvMdsCount.setText("(" + String.valueOf(mMdsInfos.size()) + ")");
		mTvPictrueCount.setText("(" + String.valueOf(mImageInfos.size()) + ")");
	}

	@Override
	public void onClick(View v) {
		Log.d("missyou", "have click");
		// A group with no images sends nothing and the obtained message goes unused; otherwise the
		// list travels as a Serializable in the message data.
		Message message = mHandler.obtainMessage();
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.llayout_camera:
			if (mCameraInfos.size() != 0) {
				data.putSerializable(IMAGES_LIST, mCameraInfos);
				message.setData(data);
				message.what = CAMERA;
				mHandler.sendMessage(message);
			}
			break;
		case R.id.llayout_mds:
			if (mMdsInfos.size() != 0) {
				data.putSerializable(IMAGES_LIST, mMdsInfos);
				message.setData(data);
				message.what = MDS;
				mHandler.sendMessage(message);
			}
			break;
		case R.id.llayout_picture:
			if (mImageInfos.size() != 0) {
				data.putSerializable(IMAGES_LIST, mImageInfos);
				message.setData(data);
				message.what = OTHERS;
				mHandler.sendMessage(message);
			}
			break;
		default:
			break;
		}
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
}
