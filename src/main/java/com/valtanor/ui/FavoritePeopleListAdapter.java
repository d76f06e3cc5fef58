/*
 * Backs a grid of favourite contacts with two lists built once from the same favourites. The
 * normal list holds a dispatcher entry, the favourites and a trailing add entry. The delete list
 * holds the dispatcher and the favourites, padded with empty cells. The mode flag decides which
 * list mFavoritePeoplelist points at, and setDeleteMode switches it and redraws. In normal mode
 * the selected position is found from the UID saved in MDSSettingUtils. getView fills each
 * recycled cell through a ViewHolder, which picks icons, flags and name colour from the entry type
 * and contact status.
 */
package com.valtanor.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.R;
import com.valtanor.common.PubFunction.ContactStatus;
import com.valtanor.common.PubFunction.PeopleType;
import com.valtanor.dataprovider.FavoritePeople;

import java.util.ArrayList;

/**
 * [ this is the favorite people list adapter class]
 * 
 *
 */
public class FavoritePeopleListAdapter extends BaseAdapter {
    private String TAG = "FavoritePeopleListAdapter";
    /**
     * Points at either mFavoritePeoplelistAll or mFavoritePeoplelistDelete. getCount, getItem,
     * getView and every selection getter read through it, so they follow the current mode.
     */
    private ArrayList<FavoritePeople> mFavoritePeoplelist = null ;
    private ArrayList<FavoritePeople> mFavoritePeoplelistAll = new  ArrayList<FavoritePeople> ();
    private ArrayList<FavoritePeople> mFavoritePeoplelistDelete = new  ArrayList<FavoritePeople> ();
    private Context mcontext = null;
    private LayoutInflater mInflater = null;
    /**
     * Static, so every adapter instance shares one mode. A newly built adapter keeps the mode the
     * previous one left unless its favourites list is empty.
     */
    private static boolean mDeleteMode = false;
    /**
     * Static index into the current list. It falls back to 0, the dispatcher entry, when no saved
     * UID matches.
     */
    private static int mSelectPosition = 0;
    /**
     * Builds both lists up front, so a mode switch only swaps the reference and needs no reload.
     * The passed list is only read.
     */
    FavoritePeopleListAdapter (Context  c, ArrayList<FavoritePeople> Favoritelist) {
        mcontext           = c;
        mInflater          = LayoutInflater.from(c);
        
        AddFavoritePeoplelistAll(Favoritelist); 
        AddFavoritePeoplelistDelete(Favoritelist);
        
        //an empty list always starts in normal mode
        if(Favoritelist.size() == 0){
            mDeleteMode  = false;
        }
        
        // Selection is looked up only in normal mode here; in delete mode the index is left as it
        // was.
        if(mDeleteMode){
            mFavoritePeoplelist = mFavoritePeoplelistDelete;
        }else{
            mFavoritePeoplelist = mFavoritePeoplelistAll;
            setSelectionByUID();
        }
    }

    /**
     * With N favourites the normal list has N+2 entries: the dispatcher at index 0, the favourites
     * in the given order, and one ADDPEOPLE entry that is always last.
     */
    private void AddFavoritePeoplelistAll(ArrayList<FavoritePeople> Favoritelist){
        FavoritePeople DispeopleInfo = new FavoritePeople(PeopleType.DISPATCHER);
        DispeopleInfo.setPhoneNumber("000");
        DispeopleInfo.setUID("000");
        String name =  MDSApplication.getContext().getResources().getString(R.string.dms_contact_dispatcher);
        DispeopleInfo.setName(name);
        mFavoritePeoplelistAll.add(DispeopleInfo);

        for(int i = 0;  i < Favoritelist.size(); i++){
            mFavoritePeoplelistAll.add( Favoritelist.get(i));
        }
        
        FavoritePeople addpeopleInfo = new FavoritePeople (PeopleType.ADDPEOPLE);
        mFavoritePeoplelistAll.add(addpeopleInfo);
    }

