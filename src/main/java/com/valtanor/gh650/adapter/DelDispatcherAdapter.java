/*
 * Shows a checkable list of FavoritePeople entries: each row has the entry's name, an icon chosen
 * by its people type, and a checkbox. Checkbox state is kept in a map from position to true, which
 * getView reads on every bind. The ticked entries are collected in a second list, which
 * getFavoritePeopleInfoIds hands out. addCheckedId and removeCheckedId update both and refresh the
 * list.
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
import com.valtanor.dataprovider.FavoritePeople;

import java.util.ArrayList;
import java.util.HashMap;

public class DelDispatcherAdapter extends BaseAdapter
{
	private final String TAG = "DelDispatcherAdapter";
	private Context mContext = null;
	private ArrayList<FavoritePeople> mFavoritePeoplelist = null;
	/**
	 * Ticked entries in tick order; the getter returns this list itself, so callers see later
	 * changes.
	 */
	private ArrayList<FavoritePeople> mFavoritePeopleInfoIds = (ArrayList<FavoritePeople>)new ArrayList();
	HashMap<Integer, Boolean> mCheckedId = new HashMap();
	private LayoutInflater mInflater = null;

	public DelDispatcherAdapter(Context context, ArrayList<FavoritePeople> favoritePeopleList)
	{
		// Reading the size here means a null list throws at construction time.
		Log.e("DelDispatcherAdapter", "nnnnnnnnnnn" + favoritePeopleList.size());
		this.mContext = context;
		this.mFavoritePeoplelist = favoritePeopleList;

		this.mInflater = LayoutInflater.from(this.mContext);
	}

	public int getCount()
	{
		return this.mFavoritePeoplelist.size();
	}

	public Object getItem(int position)
	{
		// Positions at or past the end give null instead of throwing; negative positions still
		// throw in ArrayList.get.
		if (position < this.mFavoritePeoplelist.size()) {
			return this.mFavoritePeoplelist.get(position);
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

		// Taps cannot flip the box directly; its state is redrawn only from mCheckedId.
		viewHolder.mCheckBox.setClickable(false);
		if ((viewHolder != null) && (this.mFavoritePeoplelist != null) && (position < this.mFavoritePeoplelist.size())) {
			viewHolder.ViewContact(this.mFavoritePeoplelist.get(position));
			// The box is set both ways because a recycled row keeps the last row's check; missing
			// or false entries draw unchecked.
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
		// This removes the first list element equal to the entry at this position, so the position
		// must still point at the entry that was added.
		this.mFavoritePeopleInfoIds.remove(this.mFavoritePeoplelist.get(position));
		notifyDataSetChanged();
	}

	public void addCheckedId(int position)
	{
		this.mCheckedId.put(Integer.valueOf(position), Boolean.valueOf(true));
		// Example: ticking positions 0 and 2 gives map keys {0, 2} and the list [entry 0, entry
		// 2]; unticking 0 leaves {2} and [entry 2].
		this.mFavoritePeopleInfoIds.add(this.mFavoritePeoplelist.get(position));
		notifyDataSetChanged();
	}

	public ArrayList<FavoritePeople> getFavoritePeopleInfoIds()
	{
		return this.mFavoritePeopleInfoIds;
	}

	class ViewHolder
	{
		ImageView mContactTypeImg;
		TextView mName;
		CheckBox mCheckBox;

		ViewHolder() {
		}

		public void ViewContact(FavoritePeople favoritePeople) {
			if (favoritePeople != null) {
				this.mName.setText(favoritePeople.getName());
				PubFunction.PeopleType type = favoritePeople.getPeopleType();
				Log.d("DelDispatcherAdapter", "type =" + type);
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
				// Other types only log, keeping the icon that a reused row already had.
				default:
					Log.d("DelDispatcherAdapter", "type error");
					break;
				}
			}
		}
	}
}
