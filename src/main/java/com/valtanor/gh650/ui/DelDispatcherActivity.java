/*
 * Lets the user delete saved favorite people, either all of them or only the rows ticked in a
 * list. A background task reads every favorite through FavoritePeopleHelper, then back on the main
 * thread stores a DelDispatcherAdapter in the adapter field and attaches it to the list view. Row
 * clicks add or remove the row position in the adapter's checked set. The options menu is rebuilt
 * each time it opens and routes to deleteAll, which always finishes the activity, or to
 * deleteChoosed.
 */
package com.valtanor.gh650.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valtanor.R;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.FavoritePeopleHelper;
import com.valtanor.gh650.adapter.DelDispatcherAdapter;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;

import java.util.ArrayList;

public class DelDispatcherActivity extends GotaActivity {
    private static final String TAG = DelDispatcherActivity.class.getSimpleName();

    private ListView lvDelDispatcher;

    /**
     * Used on the main thread for the deletions; the load task creates its own helper.
     */
    private FavoritePeopleHelper FPHelper;

    /**
     * Set by the load task's onPostExecute; it holds the checked rows that deleteChoosed removes.
     */
    private DelDispatcherAdapter adapter;
    private GotaOptionMenu mDispatcherMenu = null;
    /**
     * Menu labels. Index 0 is always delete all and index 1, when present, is delete part,
     * matching mMenuClickListener.
     */
    private String[] strDelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.del_dispatcher_activity);
        InitView();

        this.setTitle(getString(R.string.menu_delete));

        FPHelper = new FavoritePeopleHelper(this);
        // The list loads asynchronously, so adapter stays null until onPostExecute; until then the
        // menu offers only "Delete all".
        reloadAndRefreshPeople();
    }

    private void InitView() {

        lvDelDispatcher = (ListView)findViewById(R.id.lvDelDispatcher);
        lvDelDispatcher.setOnItemClickListener(itemClickListener);
        lvDelDispatcher.setDivider(this.getResources().getDrawable(R.drawable.bg_line));
        strDelType = new String[] {
                getResources().getString(R.string.mds_delete_all),
                getResources().getString(R.string.mds_delete_part)
        };
        mDispatcherMenu = new GotaOptionMenu(this, strDelType, mMenuClickListener);
    }

    private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {

        @Override
        public void onItemClick(int id) {

            switch (id) {
                case 0:
                    deleteAll();
                    break;
                case 1:
                    deleteChoosed();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Row views exist only after the adapter is attached, so adapter is non-null here. The
     * checkbox's current state decides the direction: a ticked box removes the position from the
     * checked set, and an unticked one adds it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

            CheckBox mCheckBox = (CheckBox)v.findViewById(R.id.cbAddDispatcherItem);
            if (mCheckBox != null) {
                if (mCheckBox.isChecked()) {
                    adapter.removeCheckedId(position);
                } else {
                    adapter.addCheckedId(position);
                }
            }

        }
    };

    /**
     * Rebuilds the items each time the menu opens, so delete part is offered only after the list
     * has loaded and at least one row is checked; that is the only path to deleteChoosed.
     * Returning false keeps the system menu closed.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (mDispatcherMenu != null) {
            if (adapter == null || adapter.getFavoritePeopleInfoIds().size() == 0) {
                strDelType = new String[] {
                        getResources().getString(R.string.mds_delete_all)
                };
            } else {
                strDelType = new String[] {
                        getResources().getString(R.string.mds_delete_all),
                        getResources().getString(R.string.mds_delete_part)
                };
            }
            mDispatcherMenu.setData(strDelType, mMenuClickListener);
            mDispatcherMenu.showMenu(findViewById(R.id.delmain));
        }

        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        switch (keyCode) {
            // Up and down move the selection by one row and consume the key; all other keys go to
            // the superclass.
            case KeyEvent.KEYCODE_DPAD_UP:
                int index = lvDelDispatcher.getSelectedItemPosition();
                lvDelDispatcher.setSelection(--index);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                int index2 = lvDelDispatcher.getSelectedItemPosition();
                lvDelDispatcher.setSelection(++index2);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * Reads the favorites off the main thread. doInBackground fills mFavoritePeoplelist, and
     * onPostExecute, on the main thread, wraps that same list in a new adapter.
     */
    private class LoadDelFavoritePeopleAsyncTask
            extends AsyncTask<String, Integer, ArrayList<FavoritePeople>> {
        private FavoritePeopleHelper mFavoritePeopleHelper = null;
        ArrayList<FavoritePeople> mFavoritePeoplelist = new ArrayList<FavoritePeople>();
        private DelDispatcherActivity mDelDispatcherActivity = null;
        private Context mContext = null;

        public LoadDelFavoritePeopleAsyncTask(DelDispatcherActivity delDispatcherActivity) {
            mContext = delDispatcherActivity;
            mDelDispatcherActivity = delDispatcherActivity;
            mFavoritePeopleHelper = new FavoritePeopleHelper(mContext);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<FavoritePeople> doInBackground(String... params) {

            loadFavoritePeopleList();
            return mFavoritePeoplelist;
        }

        @Override
        protected void onPostExecute(ArrayList<FavoritePeople> result) {

            super.onPostExecute(result);
            adapter = new DelDispatcherAdapter(mContext, mFavoritePeoplelist);
            mDelDispatcherActivity.setDelFavoritePeopleListViewAdapter(adapter);

        }

        private void loadFavoritePeopleList() {
            mFavoritePeoplelist.clear();

            // The helper's returned list replaces the field, so the clear above only empties the
            // previous list object.
            mFavoritePeoplelist = mFavoritePeopleHelper.GetAllFavoritePeople();
        }
    }

    public void setDelFavoritePeopleListViewAdapter(DelDispatcherAdapter adapter) {

        if (lvDelDispatcher != null) {
            lvDelDispatcher.setAdapter(adapter);
        }

    }

    private void reloadAndRefreshPeople() {
        LoadDelFavoritePeopleAsyncTask loadTask = new LoadDelFavoritePeopleAsyncTask(this);
        loadTask.execute();
    }

    /**
     * Removes every favorite and closes the screen without checking the helper's result.
     */
    private void deleteAll()
    {
        FPHelper.deleteAllFavoritePeople();
        finish();
    }

    /**
     * Deletes each checked entry by its ID. result keeps only the last deletion's outcome, so the
     * screen closes when that one succeeds and stays open otherwise. With nothing checked, the
     * screen simply closes.
     */
    private void deleteChoosed()
    {
        if (adapter.getFavoritePeopleInfoIds().size() > 0)
        {
            boolean result = false;
            for (int i = 0; i < adapter.getFavoritePeopleInfoIds().size(); i++) {
                result = FPHelper.DeleteFavoritePeopleByID(adapter.getFavoritePeopleInfoIds().get(
                        i).getID());
            }
            if (result) {
                finish();
            }
        } else {
            finish();
        }
    }
}
