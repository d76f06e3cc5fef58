/*
 * Abstract list fragment that shows cached SMS threads or messages in a ListView and tracks which
 * rows the user has checked for deletion. onCreate sets up the shared helpers and the async query,
 * onCreateView attaches the adapter and calls the subclass's startQueryFormData, and
 * onActivityCreated, which the platform calls after onCreateView, creates the checked-id set and
 * the LRU cache. Rows report checkbox changes through onCheckedUpdate into mChecked, which
 * bindView reads to restore check marks and startDelete reads before handing off to the subclass's
 * deleteMessage. mIsNormal, flipped by toggleState, hides or shows row checkboxes on the next
 * redraw.
 */
package com.valtanor.gh650.sms;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.gh650.common.GotaToast;
import com.valtanor.sms.AsyncMessageQuery;
import com.valtanor.sms.BaseCache;
import com.valtanor.sms.MessageCache;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.sms.ThreadCache;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.sms.BaseLayout;
import com.valtanor.ui.sms.MessageState;
import com.valtanor.ui.sms.ThreadLayout;

import java.util.ArrayList;

abstract public class FragmentBaseList extends Fragment implements
		AdapterView.OnItemClickListener, BaseLayout.EventAction, FragmentRelation,
		AsyncMessageQuery.EventCompleteListener {
	public static final String TAG = "FragmentBaseList";
	public static final boolean DEBUG = true;
	/**
	 * Rows shown by the adapter; starts empty and is filled by subclasses, typed with a wildcard
	 * so it can hold thread or message caches.
	 */
	protected ArrayList<? extends BaseCache> mDataList;
	protected ListView mListView;
	protected TextView mHeadView;
	protected MDSSystem mSystem;
	protected LayoutInflater mInflater;
	protected SmsThreadAdapter mAdapter;
	protected ViewGroup mListItem;
	public static final String KEY_ISNORMAL = "isnormal";
	protected boolean mIsAllChecked = false;
	/**
	 * True hides the row checkboxes; toggleState flips it and redraws.
	 */
	protected boolean mIsNormal = true;
	/**
	 * mAsyncQuery use for async query
	 */
	protected AsyncMessageQuery mAsyncQuery;
	public static final int QUERY_MESSAGE_TOKEN = 101;
	public static final int QUERY_THREAD_TOKEN = 102;
	/**
	 * Points to this fragment and is handed to every bound row as its checked listener, so row
	 * checkbox changes arrive at onCheckedUpdate.
	 */
	private BaseLayout.EventAction mAction;
	protected ActivitySmsBase mActivity;
	private static final int CACHE_SIZE = 50;
	/**
	 * Holds at most CACHE_SIZE entries keyed by item id; removeCacheItemDelete and the adapter's
	 * removeCache evict ids.
	 */
	protected LruCache<Integer, BaseCache> mCache = null;
	protected SmsProviderHelp mProviderHelp;
	static public final int ACTION_RESEND = 16;
	public static final Uri CONTENT_URI = Uri.parse("content://zxts.gotasms");
	// ids of the items currently checked in the list
	protected SparseBooleanArray mChecked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSystem = MDSSystem.getInstance();
		mDataList = new ArrayList<BaseCache>();
		mAction = this;
		mActivity = (ActivitySmsBase) getActivity();
		mInflater = LayoutInflater.from(mActivity);
		mProviderHelp = SmsProviderHelp.getInstance();
		// This fragment receives the query completion callbacks.
		mAsyncQuery = new AsyncMessageQuery(mSystem, this);
		mHeadView = new TextView(getActivity());
		mHeadView.setText("+"
				+ "新建消息");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both are recreated on each activity creation, so checks and cached items from an earlier
		// instance do not carry over.
		mChecked = new SparseBooleanArray();
		mCache = new LruCache<Integer, BaseCache>(CACHE_SIZE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = mInflater.inflate(R.layout.sms_base_list_gh650, container,
				false);
		mListView = (ListView) view.findViewById(R.id.sms_base_list);
		mAdapter = new SmsThreadAdapter();
		// Clicking the header opens the new-message state with an empty Bundle.
		mHeadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.changeMessageState(
						MessageState.StateAction.ACTION_NEW_MESSAGE,
						new Bundle());
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The subclass query starts only after the adapter is attached, so its results can be
		// shown through mAdapter.
		startQueryFormData();
		return view;
	}

	protected void startDelete() {
		// Goes ahead when at least one id is checked or select-all is set, otherwise shows a
		// toast; deleteMessage runs only on confirm, and cancel just closes the dialog.
		if (mChecked.size() != 0 || mIsAllChecked) {
			AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
			build.setTitle(R.string.sms_delete)
					.setPositiveButton(R.string.sms_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									deleteMessage();
								}
							})
					.setNegativeButton(R.string.sms_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).create().show();
		} else {
			GotaToast.make().show(R.string.message_no_delete, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Starts the query that fills the list data; called when the view is created.
	 */
	abstract public void startQueryFormData();

	/**
	 * Evicts each checked id from the LRU cache; it must run before mChecked is cleared, since the
	 * ids are read from it.
	 */
	protected void removeCacheItemDelete() {
		for (int i = 0; i < mChecked.size(); i++) {
			int id = mChecked.keyAt(i);
			mCache.remove(id);
		}
	}

	@Override
	public void onCheckedUpdate(int id, boolean state) {
		if (state) {
			mChecked.put(id, true);
		} else {
			mChecked.delete(id);
		}
	}

	@Override
	public void updateDeleteCount() {
		// What 4 with the checked count in arg1 is the code FragmentBottom.updateFragment maps to
		// setDeleteNumber.
		Message msg = new Message();
		msg.what = 4;
		msg.arg1 = mChecked.size();
	}

	/**
	 * Removes the id from the checked set only; its LRU cache entry stays.
	 */
	public void removeCache(int mID) {
		mChecked.delete(mID);
	}

	public void updateChecked() {
		// Clears only the select-all flag; ids already in mChecked remain.
		mIsAllChecked = false;
	}

	/**
	 * Starts the given intent when the action requests an activity.
	 */
	@Override
	public void onClick(int what, Intent intent) {
		// Only what == 1 starts the intent; any other code is ignored.
		if (what == 1) {
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mChecked.clear();
	}

	/**
	 * notifyDataSetChanged makes every row rebind, applying the new checkbox visibility.
	 */
	public void toggleState() {
		mIsNormal = !mIsNormal;
		mAdapter.notifyDataSetChanged();
	}

	abstract public boolean itemEnabled();

	protected abstract View getListItemView();

	abstract protected void deleteMessage();

	/**
	 * Reads mDataList directly and defers enabled state and row creation to the subclass.
	 */
	class SmsThreadAdapter extends BaseAdapter {
		public void removeCache(int cacheID) {
			mCache.remove(cacheID);
		}

		@Override
		public boolean isEnabled(int position) {
			return itemEnabled();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return itemEnabled();
		}

		/**
		 * ThreadLayout rows bind by thread id and MessageLayout rows by message id; both get
		 * checkbox visibility and the listener reapplied, a null item is skipped, and any other
		 * view type is left unbound.
		 */
		public void bindView(View view, BaseCache item) {
			if (view instanceof ThreadLayout) {
				ThreadCache data = (ThreadCache) item;
				if (data != null) {
					ThreadLayout mli = (ThreadLayout) view;
					mli.setOnCheckedListener(mAction);
					mli.setIsHideCheckbox(mIsNormal);
					mli.bindItemView(data, data.mThreadId);
					// SparseBooleanArray.get returns false for absent ids, so only checked ids
					// mark the row.
					if (mChecked.get(item.mID)) {
						mli.setChecked(true);
					}
				}
			} else if (view instanceof MessageLayout) {
				MessageCache data;
				data = (MessageCache) item;
				if (data != null) {
					MessageLayout mli = (MessageLayout) view;
					mli.setIsHideCheckbox(mIsNormal);
					mli.setOnCheckedListener(mAction);
					mli.bindItemView(data, data.mID);
					if (mChecked.get(item.mID)) {
						mli.setChecked(true);
					}
				}
			}
		}

		@Override
		public int getCount() {
			Log.d(TAG, "data_size--" + mDataList.size());
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids shift when rows are added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call asks the subclass for a row view; convertView is not used.
			View item = getListItemView();
			bindView(item, mDataList.get(position));
			return item;
		}
	}

	protected boolean isInvalid(Cursor c) {
		// True when the cursor is closed or not on a row; for example a fresh cursor before
		// moveToFirst is before first and counts as invalid.
		return c.isClosed() || c.isBeforeFirst() || c.isAfterLast();
	}

	public GotaOptionMenu getOptionMenu() {
		return null;
	}
}
