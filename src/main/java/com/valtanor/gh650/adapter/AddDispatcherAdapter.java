/*
 * Backs a list of contacts that the user can tick: each row shows the contact's name, an icon
 * chosen by its contact type, and a checkbox. Selection is held in two structures. One is a map
 * from position to true, which getView reads to draw each checkbox. The other is a list of the
 * chosen contact objects, which getMDSContactInfoIds hands out. addCheckedId and removeCheckedId
 * update both and then refresh the list so the rows redraw.
 */
package com.valtanor.gh650.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.ui.MDSContactInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AddDispatcherAdapter extends BaseAdapter
{
	private final String TAG = "AddDispatcherAdapter";
	private Context mContext = null;
	private ArrayList<MDSContactInfo> mContactInfoList = null;
	/**
	 * Selected contacts in the order they were ticked; getMDSContactInfoIds returns this same
	 * list, so callers see later changes.
	 */
	private ArrayList<MDSContactInfo> mMDSContactInfoIds = (ArrayList<MDSContactInfo>)new ArrayList();
	/**
	 * Keys are row positions, not contact ids, so they describe the selection only while
	 * mContactInfoList keeps its order.
	 */
	HashMap<Integer, Boolean> mCheckedId = new HashMap();
	private LayoutInflater mInflater = null;

	public AddDispatcherAdapter(Context context, ArrayList<MDSContactInfo> contactInfoList)
	{
		this.mContext = context;
		this.mContactInfoList = contactInfoList;

		this.mInflater = LayoutInflater.from(this.mContext);
	}

	public int getCount()
	{
		return this.mContactInfoList.size();
	}

	public Object getItem(int position)
	{
		// Positions at or past the end give null; a negative position still reaches ArrayList.get
		// and throws.
		if (position < this.mContactInfoList.size()) {
			return this.mContactInfoList.get(position);
		}
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// The three child views are looked up once per new row; recycled rows get them back
		// through the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.add_dispatcher_item_gh650, null);
			viewHolder.mContactTypeImg = ((ImageView)convertView.findViewById(R.id.ivAddDispatcherItem));
			viewHolder.mName = ((TextView)convertView.findViewById(R.id.tvAddDispatcherItem));
			viewHolder.mCheckBox = ((CheckBox)convertView.findViewById(R.id.cbAddDispatcherItem));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// The box cannot toggle itself, so its state comes only from mCheckedId on each bind.
		viewHolder.mCheckBox.setClickable(false);
		if ((viewHolder != null) && (this.mContactInfoList != null) && (position < this.mContactInfoList.size())) {
			viewHolder.ViewContact(this.mContactInfoList.get(position));
			// Both branches are needed because a recycled row still shows the previous row's
			// check; a position absent from the map, or mapped to false, draws unchecked.
			if ((this.mCheckedId != null) && (this.mCheckedId.get(Integer.valueOf(position)) != null) && (this.mCheckedId.get(Integer.valueOf(position)).booleanValue())) {
				viewHolder.mCheckBox.setChecked(true);
			} else {
				viewHolder.mCheckBox.setChecked(false);
			}
		}
		return convertView;
	}

	public void removeCheckedId(int position)
	{
		this.mCheckedId.remove(Integer.valueOf(position));
		// ArrayList.remove(Object) drops the first element equal to the contact at this position;
		// get throws if the position is out of range.
		this.mMDSContactInfoIds.remove(this.mContactInfoList.get(position));
		notifyDataSetChanged();
	}

	public void addCheckedId(int position)
	{
		this.mCheckedId.put(Integer.valueOf(position), Boolean.valueOf(true));
		// Example: ticking positions 3 then 1 gives the map keys {3, 1} and the list [contact 3,
		// contact 1].
		this.mMDSContactInfoIds.add(this.mContactInfoList.get(position));
		notifyDataSetChanged();
	}

	public ArrayList<MDSContactInfo> getMDSContactInfoIds()
	{
		return this.mMDSContactInfoIds;
	}

	class ViewHolder
	{
		ImageView mContactTypeImg;
		TextView mName;
		CheckBox mCheckBox;

		ViewHolder() {
		}

		public void ViewContact(MDSContactInfo contactInfo) {
			if (contactInfo != null) {
				this.mName.setText(contactInfo.getName());
				PubFunction.ContactType type = contactInfo.getType();
				Log.d("AddDispatcherAdapter", "type =" + type);
				switch (type) {
				case GROUP:
					this.mContactTypeImg.setImageResource(R.drawable.contact_group_icon_gh650);
					break;
				case PERSONAL:
					this.mContactTypeImg.setImageResource(R.drawable.contact_personal_icon_gh650);
					break;
				case DISPATCHER:
					this.mContactTypeImg.setImageResource(R.drawable.dispatch_desk_icon);
					break;
				case CAMERA:
					this.mContactTypeImg.setImageResource(R.drawable.contact_camera_icon_gh650);
					break;
				// An unlisted type only logs, leaving whatever icon the reused row last showed.
				default:
					Log.d("AddDispatcherAdapter", "type error");
					break;
				}
			}
		}
	}
}