    /**
     * Starts with the same dispatcher head as the normal list but has no add entry, so the only
     * extra tail entries are UNDEFINE padding cells.
     */
    private void AddFavoritePeoplelistDelete(ArrayList<FavoritePeople> Favoritelist){
        FavoritePeople DispeopleInfo = new FavoritePeople(PeopleType.DISPATCHER);
        DispeopleInfo.setPhoneNumber("000");
        DispeopleInfo.setUID("000");
        String name =  MDSApplication.getContext().getResources().getString(R.string.dms_contact_dispatcher);
        DispeopleInfo.setName(name);
        mFavoritePeoplelistDelete.add(DispeopleInfo);

        for(int i = 0;  i < Favoritelist.size(); i++){
            mFavoritePeoplelistDelete.add( Favoritelist.get(i));
        }
        
        // pad with empty cells so the grid fills complete rows of three
        int AddPeoplenNumber = 0;
        // Counts the favourites plus the dispatcher. For example, 4 favourites give 5; 5 % 3 is 2,
        // so 3 - 2 = 1 cell is added, making 6. With 2 favourites the count is 3 and nothing is
        // added. With none, the count is 1 and 2 cells are added.
        int totalsize        = (Favoritelist.size() ) +1;
        if(totalsize%3 != 0){
            AddPeoplenNumber =  3 - (totalsize)%3;
            for(int i = 0; i < AddPeoplenNumber; i++){
                FavoritePeople addUndefinepeopleInfo = new FavoritePeople (PeopleType.UNDEFINE);
                mFavoritePeoplelistDelete.add(addUndefinepeopleInfo);
            }
        } 
    }
    
    @Override
    public int getCount() {
        return mFavoritePeoplelist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end instead of throwing.
        return (position < mFavoritePeoplelist.size() ) ? mFavoritePeoplelist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across a mode switch that changes
        // the list.
        return position;
    }

    public boolean getDeleteMode(){
        return mDeleteMode;
    }
    
    /**
     * True when the current list has no group or personal entry. For example, the normal list
     * built from zero favourites holds only the dispatcher and add entries, so this returns true.
     */
    public boolean isOnlyDispatcher(){
        boolean onlydispatcher = true;
        
        for(int i = 0;  i < mFavoritePeoplelist.size(); i++){
            FavoritePeople FP = mFavoritePeoplelist.get(i);
            if(FP.isGroupType() || FP.isPersonalType()){
                onlydispatcher = false;
                break;
            }
        }
        
        return onlydispatcher;
    }
    /**
     * A list with nothing deletable is forced back to normal mode, whatever the caller asks for.
     */
    public void setDeleteMode(boolean isDeleteMode){
        if(isOnlyDispatcher()){
            mDeleteMode = false;
        }else{
            mDeleteMode = isDeleteMode;
        }
        
        if(mDeleteMode){
            mFavoritePeoplelist = mFavoritePeoplelistDelete;
        }else{
            mFavoritePeoplelist = mFavoritePeoplelistAll;
            // Returning to the normal list re-reads the saved UID, because the delete list's
            // indices differ and cannot be carried over.
            setSelectionByUID();
        }
        // Needed so the grid re-queries getCount and getView against the list that is now current.
        this.notifyDataSetChanged();
    }

    public int getSelection() {
        return mSelectPosition;
    }
    /**
     * Resets the selection to 0, then scans for the first entry whose UID equals the saved one. A
     * null UID, or no match, leaves the dispatcher selected.
     */
    private void setSelectionByUID() {
    	MDSSettingUtils setting = MDSSettingUtils.getInstance();
    	String selectionUID = setting.GetMainActivitySelectionFPUID(); 
    	mSelectPosition = 0;
        Log.d(TAG,"selectionUID = " + selectionUID);
    	if(selectionUID != null) {
    		// skip the dispatcher entry at the head and the add entry at the tail
    		for (int i = 1; i < mFavoritePeoplelist.size()-1; i++) {
    			FavoritePeople FP;
    			FP = mFavoritePeoplelist.get(i);
    			// Entries built without a UID, such as the padding and add entries, are compared
    			// with equals against the saved UID, so they do not match unless their UID equals
    			// it.
    			if (FP == null) continue;
    			if (selectionUID.equals(FP.getUID())) {
    				mSelectPosition = i;
    				return;
    			}
            }
    	}
    }
    /**
     * Re-reads the saved UID before redrawing, so a selection stored elsewhere since the last draw
     * is picked up.
     */
    public void updateDataChanged(){
        setSelectionByUID();
        this.notifyDataSetChanged();
    }
    
    /**
     * Reads the current list at the static index, so the result depends on which list is active.
     * The name, number, UID and type getters below all go through it.
     */
    public FavoritePeople getSelectionPeople() {
        return mFavoritePeoplelist.get(mSelectPosition);
    }
    public String getSelectionPeopleNumber(){
        return  getSelectionPeople().getPhoneNumber();
    }
    
    
    public String getSelectionPeopleUid(){
        return  getSelectionPeople().getUID();
    }
    
