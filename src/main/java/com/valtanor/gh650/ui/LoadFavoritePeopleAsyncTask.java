/*
 * An AsyncTask loads all favourite people through FavoritePeopleHelper off the UI thread, then
 * gives an adapter to the dispatcher fragment. The constructor takes the fragment's activity as
 * context, so the fragment must be attached when the task is created. doInBackground replaces the
 * list field with the helper's result. onPostExecute then runs on the UI thread, wraps that list
 * in a FavoritePeopleListAdapter and hands the adapter to the fragment.
 */
package com.valtanor.gh650.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.FavoritePeopleHelper;

import java.util.ArrayList;

public class LoadFavoritePeopleAsyncTask extends AsyncTask<String, Integer, ArrayList<FavoritePeople>>{
	
	ArrayList<FavoritePeople> mFavoritePeoplelist = new ArrayList<FavoritePeople>();
	private FavoritePeopleHelper mFavoritePeopleHelper = null;
	private MdsDispatcherFlagment  mMdsDispatcherFlagment = null;
    private Context mContext = null;

	public LoadFavoritePeopleAsyncTask(MdsDispatcherFlagment mdsDispatcherFlagment){
		mContext = mdsDispatcherFlagment.getActivity();
		mMdsDispatcherFlagment = mdsDispatcherFlagment;
		mFavoritePeopleHelper = new FavoritePeopleHelper(mContext);
	}
	
	@Override
	protected void onPreExecute(){
		
	}

	@Override
	protected ArrayList<FavoritePeople> doInBackground(String... params) {
		loadFavoritePeopleList();
		return mFavoritePeoplelist;
	}

	@Override
	protected void onPostExecute(ArrayList<FavoritePeople> result) {
		super.onPostExecute(result);
		// The field and result are the same list, because doInBackground returns the field after
		// loadFavoritePeopleList reassigns it.
		FavoritePeopleListAdapter adapter = new FavoritePeopleListAdapter(mContext, mFavoritePeoplelist);
		mMdsDispatcherFlagment.setFavoritePeopleListViewAdapter(adapter);
	}
	
    private void loadFavoritePeopleList(){
    	mFavoritePeoplelist.clear();
    	mFavoritePeoplelist = mFavoritePeopleHelper.GetAllFavoritePeople();
    }
}
