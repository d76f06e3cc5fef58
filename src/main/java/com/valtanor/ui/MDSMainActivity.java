package com.valtanor.ui;

import android.os.Bundle;
import android.widget.GridView;

import com.valtanor.R;
import com.valtanor.ui.common.MDSActivity;

/**
 * Favourites screen: a grid of the favourite people (dispatcher first, then the favourites, then
 * the add entry). The grid is filled by LoadFavoritePeopleAsyncTask each time the screen resumes,
 * so a person just added elsewhere shows up on return.
 */
public class MDSMainActivity extends MDSActivity {

    private GridView mFavoritePeopleGrid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.mds_main_activity);
        setTitle(R.string.dms_main_title);
        mFavoritePeopleGrid = (GridView) findViewById(R.id.favorite_people);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is made on every resume, since an AsyncTask instance can execute only once.
        new LoadFavoritePeopleAsyncTask(this).execute();
    }

    /**
     * Called by LoadFavoritePeopleAsyncTask on the main thread with the adapter built from the
     * loaded favourites.
     */
    public void setFavoritePeopleGridAdapter(FavoritePeopleListAdapter adapter) {
        // findViewById gives null when the layout has no favorite_people view; the adapter is then
        // dropped.
        if (mFavoritePeopleGrid != null) {
            mFavoritePeopleGrid.setAdapter(adapter);
        }
    }
}
