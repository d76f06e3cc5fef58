/*
 * Shows a list of images as a three-column grid of thumbnails, lets the user pick one (or, with
 * single choice off, the positions held in mChecked), and returns the picks to the hosting
 * activity. The list arrives in the fragment arguments or through changedData, under
 * FragmentImagesList.IMAGES_LIST. The inner adapter draws each cell only from an in-memory bitmap
 * cache. Background decode tasks fill that cache for the visible range when scrolling settles. A
 * tap toggles the selection, a long press opens the file in an external viewer, and the option
 * menu item sends the result and finishes the activity.
 */
package com.valtanor.gh650.sms;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.sms.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FragmentImagesGrid extends Fragment implements View.OnClickListener {

	public static final String TAG = "ImagesGrid";
	private GridView mGridView;
	private ImagesAdapter mAdapter;
	private LayoutInflater mInflater;
	private ArrayList<ImageInfo> mImageInfos;
	private ArrayList<ImageInfo> mResultInfos;
	private TextView mTvNumber;
	private ImageButton mIbtSend;
	/**
	 * Positions marked as chosen. In single-choice mode getView keeps it matching mChoiceIndex,
	 * and in multi-choice mode finishActivityOnresult reads its keys.
	 */
	private SparseBooleanArray mChecked;
	private Dialog mImageDialog;
	private ViewGroup mDialogView;
	private ImageView mIvDialogPre;
	private Button mBtDialogOk;
	private Button mBtDialogCancel;

	private boolean mIsSingleChoice = true;
	/**
	 * Selected grid position in single-choice mode, or -1 when nothing is selected.
	 */
	private int mChoiceIndex = -1;
	private Bitmap mBitmap;
	private Context mContext;
	public static final String IMAGES = "images";
	public static final String IMAGES_PATH = "images_path";
	/**
	 * Target thumbnail edge in pixels, a third of the screen width, so cells are square; on a
	 * 720-pixel-wide screen it is 240.
	 */
	private int mGridWidth;
	private int mGridHeight;
	private GotaOptionMenu mMenu = null;
	private String[] mMenuData = null;
	public static final boolean DEBUG = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are expected to hold the image list under the key FragmentImagesList uses;
		// without arguments the grid starts empty.
		if (getArguments() != null) {
			mImageInfos = (ArrayList<ImageInfo>) getArguments().get(
					FragmentImagesList.IMAGES_LIST);
		} else {
			mImageInfos = new ArrayList<ImageInfo>();
		}
		mResultInfos = new ArrayList<ImageInfo>();
		mContext = getActivity();
		mInflater = LayoutInflater.from(mContext);
		mChecked = new SparseBooleanArray();
		mGridWidth = getActivity().getResources().getDisplayMetrics().widthPixels / 3;
		mGridHeight = mGridWidth;
		mMenuData = new String[] { getActivity().getResources().getString(
				R.string.send_bt) };
        // The menu has one entry, the send label, and its listener ignores the id, so a click on
        // any item returns the result.
        mMenu = new GotaOptionMenu(getActivity(), mMenuData, mMenuClickListener);
	}

	public GotaOptionMenu getOptionMenu(){
		return mMenu;
	}

	private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {

        @Override
        public void onItemClick(int id) {
        	finishActivityOnresult();
        }

    };
	/**
	 * Builds the full-screen preview dialog from its layout; previewImage calls it only while
	 * mDialogView is still null, so it is built once.
	 */
	private void createDialog() {
		mImageDialog = new Dialog(getActivity(), R.style.AletDialogFullScreen);
		mDialogView = (ViewGroup) mInflater.inflate(R.layout.image_dialog,
				null, false);
		mIvDialogPre = (ImageView) mDialogView
				.findViewById(R.id.iv_image_dialog);
		mBtDialogOk = (Button) mDialogView.findViewById(R.id.bt_select_ok);
		mBtDialogCancel = (Button) mDialogView
				.findViewById(R.id.bt_select_cancel);
		mImageDialog.setContentView(mDialogView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.images_grid_fragment_gh650, container,
				false);
		mGridView = (GridView) layout.findViewById(R.id.gv_images);
		// The adapter also serves as click, long-click and scroll listener, so all grid events go
		// through it.
		mAdapter = new ImagesAdapter(mGridView);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mAdapter);
		mGridView.setOnItemLongClickListener(mAdapter);

		mGridView.setOnScrollListener(mAdapter);
		mGridView.requestFocus();
		// The measured sizes are still zero here, because no measure pass has run on the freshly
		// inflated view.
		if (DEBUG) Log.d(TAG, "grid view width and height"
				+ mGridView.getMeasuredHeight() + "//"
				+ mGridView.getMeasuredWidth());
		return layout;
	}

	/**
	 * Adapter over mImageInfos that also handles taps, long presses and scrolling. Cells show only
	 * bitmaps already in mMemoryCache, which BitmapWorkerTask fills.
	 */
	private class ImagesAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		/**
		 * Holds the tasks started by loadBitmaps; onPostExecute removes a finished task, and
		 * cancelAllTasks cancels each one still held.
		 */
		private Set<BitmapWorkerTask> taskCollection;
		private LruCache<String, Bitmap> mMemoryCache;
		private GridView mImagesGrid;
		/**
		 * 记录第1个图片的下标
		 */
		private int mFirstVisibleItem = -1;
		private int mVisibleItemCount;
		/**
		 * 判断是否是第一次进入
		 */
		private boolean isFirstEnter = true;

		public ImagesAdapter(GridView gridView) {
			this.mFirstVisibleItem = -1;
			mImagesGrid = gridView;
			taskCollection = new HashSet<BitmapWorkerTask>();
			// The cache budget is a sixth of the heap limit in bytes, and sizeOf counts each
			// bitmap by its byte count. A 192 MB limit, for example, allows 32 MB of thumbnails
			// before the least recently used entries are evicted.
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			int cacheSize = maxMemory / 6;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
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
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (DEBUG) Log.d(TAG, "item click xxxxxxxxxxx");
	        Log.d("testuser", "item click xxxxxxxxxxx");
			// Tapping the selected cell again clears the choice, and tapping another cell moves
			// it; notifyDataSetChanged then redraws every checkbox.
			if (mChoiceIndex == position) {
				mChoiceIndex = -1;
			} else {
				mChoiceIndex = position;
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String imagePath = mImageInfos.get(position).getPath();
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.picture_item_gh650, parent,
						false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_picture_item);
				holder.checkBox = (ImageView) convertView
						.findViewById(R.id.cb_picture_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (DEBUG) Log.d(TAG, "--setTag--path:" + imagePath + "--position:"
					+ position);
			// Tagging the image view with its path means a findViewWithTag lookup reaches the cell
			// only while it still shows that path. A recycled view gets a new tag here, so late
			// results for its old path no longer find it.
			holder.imageView.setTag(imagePath);
			// Only a cached bitmap is shown; otherwise the cell is cleared and waits for
			// loadBitmaps to decode the image.
			setImageView(imagePath, holder.imageView);
			// Selection marks and mChecked are updated only in single-choice mode.
			if (mIsSingleChoice) {
				if (position == mChoiceIndex) {
					holder.checkBox.setBackgroundResource(R.drawable.checkbox_s);
					mChecked.put(position, true);
				} else {
					holder.checkBox.setBackgroundResource(R.drawable.checkbox);
					mChecked.delete(position);
				}
			}
			return convertView;
		}

		/**
		 * With no checked positions the count text is blanked and the send button made
		 * unclickable; with three checked it reads "(3)".
		 */
		protected void updateCheckedCount() {
			if (mChecked.size() == 0) {
				mTvNumber.setText("");
				mIbtSend.setClickable(false);
			} else {
				mIbtSend.setClickable(true);
				mTvNumber.setText("(" + String.valueOf(mChecked
					.size())+ ")");
			}
		}

		public void setImageView(String path, ImageView imageView) {
			Bitmap bitmap = getBitmapFromMemoryCache(path);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageDrawable(null);
			}
		}

		public Bitmap getBitmapFromMemoryCache(String key) {
			return mMemoryCache.get(key);
		}

		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			// The first bitmap stored for a path is kept, and a later decode of the same path is
			// dropped.
			if (getBitmapFromMemoryCache(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}

		private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
			try {
				if (DEBUG) Log
						.d(TAG, "--loadBitmaps--firstVisibleItem:"
								+ firstVisibleItem + "--visibleItemCount:"
								+ visibleItemCount);
				// Walks the positions from firstVisibleItem to firstVisibleItem + visibleItemCount
				// - 1. Cached paths are drawn at once, and each missing one gets its own task.
				for (int i = firstVisibleItem; i < firstVisibleItem
						+ visibleItemCount; i++) {
					String imageUrl = mImageInfos.get(i).getPath();
					Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
					if (DEBUG) Log.d(TAG, "--loadBitmaps--i:" + i
							+ "--path:" + imageUrl + "--bitmap:" + bitmap);
					if (bitmap == null) {
						BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask();
						taskCollection.add(bitmapWorkerTask);
						bitmapWorkerTask.execute(imageUrl);
					} else {
						ImageView imageView = (ImageView) mImagesGrid
								.findViewWithTag(imageUrl);
						if (imageView != null && bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			} catch (Exception e) {
				// Any exception stops the loop and is only printed, so the rest of the range stays
				// unloaded.
				e.printStackTrace();
			}
		}

		/**
		 * 取消所有正在下载或等待下载的任务。
		 */
		public void cancelAllTasks() {
			// Cancelling with false lets a running decode finish, so its bitmap still enters the
			// cache. AsyncTask then skips onPostExecute, so that cell is not updated by the task.
			if (taskCollection != null) {
				for (BitmapWorkerTask task : taskCollection) {
					task.cancel(false);
				}
			}
		}

		/**
		 * Decodes one file into a thumbnail off the main thread. The path comes from the first
		 * execute argument and is kept for the lookup in onPostExecute.
		 */
		class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
			private String path;

			@Override
			protected Bitmap doInBackground(String... params) {
				path = params[0];
				Bitmap bitmap = createBitmapFromFile(path);
				if (bitmap != null) {
					// Caching happens on the worker thread, so getView can use the bitmap later
					// even if its cell is gone when the task ends.
					addBitmapToMemoryCache(path, bitmap);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (DEBUG) Log.d(TAG, "--onPostExecute--path:" + path);
				// The cell is found by its path tag, so nothing is set if it scrolled away or was
				// reused for another image.
				ImageView imageView = (ImageView) mGridView
						.findViewWithTag(path);
				if (imageView != null && result != null) {
					imageView.setImageBitmap(result);
			    }
				taskCollection.remove(this);
			}

			/**
			 * Decodes in two passes: the first, with inJustDecodeBounds, reads only the
			 * dimensions. The second decodes the pixels in RGB_565, two bytes per pixel,
			 * subsampled by getSampleSize. A failed decode returns null, and nothing is cached.
			 */
			private Bitmap createBitmapFromFile(String path) {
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
				Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
				return bitmap;
			}

			/**
			 * Returns 1 when the image fits in one cell, else the larger of the width and height
			 * ratios. A 1920x1440 image against 240-pixel cells gives ratios 8 and 6, so every
			 * eighth pixel is kept.
			 */
			private int getSampleSize(int imageWidth, int imageHeight) {
				int inSampleSize = 1;
				if (imageWidth > mGridWidth || imageHeight > mGridHeight) {
					int widthRatio = Math
							.round((float) imageWidth / mGridWidth);
					int heightRatio = Math.round(imageHeight / mGridHeight);
					if (widthRatio > heightRatio) {
						inSampleSize = widthRatio;
					} else {
						inSampleSize = heightRatio;
					}
				}
				return inSampleSize;
			}

		}

		/**
		 * 滚动停止时，开始加载可见项的图片，滚动时，取消所有正在下载的任务。
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (DEBUG) Log.d(TAG, "--onScrollStateChanged--scrollState:"
					+ scrollState);
			// The idle state reloads the last range that onScroll recorded. Any other state
			// cancels pending decodes, so scrolling does not queue loads for cells that only pass
			// by.
			if (scrollState == SCROLL_STATE_IDLE) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			} else {
				cancelAllTasks();
			}
		}

		/**
		 * 滚动时调用。
		 */
		@Override
		public void onScroll(AbsListView view, int _firstVisibleItem,
				int _visibleItemCount, int totalItemCount) {
			Log.d("missyou","on scroll view the firstVisibleItem " 
				+ _firstVisibleItem + "visible Item" + _visibleItemCount);
			mVisibleItemCount = _visibleItemCount;
			// mFirstVisibleItem starts at -1, so the first call with visible items always loads;
			// later calls load only when the first visible position has moved.
			if (mFirstVisibleItem == _firstVisibleItem) {
				if (DEBUG) Log.d(TAG, "--onScroll--firstVisibleItem:"
						+ _firstVisibleItem + "--is not change");
			} else if (isFirstEnter && _visibleItemCount > 0) {
				// load the visible images whenever the first visible item changes
				mFirstVisibleItem = _firstVisibleItem;
				loadBitmaps(_firstVisibleItem, _visibleItemCount);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so it is not also handled as a tap.
			previewImage(position);
			return true;
		}

		private class Holder {
			ImageView imageView;
			ImageView checkBox;
		}
	}

	private void previewImage(int position) {
		if (mDialogView == null) {
			createDialog();
		}
		ImageInfo info = mImageInfos.get(position);
		String path = info.getPath();
		File file = new File(path);
		if (file != null && file.isFile()) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			try {
				startActivity(intent);
			} catch (Exception e) {
				if (DEBUG) Log
						.d(TAG, "failed to open the image in photo");
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	protected void recycler() {
	}

	/**
	 * Replaces the list from a bundle keyed by FragmentImagesList.IMAGES_LIST and redraws the
	 * grid. It must run after onCreateView, which creates mAdapter.
	 */
	public void changedData(Bundle bundle) {
		mImageInfos = (ArrayList<ImageInfo>) bundle
				.get(FragmentImagesList.IMAGES_LIST);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * In single-choice mode with no cell selected, it returns and the activity stays open.
	 * Otherwise the picks are appended to mResultInfos and sent under IMAGES_PATH with RESULT_OK,
	 * and then the activity finishes.
	 */
	public void finishActivityOnresult() {
		if (mIsSingleChoice) {
			if (mChoiceIndex == -1) {
				return;
			} else {
				mResultInfos.add(mImageInfos.get(mChoiceIndex));
			}
		} else {
			if (mChecked.size() == 0) {
				return;
			}
			// Positions come out in ascending order, since SparseBooleanArray keeps its keys
			// sorted.
			for (int i = 0; i < mChecked.size(); i++) {
				int positon = mChecked.keyAt(i);
				if (DEBUG) Log.d(TAG, "we check item position" + positon);
				mResultInfos.add(mImageInfos.get(positon));
			}
		}
		if (DEBUG) Log
				.d(TAG, "the result image path is"
						+ mImageInfos.get(mChoiceIndex).getPath());
		Intent data = new Intent();
		data.putExtra(IMAGES_PATH, mResultInfos);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	/**
	 * Changes how finishActivityOnresult gathers picks; the default is single choice.
	 */
	public void setSingleChoice(boolean isSingleChoice) {
		mIsSingleChoice = isSingleChoice;
	}

}
