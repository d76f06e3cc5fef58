/*
 * Loads all favourites through FavoritePeopleHelper on the background thread. When the load
 * finishes, it builds a FavoritePeopleListAdapter on the UI thread and passes it to the owning
 * MDSMainActivity.
 */
package com.valtanor.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.FavoritePeopleHelper;

import java.util.ArrayList;

public class LoadFavoritePeopleAsyncTask extends AsyncTask<String, Integer, ArrayList<FavoritePeople> > {
    
    ArrayList<FavoritePeople> mFavoritePeoplelist = new ArrayList<FavoritePeople> ();
    private  FavoritePeopleHelper mFavoritePeopleHelper = null;
    //定义个变量来获取调用该类的对象
    private Context mContext = null;
    private MDSMainActivity mDMSMainActivity = null;
    public LoadFavoritePeopleAsyncTask(MDSMainActivity dmsMainActivity){
        mContext = dmsMainActivity;
        mDMSMainActivity = dmsMainActivity;
        mFavoritePeopleHelper = new FavoritePeopleHelper(mContext);
    }
    
    
    @Override
    protected void onPreExecute() {
        
        
        
    }

    @Override
    protected ArrayList<FavoritePeople>  doInBackground(String... params) {
        // Runs off the UI thread; the list it fills is the value handed to onPostExecute.
        loadFavoritePeopleList();
        
        return mFavoritePeoplelist;
    }

    @Override
    protected void onPostExecute(ArrayList<FavoritePeople>  result) {
        super.onPostExecute(result);
        // Uses the field, which at this point refers to the same list that doInBackground returned
        // as result.
        FavoritePeopleListAdapter  mFavoritePeopleAdapter =  new FavoritePeopleListAdapter(mContext,mFavoritePeoplelist);
        mDMSMainActivity.setFavoritePeopleGridAdapter(mFavoritePeopleAdapter);
    }
    
    private void loadFavoritePeopleList(){
        mFavoritePeoplelist.clear();
        // The field now refers to the helper's returned list; the clear above acted on the earlier
        // list object.
        mFavoritePeoplelist = mFavoritePeopleHelper.GetAllFavoritePeople();
        return;
    }

}
