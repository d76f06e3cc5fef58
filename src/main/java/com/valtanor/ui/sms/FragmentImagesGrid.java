/*
 * Shows a three-column grid of images passed in the fragment arguments, lets the user tick one
 * image (single-choice mode, the default) or up to nine (multi-choice), and returns the selection
 * to the hosting activity as its result. The inner adapter both renders cells and listens to
 * scrolling: once scrolling stops it decodes thumbnails for the visible range on background tasks
 * into a shared LRU cache keyed by file path. That path is also set as each ImageView's tag so a
 * finished task can find its cell. Selection is kept as positions into mImageInfos, in
 * mChoiceIndex or mChecked, so changedData clears both whenever the list is replaced. Tapping a
 * cell opens the file in an external viewer, and the send button builds the result.
 */
package com.valtanor.ui.sms;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.sms.ImageInfo;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentImagesGrid extends Fragment implements View.OnClickListener {
	public static final boolean DEBUG = true;
	public static final String TAG = "ImagesGrid";
	
	private ImagesAdapter mAdapter;
	private GridView mGridView;
	private ImageButton mIbtSend;
	private TextView mTvNumber;
	private ArrayList<ImageInfo> mImageInfos;
	/**
	 * Positions ticked in multi-choice mode, kept in tick order; the order matters because
	 * saveCheckedToArray drops index 0, the oldest tick, when the cap is reached.
	 */
	private List<Integer> mChecked;
	private Context mContext;
	private LayoutInflater mInflater;
	private Dialog mImageDialog;
	private ViewGroup mDialogView;
	private ImageView mIvDialogPre;
	private Button mBtDialogOk, mBtDialogCancel;
	public static final String IMAGES = "images";
	private Bitmap mBitmap;
	private int mGridWidth;
	private int mGridHeight;
	private ArrayList<ImageInfo> mResultInfos;
	public static final String IMAGES_PATH = "images_path";//interface key

	/**
	 * Read again on every cell bind and on send, so the mode in force at those moments decides
	 * whether mChoiceIndex or mChecked is used.
	 */
	private boolean mIsSingleChoice = true;
	/**
	 * -1 means nothing is chosen in single-choice mode.
	 */
	private int mChoiceIndex = -1;
	private final int MAX_SUM = 9;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list arrives under FragmentImagesList.IMAGES_LIST; without arguments the grid starts
		// empty until changedData supplies a list.
		if (getArguments() != null) {
			mImageInfos = (ArrayList<ImageInfo>) getArguments().get(
					FragmentImagesList.IMAGES_LIST);
		} else {
			mImageInfos = new ArrayList<ImageInfo>();
		}
		mResultInfos = new ArrayList<ImageInfo>();
		mContext = getActivity();
		mInflater = LayoutInflater.from(mContext);
		mChecked = new ArrayList<Integer>();

		// Each cell is a third of the display width, making three square columns, e.g. 1080 px
		// wide gives 360x360 cells.
		mGridWidth = getResources().getDisplayMetrics().widthPixels/3;
		mGridHeight = mGridWidth;
		Log.d(TAG, "--onCreate--mGridWidth & mGridHeight:"+mGridWidth);
	}

	private void createDialog(){
		mImageDialog = new Dialog(getActivity(), R.style.AletDialogFullScreen);
		mDialogView = (ViewGroup) mInflater.inflate(R.layout.image_dialog, null, 
				false);
		mIvDialogPre = (ImageView) mDialogView.findViewById(R.id.iv_image_dialog);
		mBtDialogOk = (Button) mDialogView.findViewById(R.id.bt_select_ok);
		mBtDialogCancel = (Button) mDialogView.findViewById(R.id.bt_select_cancel);
		mImageDialog.setContentView(mDialogView);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.images_grid_fragment, container, 
				false);
		mGridView = (GridView) layout.findViewById(R.id.gv_images);
		mIbtSend = (ImageButton) layout.findViewById(R.id.ibt_pictrue_send);
		mIbtSend.setOnClickListener(this);
		mTvNumber = (TextView) layout.findViewById(R.id.tv_images_send_number);
		mAdapter = new ImagesAdapter(mGridView);
		mGridView.setAdapter(mAdapter);
		// The adapter is also the scroll listener, because thumbnail loading is driven by scroll
		// state rather than by getView.
		mGridView.setOnScrollListener(mAdapter);
		mGridView.setOnItemClickListener(new GridView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "item click xxxxxxxxxxx");
				previewImage(position);
			}
		});

		if (DEBUG) {
			Log.d(TAG, "grid view width and height"+mGridView.getMeasuredHeight()
					+ "//" + mGridView.getMeasuredWidth());
		}
		return layout;
	}
	
	private void previewImage(int position) {
		if (mDialogView == null) {
			createDialog();
		}
		ImageInfo info = mImageInfos.get(position);
		String path = info.getPath();
		File file = new File(path);
		if (file != null && file.isFile()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Log.d(TAG, "Failed to open image in photo. " + e.getMessage());
			}
		}
	}
	
	protected void recycler() {
	}
	
	 /**
	  * The counter and the send button follow mChecked only, e.g. three ticks show "(3)" with send
	  * clickable, and none blanks the text and disables send.
	  */
	 protected void updateCheckedCount() {
		if (mChecked.size() == 0) {
			mTvNumber.setText("");
			mIbtSend.setClickable(false);
		} else {
			mIbtSend.setClickable(true);
			mTvNumber.setText("("+String.valueOf(mChecked.size())+")");
		}
	 }
	
	/**
	 * Replaces the backing list and clears mChecked and mChoiceIndex, since old positions would
	 * point into the new list.
	 */
	public void changedData(Bundle bundle) {
		mImageInfos = (ArrayList<ImageInfo>) bundle
				.get(FragmentImagesList.IMAGES_LIST);
		mChecked.clear();
		mChoiceIndex = -1;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			updateCheckedCount();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_pictrue_send:
			finishActivityOnresult();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns without finishing when nothing is selected; otherwise it appends the selected
	 * ImageInfo objects (in tick order for multi-choice), puts them under IMAGES_PATH, sets
	 * RESULT_OK and finishes the activity.
	 */
	private void finishActivityOnresult() {
		if(mIsSingleChoice){
			if(mChoiceIndex == -1){
				return;
			}
			mResultInfos.add(mImageInfos.get(mChoiceIndex));
		}else{
			if(mChecked.size() == 0){
				return;
			}
			for(int i = 0;i<mChecked.size();i++){
				int positon = mChecked.get(i);
				if (DEBUG) {
					Log.d(TAG, "we check item position"+positon);
				}
				mResultInfos.add(mImageInfos.get(positon));
			}
		}
		if(mIsSingleChoice){
			if (DEBUG) {
				Log.d(TAG, "the result image path is"+mImageInfos.get(mChoiceIndex).getPath());
			}
		}
		
		Intent data = new Intent();
		data.putExtra(IMAGES_PATH, mResultInfos);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}
	
	public void setSingleChoice(boolean isSingle){
		mIsSingleChoice = isSingle;
	}
	
	private class ImagesAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		private GridView mImagesGrid;
		private int mFirstVisibleItem;
		private int mVisibleItemCount;
		private LruCache<String, Bitmap> mMemoryCache;
		private Set<BitmapWorkerTask> taskCollection;
		private boolean isFirstEnter = true;

		public ImagesAdapter(GridView gridView) {
			mImagesGrid = gridView;
			taskCollection = new HashSet<BitmapWorkerTask>();
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// The cache budget is a sixth of the maximum heap, measured in bytes through sizeOf,
			// e.g. a 192 MiB heap allows 32 MiB of thumbnails before the least recently used are
			// evicted.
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

		/**
		 * Recycled cells keep their Holder in the view tag, so every bind must reset the image,
		 * the checkbox and the click listener from current state instead of trusting what the
		 * recycled view shows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String path = mImageInfos.get(position).getPath();
			Holder holder = null;

			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.picture_item, parent,
						false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_picture_item);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_picture_item);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						mGridWidth, mGridHeight));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The path tag lets loadBitmaps and onPostExecute find this view with findViewWithTag;
			// a cell recycled to another position gets a new tag, so a late result for its old
			// path no longer finds it.
			holder.imageView.setTag(path);
			// Only cache hits show here; a miss shows the placeholder until the next idle scroll
			// state loads it.
			setImageView(path, holder.imageView);
			holder.checkBox.setChecked(false);
			
			if(mIsSingleChoice){
				if (position == mChoiceIndex) {
					holder.checkBox.setChecked(true);
				}
			}else{
				if (mChecked.contains(position)) {
					holder.checkBox.setChecked(true);
				}				
			}
			
			final int index = position;
			final CheckBox box = holder.checkBox;
			// By the time this runs the click has already toggled the box, so isChecked() reports
			// the new state the user asked for.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// A file of 20 MiB or more is refused: the box is unticked again, the grid
					// rebinds and a toast explains why.
					if(checkPictureIsOutLimitSize(index)){
						if(mIsSingleChoice){
							if(box.isChecked()){
								mChoiceIndex = index;
							} else {
								mChoiceIndex = -1;
							}
							// Rebinding every cell clears the tick on the previously chosen cell,
							// keeping at most one box ticked.
							notifyDataSetChanged();							
						}else {
							if (box.isChecked()) {
								saveCheckedToArray(index);
							} else {
								if (mChecked.contains(index)) {
									mChecked.remove(mChecked.indexOf(index));
								}
							}
							updateCheckedCount();
						}
					} else {
						box.setChecked(false);
						notifyDataSetChanged();
						Toast.makeText(getActivity(), R.string.file_size_too_large, Toast.LENGTH_SHORT)
						.show();
					}
					
				}
			});
			return convertView;
		}

		/**
		 * Returns true when the file is under 20*1024*1024 = 20,971,520 bytes; a file that does
		 * not exist reports length 0 and so passes.
		 */
		private boolean checkPictureIsOutLimitSize(int position) {
			String path = mImageInfos.get(position).getPath();
			File imageFile = new File(path);			

			return imageFile.getAbsoluteFile().length() < 20*1024*1024;
		}

		public void setImageView(String path, ImageView imageView) {
			Bitmap bitmap = getBitmapFromMemoryCache(path);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.message_picture);
			}
		}

		public Bitmap getBitmapFromMemoryCache(String key) {
			return mMemoryCache.get(key);
		}

		/**
		 * The first bitmap stored for a path is kept; a later decode of the same path does not
		 * replace it.
		 */
		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			if (getBitmapFromMemoryCache(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}

		/**
		 * For each visible position a cached bitmap is painted straight away and a miss starts a
		 * decode task; any exception ends the loop and is only printed.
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
						ImageView imageView = (ImageView) mImagesGrid
								.findViewWithTag(path);
						if (imageView != null && bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * cancel(false) does not interrupt a decode already running, and a cancelled task gets no
		 * onPostExecute call, so it paints no cell.
		 */
		public void cancelAllTasks() {
			if (taskCollection != null) {
				for (BitmapWorkerTask task : taskCollection) {
					task.cancel(false);
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Decoding happens only at rest; any scroll movement cancels outstanding work so fast
			// flings don't queue decodes for cells already gone.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
			// The first onScroll with visible items loads the initial screen, since no idle state
			// change arrives until the user has scrolled.
			if (isFirstEnter && visibleItemCount > 0) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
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
				ImageView imageView = (ImageView) mGridView
						.findViewWithTag(path);
				if (imageView != null && bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				taskCollection.remove(this);
			}

			/**
			 * Decodes twice: the first pass only reads the dimensions, the second decodes
			 * subsampled to roughly cell size, with RGB_565 at 2 bytes per pixel.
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

				return BitmapFactory.decodeFile(path, opts);
			}

			/**
			 * Takes the larger rounded ratio of image to cell size, e.g. a 4000x3000 photo with
			 * 360 px cells gives round(11.11)=11 and round(8.33)=8, so 11; an image no larger than
			 * a cell in either dimension keeps 1.
			 */
			private int getSampleSize(int width, int height) {
				int inSampleSize = 1;
				if (width > mGridWidth || height > mGridHeight) {
					int widthRatio = Math.round((float) width / (float) mGridWidth);
					int heightRatio = Math.round((float) height
							/ (float) mGridHeight);
					inSampleSize = widthRatio > heightRatio ? widthRatio
							: heightRatio;
				}
				return inSampleSize;
			}
		}

		private class Holder {
			ImageView imageView;
			CheckBox checkBox;
		}
	}

	/**
	 * At the cap of nine, the oldest tick is dropped with a message and the grid rebinds so its
	 * box clears, then the new position is appended, so mChecked never holds more than nine.
	 */
	private void saveCheckedToArray(int index) {
		if(checkPictureNumberIsMoreThanMaxSum()){
			MDSVideoCallUtils.showMessage(R.string.image_exceed_max_sum);

			if (DEBUG)
				Log.e(TAG, "--saveCheckedToArray--removeindex:"
						+ String.valueOf(mChecked.get(0)));
			mChecked.remove(0);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		if (DEBUG)
			Log.e(TAG, "--saveCheckedToArray--index:" + index);
		mChecked.add(index);
		updateCheckedCount();
	}

	private boolean checkPictureNumberIsMoreThanMaxSum() {

		return mChecked.size()  >= MAX_SUM;
	}
}
