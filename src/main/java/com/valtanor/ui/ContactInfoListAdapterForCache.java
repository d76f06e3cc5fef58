/*
 * Backs a list view with a Cursor and builds an MDSContactInfo for a row only when it is needed,
 * keeping up to 600 of them in an LruCache keyed by the integer in column 0. getView moves the
 * shared cursor to the position, takes the record from getCacheItem, which reads columns 2 to 7 on
 * a miss, and binds it through ViewHolder. changeCursor empties the cache whenever the cursor is
 * swapped. init or initgh650 has to run before rows are bound, because ViewContact reads resources
 * through mActivity; init also sets the action and the selection mode.
 */
package com.valtanor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;

import java.util.ArrayList;

public class ContactInfoListAdapterForCache extends CursorAdapter{
	private String TAG = "ContactInfoListAdapter";
	
	public interface OnCheckedListener {
	        public void onChecked(int position, boolean checked);
	 }
	
	/**
	 * LruCache counts each entry as size 1 by default, so this caps the number of cached contacts,
	 * not their memory.
	 */
	private static final int CONTACT_NUM_PAGE = 600;
	
	private ArrayList<MDSContactInfo> mContactInfoList = null;
	private LayoutInflater mInflater = null;
	private Activity mActivity = null;
	private MDSContactFragment.Action mAction = MDSContactFragment.Action.NONE;
	private String mQueryWord = null;
	private OnCheckedListener mCheckedListener;
	private SparseBooleanArray mChecked;
	private boolean mIsSingleChecked = true;
	private int mSingleCheckedPostion = -1;
	private LruCache<Integer, MDSContactInfo> mContactCache;
	
	/**
	 * The flags argument is not used; 0 is always passed up. A null context leaves the inflater,
	 * the checked array and the cache null, yet getView and getCacheItem use them.
	 */
	public ContactInfoListAdapterForCache(Context context, Cursor c, int flags){
		super(context, c, 0);
		if (context != null) {
			mInflater = LayoutInflater.from(context);
			mChecked = new SparseBooleanArray();
			mContactCache = new LruCache<Integer, MDSContactInfo>(CONTACT_NUM_PAGE);
		}
	}
	
	public void setOnCheckedListener(OnCheckedListener listener) {
        mCheckedListener = listener;
    }
	
	/**
	 * Sets the activity needed for binding and the action, then derives single or multiple
	 * selection from that action.
	 */
	public void init(Activity activity, MDSContactFragment.Action action){
        mActivity = activity;
        mAction = action;
        updateCheckedType();
    }
	
	/**
	 * Sets only the activity, so the action stays NONE and rows stay enabled.
	 */
	public void initgh650(Activity activity){
        mActivity = activity;
        
    }
	
	private void updateCheckedType() {
        switch (mAction) {
            case PERSON_SINGLE:
                mIsSingleChecked = true;
                break;
            case PERSONS_MULTIPLE:
            	mIsSingleChecked = false;
                break;
            // Dispatcher picking is treated as multiple selection, like PERSONS_MULTIPLE.
            case PERSONS_DISPATCHER:
            	mIsSingleChecked = false;
            	break;
            default:
            	break;
        }
    }
	
