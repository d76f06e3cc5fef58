/*
 * Supplies the rows of a list view from an in-memory list of contact records, showing each
 * contact's name and an icon picked by contact type. getView inflates contact_item only when no
 * recycled row is given, stores its two child views in a ViewHolder kept as the row's tag, and
 * hands the record to ViewHolder.ViewContact for binding. The action given at construction decides
 * whether rows are enabled and clickable, and whether selection is single or multiple. Checked
 * state lives in a SparseBooleanArray plus one single-selection position, and is reported through
 * an optional listener.
 */
package com.valtanor.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;

import java.util.ArrayList;

public class ContactInfoListAdapter extends BaseAdapter{
	private String TAG = "ContactInfoListAdapter";
	
	/**
	 * Callback that receives a list position and whether that position is now checked.
	 */
	public interface OnCheckedListener {
        public void onChecked(int position, boolean checked);
    }
	
	private ArrayList<MDSContactInfo> mContactInfoList = null;
	private LayoutInflater mInflater = null;
	private Activity mActivity = null;
	/**
	 * NONE means plain browsing with enabled rows; any other action makes isEnabled return false
	 * and getView mark rows not clickable.
	 */
	private MDSContactFragment.Action mAction = MDSContactFragment.Action.NONE;
	private String mQueryWord = null;
	private OnCheckedListener mCheckedListener;
	private SparseBooleanArray mChecked;
	private boolean mIsSingleChecked = true;
	/**
	 * -1 means no row is selected in single-selection mode.
	 */
	private int mSingleCheckedPostion = -1;
	
	/**
	 * updateCheckedType reads mAction, so it has to run after mAction is assigned.
	 */
	public ContactInfoListAdapter(Activity activity, ArrayList<MDSContactInfo> contactInfoList, MDSContactFragment.Action action, String queryWord){
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mContactInfoList = contactInfoList;
		mAction = action;
		updateCheckedType();
		mChecked = new SparseBooleanArray();
		mQueryWord = queryWord;
	}
	
	public void setOnCheckedListener(OnCheckedListener listener) {
        mCheckedListener = listener;
    }
	
	/**
	 * With action NONE and no query word, rows are enabled and names are shown without
	 * highlighting.
	 */
	ContactInfoListAdapter(Activity activity, ArrayList<MDSContactInfo> contactInfoList) {
		this(activity, contactInfoList, MDSContactFragment.Action.NONE, null);
	}
	
	public void refreshListData(ArrayList<MDSContactInfo> contactInfoList){
		mContactInfoList = contactInfoList;
	}
	
	/**
	 * Only PERSON_SINGLE and PERSONS_MULTIPLE change the mode; any other action keeps the current
	 * value, which starts as single selection.
	 */
	private void updateCheckedType() {
        switch (mAction) {
            case PERSON_SINGLE:
                mIsSingleChecked = true;
                break;
            case PERSONS_MULTIPLE:
                mIsSingleChecked = false;
                break;
            default:
                break;
        }
    }

	
	@Override
	public int getCount() {
		return mContactInfoList.size();
	}

	
	@Override
	public Object getItem(int pos) {
		// Positions at or past the end give null instead of throwing.
		return pos < mContactInfoList.size() ? mContactInfoList.get(pos) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		if(mAction != MDSContactFragment.Action.NONE) {
			return false;
		}
		return super.isEnabled(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// With nothing to show or no inflater, the recycled view is handed back as is, which may
		// be null.
		if (mContactInfoList == null || mContactInfoList.size() == 0
				|| position < 0 || position > mContactInfoList.size()
				|| mInflater == null) {
			return convertView;
		}

		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent; the holder is set as the tag so a recycled row can reuse
			// its looked-up child views.
			convertView = mInflater.inflate(R.layout.contact_item, null);
			holder.mContactTypeImg = (ImageView) convertView.findViewById(R.id.type_image);
			holder.mName = (TextView) convertView.findViewById(R.id.contact_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {
			if (mContactInfoList != null && position < mContactInfoList.size()) {
				MDSContactInfo contactInfo = mContactInfoList.get(position);
				holder.ViewContact(contactInfo, mAction);
				
				// Outside NONE, the row is made not clickable to match isEnabled returning false.
				if(mAction != MDSContactFragment.Action.NONE) {
					convertView.setClickable(false);
				}
			}
		}

		return convertView;
	}
	
	public SparseBooleanArray getCheckedPositions() {
        return mChecked;
    }
	
	/**
	 * Reports the selected position with true, or -1 with false when nothing is selected.
	 */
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
	 * Packs the contact's fields into extras, with the type sent as its enum ordinal, returns them
	 * with RESULT_CANCELED and finishes the activity.
	 */
	private void onArrowClick(int position) {
		MDSContactInfo contactInfo = mContactInfoList.get(position);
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
	 * An inner class, so it reads the adapter's mQueryWord and mActivity directly.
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
					// Both branches set the same color; only the text differs, with matches of the
					// query word highlighted by PubFunction.findHighLightStr.
					mName.setTextColor(mActivity.getResources().getColor(R.color.listitem_name_text_color));
					mName.setText(PubFunction.findHighLightStr(contactInfo.getName(), mQueryWord));
					
				}
				else{
					mName.setTextColor(mActivity.getResources().getColor(R.color.listitem_name_text_color));
					mName.setText(contactInfo.getName());
				}
                

				PubFunction.ContactType type = contactInfo.getType();
				Log.d(TAG, "type =" + type);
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
				// An unknown type sets no icon, so a recycled row keeps the icon of the contact it
				// showed before.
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

}