    public String getSelectionPeopleName(){
        return  getSelectionPeople().getName();
    }
    
    public PeopleType getSelectionPeopleType(){
        return  getSelectionPeople().getPeopleType();
    }
    
    /**
     * Holds the five child views of one inflated cell, stored as the cell's tag so a recycled cell
     * skips findViewById. It reads the adapter's mSelectPosition and mcontext.
     */
    class ViewHolder {
        private String TAG = "ViewHolder";
        public ImageView peopelImg  = null;
        public TextView  PeopelName = null;
        public ImageView deleteImag = null;
        public ImageView trafficflag = null;
        public ImageView pttcallflag = null;
        
        public void ViewPeopleData(FavoritePeople favoritePeople, int position){
            Log.d(TAG,"ViewPeopleData mSelectPosition ="+mSelectPosition );
            if(favoritePeople != null ){
                
                // Highlighting needs both the selected index and an entry type accepted by
                // isRealPeopleType, so a selected position on a non-matching entry draws without
                // focus.
                boolean isDrawFocus = ((position == mSelectPosition) && (true == favoritePeople.isRealPeopleType()))?true:false;
                
                String uid = favoritePeople.getUID();
                ContactHelper help = new ContactHelper(MDSApplication.getContext());
                // Status is fetched for every type, but only the personal branch and
                // SetPeopleImgRes's personal case use it.
                ContactStatus status = help.getStatusByUID(uid);
                PeopelName.setSingleLine(true);
                PeopelName.setText(favoritePeople.getName());
                PeopleType type = favoritePeople.getPeopleType();
                // Personal names get the offline or online colour. Any other status, including the
                // traffic and call states, gets the traffic colour. All other types draw white.
                if(type == PeopleType.PERSONAL){
				    if(status == ContactStatus.USER_OFFLINE){
                    	PeopelName.setTextColor(mcontext.getResources().getColor(R.color.people_name_text_offline_color));
				    }else if(status == ContactStatus.USER_ONLINE){
                    	PeopelName.setTextColor(mcontext.getResources().getColor(R.color.people_name_text_online_color));
				    }else{
                    	PeopelName.setTextColor(mcontext.getResources().getColor(R.color.people_name_text_traffic_color));
                    }
                }else{
                	PeopelName.setTextColor(Color.WHITE);
                }
                
                // Normal mode never shows the delete mark, and visibility is reset here because
                // the cell may come from delete mode.
                deleteImag.setVisibility(View.INVISIBLE);
                PeopelName.setVisibility(View.VISIBLE);
                peopelImg.setVisibility(View.VISIBLE);
                
                Log.d(TAG,"type ="+type );
                SetPeopleImgRes(type, isDrawFocus,status);
            }
            
        }
        
        /**
         * Flags are cleared first for non-personal types because a recycled cell may still show a
         * personal entry's flags. A personal entry sets its own flags from the status. Other
         * statuses, besides the four listed, leave the flags as they were.
         */
        private void SetPeopleImgRes(PeopleType type, boolean isDrawFocus,ContactStatus status) {
            if (type != PeopleType.PERSONAL) {
                trafficflag.setVisibility(View.INVISIBLE);
                pttcallflag.setVisibility(View.INVISIBLE);
            }
            switch (type) {
            case GROUP:
                if  (true == isDrawFocus) {
                    peopelImg.setImageResource(R.drawable.mds_group_icon_select);
                } else {
                    peopelImg.setImageResource(R.drawable.mds_group_icon);
                }
                break;
			// The two flag views are hidden for every other type above, so only personal
			// entries can show them.
			case PERSONAL:
				if (status == ContactStatus.USER_OFFLINE) {
					if (true == isDrawFocus) {
						peopelImg.setImageResource(R.drawable.mds_personal_icon_offline_select);
					} else {
						peopelImg.setImageResource(R.drawable.mds_personal_icon_offline);
					}
					trafficflag.setVisibility(View.INVISIBLE);
					pttcallflag.setVisibility(View.INVISIBLE);
				} else {
					// Every status except offline uses the online icon, and the flags then show
					// what is going on.
					if (true == isDrawFocus) {
						peopelImg.setImageResource(R.drawable.mds_personal_icon_online_select);
					} else {
						peopelImg.setImageResource(R.drawable.mds_personal_icon_online);
					}
                    
					if (status == ContactStatus.USER_ONLINE) {
						trafficflag.setVisibility(View.INVISIBLE);
						pttcallflag.setVisibility(View.INVISIBLE);
					} else if (status == ContactStatus.USER_TRAFFIC) {
						trafficflag.setVisibility(View.VISIBLE);
						pttcallflag.setVisibility(View.INVISIBLE);
					} else if (status == ContactStatus.USER_PTTCALL) {
						trafficflag.setVisibility(View.INVISIBLE);
						pttcallflag.setVisibility(View.VISIBLE);
					} else if (status == ContactStatus.USER_TRAFFIC_PTTCALL) {
						trafficflag.setVisibility(View.VISIBLE);
						pttcallflag.setVisibility(View.VISIBLE);
					}
				}
				break;
			// UNDEFINE and CAMERA keep whatever image the recycled view already had. Delete mode
			// hides UNDEFINE cells anyway.
			case UNDEFINE:
				break;
            case DISPATCHER:
                if  (true == isDrawFocus) {
                    peopelImg.setImageResource(R.drawable.mds_dispatcher_icon_select);
                } else {
                    peopelImg.setImageResource(R.drawable.mds_dispatcher_icon);
                }
                break;
            case CAMERA:
                break;
            case ADDPEOPLE:
                peopelImg.setImageResource(R.drawable.mds_add_people);
                break;
            default:
                Log.d(TAG, "type error");
                break;
            }
        }
        
