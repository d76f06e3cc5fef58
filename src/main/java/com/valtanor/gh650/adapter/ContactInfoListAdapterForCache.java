/*
 * Feeds a contact list from a database cursor, turning each row into an MDSContactInfo. Those
 * objects are cached by the row id so that scrolling back does not rebuild them. getView moves the
 * cursor to the row, gets or builds the contact through getCacheItem, and fills a row with its
 * name and type icon. changeCursor clears the cache so that ids from the old cursor do not return
 * objects built from the old data.
 */
package com.valtanor.gh650.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.ui.MDSContactInfo;

import java.util.ArrayList;

public class ContactInfoListAdapterForCache extends CursorAdapter
{
	private LayoutInflater mInflater = null;
	private String TAG = "ContactInfoListAdapter";
	private ArrayList<MDSContactInfo> mContactInfoList = null;
	private static final int CONTACT_NUM_PAGE = 200;
	private LruCache<Integer, MDSContactInfo> mContactCache;
	private Activity mActivity = null;

	public ContactInfoListAdapterForCache(Context context, Cursor c, int flags) {
		// The flags argument is ignored; 0 is always passed to CursorAdapter.
		super(context, c, 0);
		this.mInflater = LayoutInflater.from(context);
		// LruCache counts entries by default, so at most 200 contacts are kept and the least
		// recently used is dropped first.
		this.mContactCache = new LruCache(200);
	}

	public void init(Activity activity)
	{
		this.mActivity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Cursor cursor = getCursor();
		Log.d("GH650AddressBook", "getView");
		// getCacheItem reads whatever row the cursor is on, so the cursor must be moved here
		// first; a row that cannot be reached is treated as a hard error.
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.menu_item_listview, null);
			viewHolder.mContactTypeImg = ((ImageView)convertView.findViewById(R.id.ivDispatcherItem));
			viewHolder.mName = ((TextView)convertView.findViewById(R.id.tvDispatcherItem));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		MDSContactInfo contactInfo = getCacheItem(cursor);
		if ((viewHolder != null) && (contactInfo != null)) {
			viewHolder.ViewContact(contactInfo);
		}
		return convertView;
	}

	private void onArrowClick(int position)
	{
		// CursorAdapter.getItem moves the cursor to this position and returns it, so getCacheItem
		// reads the matching row.
		Cursor cursor = (Cursor)getItem(position);
		MDSContactInfo contactInfo = getCacheItem(cursor);

		Intent intent = new Intent();
		intent.putExtra("uid", contactInfo.getUID());
		intent.putExtra("name", contactInfo.getName());
		intent.putExtra("number", contactInfo.getNumber());
		intent.putExtra("status", contactInfo.getStatus());
		intent.putExtra("type", contactInfo.getType().ordinal());
	}

	// Contacts are cached by the row id in the cursor's first column.
	public MDSContactInfo getCacheItem(Cursor cursor)
	{
		// On a miss the contact is built from the cursor's current row, so the caller must have
		// positioned the cursor; a hit skips all other column reads.
		int id = cursor.getInt(0);
		MDSContactInfo contact = this.mContactCache.get(Integer.valueOf(id));
		if (contact == null) {
			contact = getContactByCursor(cursor);
			this.mContactCache.put(Integer.valueOf(id), contact);
		}
		return contact;
	}

	private MDSContactInfo getContactByCursor(Cursor cursor)
	{
		MDSContactInfo Info = new MDSContactInfo();
		// Column layout read here: 1 FID, 2 UID, 3 name, 4 number, 5 type code, 6 status code, 7
		// short number.
		Info.setUID(cursor.getString(2));
		Info.setFID(cursor.getString(1));
		Info.setName(cursor.getString(3));
		Info.setNumber(cursor.getString(4));
		Info.setType(PubFunction.ContactType.fromInt(cursor.getInt(5)));
		int status = cursor.getInt(6);
		Info.setStatus(PubFunction.ContactStatus.fromInt(status));
		Info.setShortNumber(cursor.getString(7));
		return Info;
	}

	public void changeCursor(Cursor cursor)
	{
		super.changeCursor(cursor);
		// Evicting after the swap means no contact built from the old cursor is served for a
		// reused id.
		this.mContactCache.evictAll();
	}

	/**
	 * The overridden getView builds its own rows and never calls newView or bindView.
	 */
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2)
	{
		return null;
	}

	public void bindView(View arg0, Context arg1, Cursor arg2)
	{
	}

	class ViewHolder
	{
		private ImageView mContactTypeImg;

		private TextView mName;
		private String TAG = "ViewHolder";

		ViewHolder(){}

		public void ViewContact(MDSContactInfo contactInfo)
		{
			Log.d(this.TAG, "ViewPeopleData");
			if (contactInfo != null) {
				this.mName.setText(contactInfo.getName());
				PubFunction.ContactType type = contactInfo.getType();
				Log.d(this.TAG, "type =" + type);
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
				// An unknown type only logs, so a reused row keeps its previous icon.
				default:
					Log.d(this.TAG, "type error");
					break;
				}
			}
		}
	}
}