	@Override
	public boolean isEnabled(int position) {
		if(mAction != MDSContactFragment.Action.NONE) {
			return false;
		}
		return super.isEnabled(position);
	}
	
	
	@Override
	public Object getItem(int pos) {
		Cursor cursor = getCursor();
		if(null != cursor){
			// Moving the cursor here leaves it at pos for any later reads.
			cursor.moveToPosition(pos);
		}
		return getCacheItem(cursor);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		Cursor cursor = getCursor();
		
		// Every row is read from the cursor's current position, so a failed move is reported
		// rather than binding stale data.
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
        }
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contact_item, null);
			holder.mContactTypeImg = (ImageView) convertView.findViewById(R.id.type_image);
			holder.mName = (TextView) convertView.findViewById(R.id.contact_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Applies to recycled rows as well as new ones.
		holder.mName.setSelected(true);
		// Uses the cache first, so scrolling back to a row does not rebuild its record.
		MDSContactInfo contactInfo = getCacheItem(cursor);
		if (holder != null && contactInfo != null) {
			holder.ViewContact(contactInfo, mAction);
				
			if(mAction != MDSContactFragment.Action.NONE) {
				convertView.setClickable(false);
			}
		}

		return convertView;
	}
	
	public SparseBooleanArray getCheckedPositions() {
        return mChecked;
    }
	
	private void callListenerCheckedPosition() {
        if (mCheckedListener != null) {
			if(mSingleCheckedPostion != -1)
				mCheckedListener.onChecked(mSingleCheckedPostion, true);
			else
				mCheckedListener.onChecked(mSingleCheckedPostion, false);
		}
	}
	
	private void updateCheckedbox(int position, ViewHolder holder) {
		if (mIsSingleChecked) {
			if (mSingleCheckedPostion != -1) {
				if (mSingleCheckedPostion == position) {
				}
			}
		} else {
			if (mChecked.get(position)) {
			}
		}
	}
	
	/**
	 * Same result as the list-based adapter, but the contact comes from the cursor through getItem
	 * and the cache.
	 */
	private void onArrowClick(int position) {
		MDSContactInfo contactInfo  = (MDSContactInfo) getItem(position);
		Intent intent = new Intent();
		intent.putExtra("uid", contactInfo.getUID());
		intent.putExtra("name", contactInfo.getName());
		intent.putExtra("number", contactInfo.getNumber());
		intent.putExtra("status", contactInfo.getStatus());
		intent.putExtra("type", contactInfo.getType().ordinal());

		mActivity.setResult(Activity.RESULT_CANCELED, intent);
		mActivity.finish();
	}
	
	/**
	 * An inner class, so binding reads the adapter's mQueryWord and mActivity.
	 */
	class ViewHolder {
		private ImageView mContactTypeImg;
		private TextView mName;
		private String TAG = "ViewHolder";

		public void ViewContact(MDSContactInfo contactInfo, MDSContactFragment.Action action) {
			Log.d(TAG, "ViewPeopleData");
			
			if (contactInfo != null) {
				if(null != mQueryWord){
					Log.d(TAG, "mQueryWord != null");
					mName.setTextColor(mActivity.getResources().getColor(R.color.listitem_name_text_color));
					mName.setText(PubFunction.findHighLightStr(contactInfo.getName(), mQueryWord));
					
				}
				else{
					mName.setTextColor(mActivity.getResources().getColor(R.color.listitem_name_text_color));
					mName.setText(contactInfo.getName());
				}
                

				PubFunction.ContactType type = contactInfo.getType();
				switch (type) {
				case GROUP:
					mContactTypeImg.setImageResource(R.drawable.contact_group_icon);
					break;
				case PERSONAL:
					mContactTypeImg.setImageResource(R.drawable.contact_personal_icon);
					break;
				case DISPATCHER:
					mContactTypeImg.setImageResource(R.drawable.contact_dispatcher_icon);
					break;
				case CAMERA:
					mContactTypeImg.setImageResource(R.drawable.contact_camera_icon);
					break;
				// An unknown type sets no icon, so a recycled row keeps its previous icon.
				default:
					Log.d(TAG, "type error");
					break;
				}
				
				switch(action){
					default:
						break;
				}
			}
			
		}

	}
	
	/**
	 * Keyed by column 0 of the current row: the first call for id 17 builds the record and stores
	 * it, and later calls return that same object until 600 other ids push it out as least
	 * recently used.
	 */
	public MDSContactInfo getCacheItem(Cursor cursor) {
		int id = cursor.getInt(0);
		MDSContactInfo contact = mContactCache.get(Integer.valueOf(id));
		if (null == contact) {
			contact = getContactByCursor(cursor);
			mContactCache.put(Integer.valueOf(id), contact);
		}
		return contact;
	}
	
	/**
	 * Reads uid, name and number from columns 2 to 4, the type and status codes from 5 and 6, and
	 * the short number from 7; columns 0 and 1 are not read here.
	 */
	private MDSContactInfo getContactByCursor(Cursor c) {
		MDSContactInfo Info = new MDSContactInfo();
		
		Info.setUID(c.getString(2));
		Info.setName(c.getString(3));
		Info.setNumber(c.getString(4));
		Info.setType(PubFunction.ContactType.fromInt(c.getInt(5)));
		int status = c.getInt(6);
		Info.setStatus(PubFunction.ContactStatus.fromInt(status));
		Info.setShortNumber(c.getString(7));

		return Info;
	}
	

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Old keys could match ids in the new cursor, so the cache is emptied after the swap to
		// avoid returning records from the previous data.
		if(mContactCache!=null){
			mContactCache.evictAll();
		}
	}

	/**
	 * getView inflates and binds rows itself, so rows are not built through this hook or newView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

}