        /**
         * Focus is always off in delete mode. The name is ellipsized at the end rather than set to
         * a single line.
         */
        public void ViewPeopleDataForDelete(FavoritePeople favoritePeople, int position){
            Log.d(TAG,"ViewPeopleDataForDelete");
            boolean isDrawFocus = false;
            
            if(favoritePeople != null ){
                PeopelName.setTextColor(Color.WHITE);
                PeopelName.setEllipsize(TextUtils.TruncateAt.END);
                PeopelName.setText(favoritePeople.getName());
                PeopleType type = favoritePeople.getPeopleType();
                Log.d(TAG,"delete type ="+type );
                // Passing USER_OFFLINE makes personal entries draw the offline icon with both
                // flags hidden, whatever their real status is.
                SetPeopleImgRes(type, isDrawFocus,ContactStatus.USER_OFFLINE);
                
                // Only personal and group entries get the delete mark. The dispatcher shows
                // without one, and padding cells are fully hidden.
                if((favoritePeople.isPersonalType()) || (favoritePeople.isGroupType())){
                    PeopelName.setVisibility(View.VISIBLE);
                    peopelImg.setVisibility(View.VISIBLE);
                    deleteImag.setVisibility(View.VISIBLE);
                }else if(favoritePeople.isDispatcher()){
                    PeopelName.setVisibility(View.VISIBLE);
                    peopelImg.setVisibility(View.VISIBLE);
                    deleteImag.setVisibility(View.INVISIBLE);
                }else{
                    PeopelName.setVisibility(View.INVISIBLE);
                    peopelImg.setVisibility(View.INVISIBLE);
                    deleteImag.setVisibility(View.INVISIBLE);
                }
                
               
            }
            

        
        }
        
    } 
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no list, or an out-of-range position, convertView is returned unchanged, and it may
        // be null.
        if( mFavoritePeoplelist == null || mFavoritePeoplelist.size() == 0)
        {
            return convertView;
        }
        
        if(position < 0 || position >  mFavoritePeoplelist.size() || mInflater == null ){
            return convertView;
        }
        
        FavoritePeople favoritePeople = null;
        ViewHolder holder = null;
        // Inflates and caches the child views only for a new cell. A reused cell takes its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.favorite_people_item, null);
            holder.peopelImg = (ImageView)convertView.findViewById(R.id.people_image);
            holder.PeopelName = (TextView)convertView.findViewById(R.id.people_name);
            holder.deleteImag =  (ImageView) convertView.findViewById(R.id.delete_people_image);
            holder.trafficflag =  (ImageView) convertView.findViewById(R.id.traffic_image);
            holder.pttcallflag =  (ImageView) convertView.findViewById(R.id.pttcall_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if(holder != null && mFavoritePeoplelist != null && position < mFavoritePeoplelist.size()){
            favoritePeople = mFavoritePeoplelist.get(position);
            // Reset on every bind because a recycled cell may carry another background.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            if(true ==  mDeleteMode){
                holder.ViewPeopleDataForDelete(favoritePeople,position);
            }else{
                holder.ViewPeopleData(favoritePeople,position);
            }
        }
        return convertView;
    }
}
