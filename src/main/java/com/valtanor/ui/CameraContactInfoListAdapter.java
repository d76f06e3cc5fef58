/*
 * Adapter that shows contact entries, one row per MDSContactInfo in the list passed to the
 * constructor. The adapter keeps that list by reference rather than copying it. getView inflates
 * contact_item for a new row and caches its image and name views in a ViewHolder stored as the
 * row's tag. ViewHolder.ViewContact then fills the row with the name, highlighted through
 * PubFunction.findHighLightStr while a search word is set, and with an icon picked from the
 * contact's subtype. setSearchWord affects only rows bound afterwards, because the adapter does
 * not refresh the list itself.
 */
package com.valtanor.ui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;

import java.util.ArrayList;

public class CameraContactInfoListAdapter extends BaseAdapter 
{
    private String TAG = "CameraContactInfoListAdapter";
	
	private ArrayList<MDSContactInfo> mContactInfoList = null;
	private LayoutInflater mInflater = null;
	private Activity mActivity = null;
	
	/**
	 * Null means no search is active, and names are shown as plain text.
	 */
	private String mSearchWord = null;
	
	public void setSearchWord(String searchWord)
	{
		mSearchWord = searchWord;
	}
	
	CameraContactInfoListAdapter(Activity activity, ArrayList<MDSContactInfo> contactInfoList)
	{
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mContactInfoList = contactInfoList;
	}
	
	@Override
	public int getCount() {
		return mContactInfoList.size();
	}

	@Override
	public Object getItem(int pos) 
	{
		// A position at or past the end yields null instead of an item.
		if (pos < mContactInfoList.size())
		{
			return mContactInfoList.get(pos);
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    // With no data or no inflater, the recycled view is returned unchanged, and it may be
	    // null.
	    if (mContactInfoList == null 
	    		|| mContactInfoList.size() == 0 
	    		|| position < 0 
	    		|| position > mContactInfoList.size()
	    		|| mInflater == null)
	    {
	    	return convertView;
	    }
	    
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// happen only once for each inflated row.
		if (convertView == null)
		{
	 		holder = new ViewHolder();
	 		convertView = mInflater.inflate(R.layout.contact_item, null);
	 		holder.mContactTypeImg = (ImageView)convertView.findViewById(R.id.type_image);
	 		holder.mName = (TextView)convertView.findViewById(R.id.contact_name);
	 		convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
	    Log.d(TAG, "Adapt in ContactInfoList length: " + mContactInfoList.size());
	    
	    if (holder != null && mContactInfoList != null && position < mContactInfoList.size())
	    {
			MDSContactInfo contactInfo = mContactInfoList.get(position);
			holder.ViewContact(contactInfo);
	    }
	    
		return convertView;
	}
	
    class ViewHolder 
    {
        private String TAG = "ViewHolder";
        
        private static final int CAMERA_SUBTYPE_IPC1 = 1;
        private static final int CAMERA_SUBTYPE_IPC2 = 2;
        private static final int CAMERA_SUBTYPE_CONTROLBALL = 11;
        private static final int CAMERA_SUBTYPE_UAV = 12;
        
        private ImageView   mContactTypeImg;
		private TextView    mName;
		
		public void ViewContact(MDSContactInfo contactInfo)
		{
			Log.d(TAG, "ViewPeopleData " + "mSearchWord=" + mSearchWord);
			if (contactInfo != null)
			{
				if (mSearchWord != null)
				{
					mName.setTextColor(mActivity.getResources().getColor(R.color.listitem_name_text_color));
					mName.setText(PubFunction.findHighLightStr(contactInfo.getName(), mSearchWord));
				}
				else
				{
					mName.setTextColor(mActivity.getResources().getColor(R.color.listitem_name_text_color));
					mName.setText(contactInfo.getName());
				}
				int subtype = contactInfo.getSubType();
		    	Log.d(TAG, "type =" + subtype);
		    	// Subtype -1 gets the IPC icon, 11 the ball camera icon and 12 the UAV icon. Any
		    	// other value, including 1 and 2, falls through to the generic camera icon, so a
		    	// subtype of 2 shows contact_camera_icon.
		    	switch (subtype) 
		    	{
		    	case -1:
		    		mContactTypeImg.setImageResource(R.drawable.contact_ipc_icon);
		    	    break;
		    	case CAMERA_SUBTYPE_CONTROLBALL:
			        mContactTypeImg.setImageResource(R.drawable.contact_ballcamera_icon);
			        break;
		    	case CAMERA_SUBTYPE_UAV:
			        mContactTypeImg.setImageResource(R.drawable.contact_uav_icon);
			        break;
		    	default:
		    		Log.d(TAG, "none of type, set the default img");
		    		mContactTypeImg.setImageResource(R.drawable.contact_camera_icon);
		    		break;
		    	}
			}
		}
    };
}
