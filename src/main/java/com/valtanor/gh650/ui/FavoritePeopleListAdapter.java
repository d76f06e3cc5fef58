package com.valtanor.gh650.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.sms.ThreadCache;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSSettingUtils;
import com.valtanor.ui.sms.ImageWithHint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter over the favourite-people list with two backing lists: the full list and a delete-mode
 * list. mFavoritePeoplelist points at whichever one is current, and position-based calls read from
 * that one.
 */
public class FavoritePeopleListAdapter extends BaseAdapter {

    private String TAG = "FavoritePeopleListAdapter";
    /**
     * Static, so delete mode and the selected position outlast this adapter instance and carry
     * into the next one that gets built.
     */
    private static boolean mDeleteMode = false;
    private static int mSelectPosition = 0;
    private ArrayList<FavoritePeople> mFavoritePeoplelist = null;
    /**
     * The full list always starts with the "add" entry at index 0 and the dispatcher at index 1,
     * followed by the caller's entries.
     */
    private ArrayList<FavoritePeople> mFavoritePeoplelistAll = new ArrayList<FavoritePeople>();
    /**
     * Nothing in this class fills this list, so delete mode shows it empty unless it gets filled
     * somewhere else.
     */
    private ArrayList<FavoritePeople> mFavoritePeoplelistDelete = new ArrayList<FavoritePeople>();
    private ArrayList<ThreadCache> mSmsThreadList = null;
    private Map<String, Integer> mThreadRead = new HashMap<String,Integer>();
    private Context mContext = null;

    private LayoutInflater mInflater= null;

