/*
 * Loads every image in external MediaStore through an asynchronous query, newest-modified first,
 * and sorts the rows into camera, MDS and other lists by path. onCreateView creates the lists,
 * asks older platforms for a media rescan, then starts the query. onQueryComplete hands the cursor
 * to queryImagesCompelete, which fills the lists and writes their sizes into three count labels.
 * Clicking a list's row sends that list in a Message to the Handler given through setHandler, so
 * setHandler must be called before the first click.
 */
package com.valtanor.gh650.sms;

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

	public static final String IMAGES_LIST = "images_list";
	/**
	 * Message.what values that tell the handler which list the attached images came from.
	 */
	public static final int CAMERA = 1;
	public static final int MDS = 2;
	public static final int OTHERS = 3;

	/**
	 * Token passed to startQuery so that onQueryComplete can recognize this query's cursor; any
	 * other token is ignored.
	 */
	private static final int IMAGES_QUERY_TOKEN = 100;

	private LinearLayout mCameraLayout;
	private TextView mTvCameraCount;
	private LinearLayout mMdsLayout;
	private TextView mTvMdsCount;
	private LinearLayout mPictureLayout;
	private TextView mTvPictrueCount;
	private ArrayList<ImageInfo> mCameraInfos;
	private ArrayList<ImageInfo> mMdsInfos;
	private ArrayList<ImageInfo> mImageInfos;
	private ImagesQueryHandle mQueryHandle;
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("images list on create View", "pop back");
		View layout = inflater.inflate(R.layout.images_list_fragment_gh650, container,
				false);

		mCameraLayout = (LinearLayout) layout.findViewById(R.id.llayout_camera);
		mCameraLayout.setOnClickListener(this);
		mTvCameraCount = (TextView) layout.findViewById(R.id.tv_images_camera);
		mMdsLayout = (LinearLayout) layout.findViewById(R.id.llayout_mds);
		mMdsLayout.setOnClickListener(this);
		mTvMdsCount = (TextView) layout.findViewById(R.id.tv_images_mds);
		mPictureLayout = (LinearLayout) layout
				.findViewById(R.id.llayout_picture);
		mPictureLayout.setOnClickListener(this);
		mTvPictrueCount = (TextView) layout.findViewById(R.id.tv_images_picture);
		mQueryHandle = new ImagesQueryHandle(getContentResolver());
		// The lists are recreated on each view creation before the query starts, so each one holds
		// only the rows of the latest query.
		mImageInfos = new ArrayList<ImageInfo>();
		mCameraInfos = new ArrayList<ImageInfo>();
		mMdsInfos = new ArrayList<ImageInfo>();
		startScanImages();
		startQueryImages();
		mCameraLayout.requestFocus();
		return layout;
	}

	private ContentResolver getContentResolver() {
		return getActivity().getContentResolver();
	}

	private void startScanImages() {
		// On older platforms, asks the media scanner to rescan external storage. The query below may run before the
		// scan finishes, so it can miss new files.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getActivity()
					.sendBroadcast(
							new Intent(
									Intent.ACTION_MEDIA_MOUNTED,
									Uri.parse("file://"
											+ Environment
													.getExternalStorageDirectory())));
		}
	}

	private void startQueryImages() {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String selection = null;
		// No projection or selection is given, so all columns of all rows come back, sorted by
		// modification date, most recent first.
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc" ;
		mQueryHandle.startQuery(IMAGES_QUERY_TOKEN, null, uri, null, selection,
				null, sortOrder);
	}

	private void queryImagesCompelete(Cursor cursor) {
		if (cursor != null) {
			// A null cursor skips everything, including the count labels; an empty one only
			// refreshes the labels.
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				if (count != 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String displayName = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
						String imagePath = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
						int imageSize = cursor
								.getInt(cursor
										.getColumnIndex(MediaStore.Images.Media.SIZE));
						// Rows with a missing or empty display name, or a size of zero, are
						// skipped. The cursor must still advance before continue, or the loop
						// would read the same row forever.
						if (!isAvailablePic(displayName, imageSize)) {
							Log.d("FragmentImagesList", "--is not available--path:" + imagePath);
							cursor.moveToNext();
							continue;
						}
						Log.d("FragmentImagesList", "--path:" + imagePath);
						ImageInfo info = new ImageInfo(displayName, imagePath,
								imageSize);
						// Camera paths are checked first, so a path matching both CAMERA_PATH and
						// MDS_PATH goes to the camera list; a path matching neither goes to the
						// general list.
						if (FilesUtil.filterPath(imagePath,
								FilesUtil.CAMERA_PATH)) {

							mCameraInfos.add(info);
						} else if (FilesUtil.filterPath(imagePath,
								FilesUtil.MDS_PATH)) {
							mMdsInfos.add(info);
						} else {
							mImageInfos.add(info);
						}
						cursor.moveToNext();
					}
				}
			}
			updateImagesCount();
		}
	}

	private boolean isAvailablePic(String displayName, int imageSize) {
		if (displayName == null || displayName.length() == 0 || imageSize == 0) {
			return false;
		} else {
			return true;
		}
	}

	private void updateImagesCount() {
		// Each label shows its count in parentheses, for example "(12)".
		mTvCameraCount.setText("(" + String.valueOf(mCameraInfos.size())
				+ ")");
		mTvMdsCount.setText("(" + String.valueOf(mMdsInfos.size())
				+ ")");
		mTvPictrueCount.setText("(" + String.valueOf(mImageInfos.size())
				+ ")");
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
			}
		}
	}

	@Override
	public void onClick(View v) {
		Log.d("missyou", "have click");
		Message message = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.llayout_camera:
			// An empty list sends nothing. The list is stored under IMAGES_LIST, the key
			// FragmentImagesGrid reads in onCreate and changedData.
			if (mCameraInfos.size() != 0) {
				bundle.putSerializable(IMAGES_LIST, mCameraInfos);
				message.setData(bundle);
				message.what = CAMERA;
				mHandler.sendMessage(message);
			}
			break;
		case R.id.llayout_mds:
			if (mMdsInfos.size() != 0) {
				bundle.putSerializable(IMAGES_LIST, mMdsInfos);
				message.setData(bundle);
				message.what = MDS;
				mHandler.sendMessage(message);
			}
			break;
		case R.id.llayout_picture:
			if (mImageInfos.size() != 0) {
				bundle.putSerializable(IMAGES_LIST, mImageInfos);
				message.setData(bundle);
				message.what = OTHERS;
				mHandler.sendMessage(message);
			}
			break;
		default:
			break;
		}
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
