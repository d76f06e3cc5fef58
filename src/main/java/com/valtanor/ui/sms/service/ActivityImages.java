/*
 * Lists the device's images in a grid and returns the picked ones to the calling activity.
 * onCreate starts an asynchronous MediaStore query, newest modified first. The handler callback
 * fills mImageInfos with rows whose path passes FilesUtil.filterPath, then refreshes the grid. The
 * adapter draws cells from an in-memory LRU cache and decodes thumbnails in background tasks only
 * when scrolling stops or the first items appear. Selection lives in mChoiceIndex or mChecked, and
 * the upload button puts the chosen ImageInfo objects into the result Intent under "result" before
 * finishing.
 */
package com.valtanor.ui.sms.service;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.valtanor.R;
import com.valtanor.sms.FilesUtil;
import com.valtanor.sms.ImageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class ActivityImages extends ActivityFileBase {
	public static final boolean DEBUG = true;
	public static final String TAG = "ActivityImages";
	private GridView mGridView;
	private ImagesAdapter mAdapter;
	private ArrayList<ImageInfo> mImageInfos;
	private static final int IMAGES_QUERY_TOKEN = 100;
	private ImagesQueryHandle mQueryHandle;
	private LayoutInflater mInflater;
	private Button mUploadImage;
	/**
	 * Decides whether mChoiceIndex or mChecked drives the checkboxes and uploadImage.
	 */
	private boolean mIsSingleChoice = true;// 默认只能单次选择
	/**
	 * Position of the single chosen image, or -1 when none is chosen; in that case uploadImage
	 * returns without setting a result.
	 */
	private int mChoiceIndex = -1;

	/**
	 * Holds the positions checked in multi-choice mode; unchecking deletes the key, so every
	 * stored key means checked.
	 */
	private SparseBooleanArray mChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		mQueryHandle = new ImagesQueryHandle(getContentResolver());
		startQueryImages();
		initTitleBar();
	}

	private void initTitleBar() {
		getTitleView().setText(R.string.file_icon);
	}

	/**
	 * The base onCreate calls this before this class's onCreate body continues, so mImageInfos,
	 * the grid and the adapter exist before the query starts.
	 */
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_images);
		mImageInfos = new ArrayList<>();
		mGridView = (GridView) findViewById(R.id.gv_images);
		mAdapter = new ImagesAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnScrollListener(mAdapter);
		mUploadImage = (Button) findViewById(R.id.upload_picture);
		mUploadImage.setText("上传");
		mUploadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadImage();
			}
		});
	}

	protected void uploadImage() {
		ArrayList<ImageInfo> result = new ArrayList<>();
		if (mIsSingleChoice) {
			if (mChoiceIndex == -1) {
				return;
			}
			// Adapter positions equal list indexes here, because getItemId and getItem both use
			// the position directly.
			result.add(mImageInfos.get(mChoiceIndex));
			Log.d("--yhl--", "result will add" + result.size());
		} else {
			if (mChecked.size() == 0)
				return;
			// SparseBooleanArray keeps keys in ascending order, so results follow grid order
			// rather than click order.
			for (int i = 0; i < mChecked.size(); i++) {
				int positon = mChecked.keyAt(i);
				if (DEBUG) {
					Log.d(TAG, "we check item position" + positon);
				}
				result.add(mImageInfos.get(positon));
			}
		}
		Intent data = new Intent();
		// The list travels as a Serializable extra, so its ImageInfo elements must be serializable
		// too.
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
		finish();

	}

	private void startQueryImages() {
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
		mQueryHandle.startQuery(IMAGES_QUERY_TOKEN, null,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				sortOrder);
	}

	private void queryImagesCompelete(Cursor cursor) {
		if (cursor != null) {
			// An empty cursor skips the loop but still refreshes the grid.
			if (cursor.moveToFirst() && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String name = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					int size = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Images.Media.SIZE));
					ImageInfo info = new ImageInfo(name, path, size);
					// Only paths that pass FilesUtil.filterPath against MDS_PATH are kept, so grid
					// positions count kept rows, not cursor rows.
					if (FilesUtil.filterPath(path, FilesUtil.MDS_PATH)) {
						mImageInfos.add(info);
					}
					cursor.moveToNext();
				}
			}
			refreshGrid();
		}
	}

	private void refreshGrid() {
		mAdapter.notifyDataSetChanged();
	}

	private class ImagesQueryHandle extends AsyncQueryHandler {

		public ImagesQueryHandle(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Only the image query token is handled; any other token is ignored.
			if (token == IMAGES_QUERY_TOKEN) {
				queryImagesCompelete(cursor);
			}
		}

	}

	private class ImagesAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {
		private int mFirstVisibleItem;

		private int mVisibleItemCount;
		private boolean isFirstEnter = true;

		public ImagesAdapter() {
			// The cache gets one sixth of the maximum heap, measured in bytes because sizeOf
			// returns byte counts. For example, a 96 MB heap gives a 16 MB cache.
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			int cacheSize = maxMemory / 6;
			Log.d("--yhl--", "cacheSize" + cacheSize);
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {
					super.entryRemoved(evicted, key, oldValue, newValue);
				}
			};
		}

		@Override
		public int getCount() {
			return mImageInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String path = mImageInfos.get(position).getPath();
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.image_item, parent,
						false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_picture_item);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_picture_item);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			// 复用的视图也要更新路径标记，后台加载按标记查找视图
			holder.imageView.setTag(path);

			// Only a cached bitmap is applied. On a miss the recycled view keeps its previous
			// image until loadBitmaps fills it.
			setImageView(path, holder.imageView);
			// A recycled view may carry another position's state, so the checkbox is reset and
			// then re-derived from the selection model.
			holder.checkBox.setChecked(false);
			if (mIsSingleChoice) {
				if (position == mChoiceIndex) {
					holder.checkBox.setChecked(true);
				}
			} else {
				if (mChecked.get(position)) {
					holder.checkBox.setChecked(true);
				}
			}
			final int index = position;
			final CheckBox box = holder.checkBox;
			// The listener reads the box after the click has toggled it. In single-choice mode
			// notifyDataSetChanged redraws the grid, so the previously chosen cell loses its
			// check.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mIsSingleChoice) {
						if (box.isChecked()) {
							mChoiceIndex = index;
						} else {
							mChoiceIndex = -1;
						}
						notifyDataSetChanged();
					} else {
						if (box.isChecked()) {
							mChecked.put(index, true);
						} else {
							mChecked.delete(index);
						}
						updateCheckedCount();
					}
				}
			});
			return convertView;
		}

		protected void updateCheckedCount() {
			if (mChecked.size() == 0) {

			}
		}

		public void setImageView(String path, ImageView imageView) {
			Bitmap bitmap = getBitmapFromMemoryCache(path);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		private class Holder {
			CheckBox checkBox;
			ImageView imageView;
		}

		private LruCache<String, Bitmap> mMemoryCache;

		public Bitmap getBitmapFromMemoryCache(String key) {
			return mMemoryCache.get(key);
		}

		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			// The bitmap is put only on a miss, so an existing entry is never replaced.
			if (getBitmapFromMemoryCache(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}

		private Set<BitmapWorkerTask> taskCollection = new HashSet<BitmapWorkerTask>();

		/**
		 * Cache hits in the visible range are applied to the view found by its path tag, and
		 * misses start a BitmapWorkerTask. Any exception is printed and ends the loop early.
		 */
		private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
			try {
				for (int i = firstVisibleItem; i < firstVisibleItem
						+ visibleItemCount; i++) {
					String path = mImageInfos.get(i).getPath();
					Bitmap bitmap = getBitmapFromMemoryCache(path);
					if (bitmap == null) {
						BitmapWorkerTask task = new BitmapWorkerTask();
						taskCollection.add(task);
						task.execute(path);
					} else {
						ImageView imageView = (ImageView) mGridView
								.findViewWithTag(path);
						if (imageView != null && bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

			private String path;

			@Override
			protected Bitmap doInBackground(String... params) {
				path = params[0];
				Bitmap bitmap = createBitmapFromFile(path);
				if (bitmap != null) {
					addBitmapToMemoryCache(path, bitmap);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// The cell is looked up by path tag on completion because it may have been
				// recycled meanwhile. In that case findViewWithTag returns null or whichever cell
				// now shows this path.
				ImageView imageView = (ImageView) mGridView
						.findViewWithTag(path);
				if (imageView != null && bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				taskCollection.remove(this);
			}

			private Bitmap createBitmapFromFile(String path) {
				// The first pass uses inJustDecodeBounds to read only the dimensions. The second
				// pass decodes at sample size 8 in RGB_565, so a 4000x3000 photo becomes 500x375
				// at 2 bytes per pixel, or 375,000 bytes.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inInputShareable = true;
				opts.inPurgeable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				BitmapFactory.decodeFile(path, opts);

				int imageHeight = opts.outHeight;
				int imageWidth = opts.outWidth;
				int sampleSize = getSampleSize(imageWidth, imageHeight);
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sampleSize;
				return BitmapFactory.decodeFile(path, opts);
			}

			// 缩略图采样比例，固定为8
			private int getSampleSize(int width, int height) {
				return 8;
			}
		}

		public void cancelAllTasks() {
			if (taskCollection != null) {
				for (BitmapWorkerTask task : taskCollection) {
					// cancel(false) does not interrupt a running decode, which still caches its
					// bitmap; AsyncTask then skips onPostExecute for it.
					task.cancel(false);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Decoding starts only when scrolling becomes idle; any other scroll state cancels the
			// tasks in progress.
			if (scrollState == SCROLL_STATE_IDLE) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			} else {
				cancelAllTasks();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (DEBUG) {
				Log.d("missyou", "on scroll view the firstVisibleItem "
						+ firstVisibleItem + "visible Item" + visibleItemCount);
			}
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// onScrollStateChanged does not fire before the first scroll, so the first non-empty
			// onScroll triggers one load, and isFirstEnter stops later calls from repeating it.
			if (isFirstEnter && visibleItemCount > 0) {
				loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnter = false;
			}
		}
	}
}