    /**
     * Takes a non-null list; an empty one forces delete mode off, because there would be nothing
     * to delete beyond the dispatcher.
     */
    FavoritePeopleListAdapter(Context context, ArrayList<FavoritePeople> favoritePeoplelist) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        AddFavoritePeoplelistAll(favoritePeoplelist);
        if(favoritePeoplelist.size() == 0){
        	mDeleteMode = false;
        }
        // Reads the static mode left behind by an earlier adapter, so a new adapter can open
        // straight into delete mode.
        if (mDeleteMode) {
            mFavoritePeoplelist = mFavoritePeoplelistDelete;
        } else {
            mFavoritePeoplelist = mFavoritePeoplelistAll;
            // Only the full list gets its selection restored from the stored UID.
            setSelectionByUID();
        }
    }

    /**
     * Builds the full list. With 3 caller entries the size comes out as 5: "add", dispatcher, then
     * the 3 entries in their original order.
     */
    private void AddFavoritePeoplelistAll(ArrayList<FavoritePeople> favoritePeoplelist) {
        FavoritePeople addDispeopleInfo = new FavoritePeople(PubFunction.PeopleType.ADDPEOPLE);
        addDispeopleInfo.setPhoneNumber("");
        addDispeopleInfo.setUID("");
        String addDispeopleName = MDSApplication.getContext().getResources()
                .getString(R.string.mds_add_Frequent_dispatcher);
        addDispeopleInfo.setName(addDispeopleName);
        mFavoritePeoplelistAll.add(addDispeopleInfo);

        FavoritePeople DispeopleInfo = new FavoritePeople(PubFunction.PeopleType.DISPATCHER);
        // The dispatcher entry uses "000" as both its number and its UID. ViewPeopleData also
        // checks for this UID to look up the configured dispatch id.
        DispeopleInfo.setPhoneNumber("000");
        DispeopleInfo.setUID("000");
        String name = MDSApplication.getContext().getResources().getString(R.string.dms_contact_dispatcher_name);
        DispeopleInfo.setName(name);
        mFavoritePeoplelistAll.add(DispeopleInfo);

        for (int i = 0; i < favoritePeoplelist.size(); i++) {
            mFavoritePeoplelistAll.add(favoritePeoplelist.get(i));
        }

    }

    /**
     * Same layout as the full list, but without the "add" entry, so the dispatcher sits at index
     * 0.
     */
    private void AddFavoritePeoplelistDelete(ArrayList<FavoritePeople> favoritePeoplelist) {
        FavoritePeople DispeopleInfo = new FavoritePeople(PubFunction.PeopleType.DISPATCHER);
        DispeopleInfo.setPhoneNumber("000");
        DispeopleInfo.setUID("000");
        String name = MDSApplication.getContext().getResources().getString(R.string.dms_contact_dispatcher_name);
        DispeopleInfo.setName(name);
        mFavoritePeoplelistDelete.add(DispeopleInfo);

        for (int i = 0; i < favoritePeoplelist.size(); i++) {
            mFavoritePeoplelistDelete.add(favoritePeoplelist.get(i));
        }
    }

    public int getCount() {
        return mFavoritePeoplelist.size();
    }

    /**
     * Rebuilds the unread map from scratch, keyed by thread address. Duplicate addresses keep the
     * read value of the last thread with that address.
     */
    public void setMessageThreads(final ArrayList<ThreadCache> threadsList) {
        mThreadRead.clear();
        for(final ThreadCache threads : threadsList) {
        	Log.d(TAG, "the threads read" + threads.mRead + " " +threads.mAddress);
        	mThreadRead.put(threads.mAddress, threads.mRead);
        }
    }

    /**
     * A position past the end returns null instead of throwing; a negative position still throws.
     */
    public Object getItem(int position) {
        if (position < mFavoritePeoplelist.size())
            return (Object) mFavoritePeoplelist.get(position);
        else
            return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean getDeleteMode() {
        return mDeleteMode;
    }
    /**
     * True when the current list has no group or personal entries, for example just "add" and the
     * dispatcher.
     */
    public boolean isOnlyDispatcher(){
    	boolean onlyDispatcher = true;
    	for(int i = 0; i < mFavoritePeoplelist.size(); i++){
    		FavoritePeople FP = mFavoritePeoplelist.get(i);
    		if(FP.isGroupType() || FP.isPersonalType()){
    			onlyDispatcher = false;
    			break;
    		}
    	}
 
    	return onlyDispatcher;
    }

    public void setDeleteMode(boolean isDeleteMode) {
    	// Delete mode is refused when nothing but the dispatcher is left, whatever the caller
    	// asked for.
    	if(this.isOnlyDispatcher()){
    		mDeleteMode = false;
    	}else
        mDeleteMode = isDeleteMode;

        if (mDeleteMode) {
            mFavoritePeoplelist = mFavoritePeoplelistDelete;
        } else {
            mFavoritePeoplelist = mFavoritePeoplelistAll;
            setSelectionByUID();
        }
        notifyDataSetChanged();
    }


    public int getSelection() {
        return mSelectPosition;
    }

    /**
     * Resets the selection to 0 and then looks for the stored UID. A null or unmatched UID leaves
     * index 0, which on the full list is the "add" entry.
     */
    private void setSelectionByUID() {
        MDSSettingUtils setting = new MDSSettingUtils();
        String selectionUID = setting.GetMainActivitySelectionFPUID();
        mSelectPosition = 0;
        Log.d(TAG,"selectionUID = "+selectionUID);
        if (selectionUID != null) {
            for (int i = 0; i < mFavoritePeoplelist.size(); i++) {
                FavoritePeople FP = mFavoritePeoplelist.get(i);
                if (FP != null) {
                    if (selectionUID.equals(FP.getUID())) {
                        mSelectPosition = i;
                        break;
                    }
                }
            }
        }
    }

    public void updateDataChanged() {
        setSelectionByUID();
    }

    /**
     * Indexes the current list directly, so after a switch to a shorter list a stale
     * mSelectPosition can land outside it.
     */
    public FavoritePeople getSelectionPeople() {
        return mFavoritePeoplelist.get(mSelectPosition);
    }

    public String getSelectionPeopleNumber() {
        return getSelectionPeople().getPhoneNumber();
    }



    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        Log.d(TAG,"getView");
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dispatcher_item_gh650, null);
            
            holder = new ViewHolder();
        
            holder.dispatcherImage = (ImageWithHint)convertView.findViewById(R.id.ivDispatcherItem);
            holder.ivtraffic_image = (ImageView) convertView.findViewById(R.id.ivtrafficimage);   
            holder.ivpttcall_image = (ImageView) convertView.findViewById(R.id.ivpttcallimage);  
            holder.dispatcherName = (TextView)convertView.findViewById(R.id.tvDispatcherItem);
            
            convertView.setTag(holder);
         
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null && mFavoritePeoplelist != null) {
            if (position < mFavoritePeoplelist.size()) {
                FavoritePeople favoritePeople = mFavoritePeoplelist.get(position);
                holder.ViewPeopleData(favoritePeople, position);
            }
        }
        
        return convertView;
    }

    public String getSelectionPeopleUid() {
        return getSelectionPeople().getUID();
    }

    public String getSelectionPeopleName() {
        return getSelectionPeople().getName();
    }

    public PubFunction.PeopleType getSelectionPeopleType() {
        return getSelectionPeople().getPeopleType();
    }

    class ViewHolder {
        // dispatcher item image.
        ImageWithHint dispatcherImage;
        // dispatcher item traffic indication image.
        ImageView ivtraffic_image;
        // dispatcher item pttcall indication image.
        ImageView ivpttcall_image;
        // dispatcher name.
        TextView dispatcherName;

        // for normal dispatcher item.
        public void ViewPeopleData(FavoritePeople favoritePeople, int position) {
        	
        	Log.d(TAG, "ViewPeopleData mSelectPosition ="+mSelectPosition);
        	Log.d(TAG, "viewpeopleData");
            if (favoritePeople != null) {
                boolean isDrawFocus = false;

                // Focus is only drawn for real people, so the "add" entry at index 0 never shows
                // as focused even when it is the default selection.
                if (position == mSelectPosition && favoritePeople.isRealPeopleType()) {
                    isDrawFocus = true;
                }
                String uid=favoritePeople.getUID();
                Log.d(TAG, "uid is " + uid);
 
                int isRead = 0;
                // An empty map, or a uid that is missing from it, leaves isRead at 0 and the entry
                // shows as read.
                if(mThreadRead != null && !mThreadRead.isEmpty() && uid != null) {
                	if(mThreadRead.containsKey(uid)){
                		isRead = mThreadRead.get(uid).intValue();
                	}
                	Log.d(TAG, "the threads read" + isRead + " " +uid+"alexm");
                    // the dispatcher entry also takes the read state of the configured dispatch id
                    if(uid.equals("000") && mThreadRead.containsKey(PreferenceManager
                            .getDefaultSharedPreferences(MDSApplication
                                    .getContext()).getString("key_dispatch_id", "000").trim())){
                    	// For the dispatcher, the unread state of the configured dispatch id takes
                    	// over from the "000" lookup whenever that id has a thread.
                    	isRead = mThreadRead.get(PreferenceManager
                                 .getDefaultSharedPreferences(MDSApplication
                                         .getContext()).getString("key_dispatch_id", "000").trim()).intValue();
                    }
                }
                ContactHelper help = new ContactHelper(MDSApplication.getContext());
                PubFunction.ContactStatus status = help.getStatusByUID(uid);
                dispatcherName.setText(favoritePeople.getName());
                PubFunction.PeopleType type = favoritePeople.getPeopleType();
                Log.d(TAG,"type ="+type);
                Log.d(TAG, "status----"+status);
                SetPeopleImgRes(type, isDrawFocus, status, isRead);
            }
        }

        /**
         * Every branch has to set both indicators explicitly, because recycled rows keep the
         * visibility left by the entry they showed before.
         */
        private void SetPeopleImgRes(PubFunction.PeopleType type,
                                     boolean isDrawFocus, PubFunction.ContactStatus status, int isRead) {
            switch (type) {
                case DISPATCHER:
                    // For DISPATCHER and PERSONAL, a status outside the listed cases leaves the
                    // previous image in place. GROUP falls back to the offline icon instead.
                    if (status == PubFunction.ContactStatus.USER_OFFLINE) {
                        dispatcherImage.setImageResource(R.drawable.contacts_icon_dispatch_offline);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_ONLINE) {
                        dispatcherImage.setImageResource(R.drawable.dispatch_desk_icon);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_TRAFFIC) {
                        dispatcherImage.setImageResource(R.drawable.dispatch_desk_icon);
                        ivtraffic_image.setVisibility(View.VISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_TRAFFIC_PTTCALL) {
                        dispatcherImage.setImageResource(R.drawable.dispatch_desk_icon);
                        ivtraffic_image.setVisibility(View.VISIBLE);
                        ivpttcall_image.setVisibility(View.VISIBLE);
                    }
                    // An isRead value of 1 marks a new message. Any other value clears the hint
                    // with setValue(-1), so a recycled row does not carry over an old hint.
                    if(isRead == 1) {
                    	dispatcherImage.setHintsWithText(6, R.drawable.msg_new, 0);
                    } else {
                    	dispatcherImage.setValue(-1);
                    }
                    break;
                case GROUP:
                    if (status == PubFunction.ContactStatus.USER_OFFLINE) {
                        dispatcherImage.setImageResource(R.drawable.contact_group_icon_offline);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_ONLINE) {
                        dispatcherImage.setImageResource(R.drawable.contact_group_icon_gh650);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_TRAFFIC) {
                        dispatcherImage.setImageResource(R.drawable.contact_group_icon_gh650);
                        ivtraffic_image.setVisibility(View.VISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_TRAFFIC_PTTCALL) {
                        dispatcherImage.setImageResource(R.drawable.contact_group_icon_gh650);
                        ivtraffic_image.setVisibility(View.VISIBLE);
                        ivpttcall_image.setVisibility(View.VISIBLE);
                    } else if(status == PubFunction.ContactStatus.USER_PTTCALL) {
                        dispatcherImage.setImageResource(R.drawable.contact_group_icon_gh650);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.VISIBLE);
                    } else {
                        dispatcherImage.setImageResource(R.drawable.contact_group_icon_offline);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    }
                    if(isRead == 1) {
                    	dispatcherImage.setHintsWithText(6, R.drawable.msg_new, 0);
                    } else {
                    	dispatcherImage.setValue(-1);
                    }
                    break;

                case PERSONAL:
                    if (status == PubFunction.ContactStatus.USER_OFFLINE) {
                        dispatcherImage.setImageResource(R.drawable.contacts_icon_personal_offline);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_ONLINE) {
                        dispatcherImage.setImageResource(R.drawable.contact_personal_icon_gh650);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_TRAFFIC) {
                        dispatcherImage.setImageResource(R.drawable.contact_personal_icon_gh650);
                        ivtraffic_image.setVisibility(View.VISIBLE);
                        ivpttcall_image.setVisibility(View.INVISIBLE);
                    } else if (status == PubFunction.ContactStatus.USER_TRAFFIC_PTTCALL) {
                        dispatcherImage.setImageResource(R.drawable.contact_personal_icon_gh650);
                        ivtraffic_image.setVisibility(View.VISIBLE);
                        ivpttcall_image.setVisibility(View.VISIBLE);
                    } else if(status == PubFunction.ContactStatus.USER_PTTCALL) {
                        dispatcherImage.setImageResource(R.drawable.contact_personal_icon_gh650);
                        ivtraffic_image.setVisibility(View.INVISIBLE);
                        ivpttcall_image.setVisibility(View.VISIBLE);
                    }
                    if(isRead == 1) {
                    	dispatcherImage.setHintsWithText(6, R.drawable.msg_new, 0);
                    } else {
                    	dispatcherImage.setValue(-1);
                    }
                    break;

                // CAMERA and ADDPEOPLE rows never touch the message hint, so a recycled row can
                // keep whatever hint it had.
                case CAMERA:
                    dispatcherImage
                            .setImageResource(R.drawable.contact_camera_icon_item);
                    ivtraffic_image.setVisibility(View.INVISIBLE);
                    ivpttcall_image.setVisibility(View.INVISIBLE);
                    break;

                case UNDEFINE:
                    ivtraffic_image.setVisibility(View.INVISIBLE);
                    ivpttcall_image.setVisibility(View.INVISIBLE);
                    break;
            case ADDPEOPLE:
                // Clears the icon but gives the image view a minimum width.
                dispatcherImage.setMinimumWidth(36);
                dispatcherImage.setImageDrawable(null);
                ivtraffic_image.setVisibility(View.INVISIBLE);
                ivpttcall_image.setVisibility(View.INVISIBLE);
                break;
            default:
                Log.d(TAG, "type error");
            }
        }

        // for dispatcher item set under delete mode.
        public void ViewPeopleDataForDelete(FavoritePeople people, int position) {

            Log.d(TAG, "ViewPeopleDataForDelete");
        }
    }

    /**
     * Opens the detail screen for the entry at this position in the current list. The type is
     * passed as its enum ordinal, so reordering PeopleType changes what the receiver decodes.
     */
    private void onArrowClick(int position) {
        FavoritePeople FPInfo= mFavoritePeoplelist.get(position);
        Log.d(TAG, "Info = "+ FPInfo);

        //dispatcher detail info activity
        Intent intent=new Intent(mContext,DispatcherDetailActivity.class);
        intent.putExtra("name", FPInfo.getName());
        intent.putExtra("number", FPInfo.getPhoneNumber());
        intent.putExtra("type",FPInfo.getPeopleType().ordinal());
        intent.putExtra("uid",FPInfo.getUID());
        mContext.startActivity(intent);
    }



}
