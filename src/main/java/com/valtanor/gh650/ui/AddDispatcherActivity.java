package com.valtanor.gh650.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valtanor.R;
import com.valtanor.common.PubFunction;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.FavoritePeopleHelper;
import com.valtanor.gh650.adapter.AddDispatcherAdapter;
import com.valtanor.gh650.common.GotaActivity;
import com.valtanor.gh650.common.GotaOptionMenu;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSContactInfo;

import java.util.ArrayList;

/**
 * Screen for adding frequent dispatchers: lists all contacts with a checkbox each; the menu item
 * adds the checked ones to the favourite people and finishes. The dispatcher list refreshes
 * through its FavoritePeople observer.
 */
public class AddDispatcherActivity extends GotaActivity {
    private ListView lvAddDispatcher;

    private AddDispatcherAdapter adapter;
    private GotaOptionMenu mAddMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.gm_add_dispatcher_activity);
        this.setTitle(getString(R.string.mds_add_Frequent_dispatcher));

        lvAddDispatcher = (ListView) findViewById(R.id.lvAddDispatcher);
        lvAddDispatcher.setOnItemClickListener(itemClickListener);
        // The contacts are read once, when the screen is made.
        adapter = new AddDispatcherAdapter(this, new ContactHelper(this).GetAllContacts());
        lvAddDispatcher.setAdapter(adapter);

        // One entry, so its index 0 is the only id mMenuClickListener handles.
        mAddMenu = new GotaOptionMenu(this,
                new String[] { getString(R.string.add_to_dispather) }, mMenuClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            // The checkbox's current state decides the change: a checked row's position is removed
            // from the adapter's checked set, otherwise it is added.
            CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.cbAddDispatcherItem);
            if (mCheckBox != null) {
                if (mCheckBox.isChecked()) {
                    adapter.removeCheckedId(position);
                } else {
                    adapter.addCheckedId(position);
                }
            }
        }
    };

    private GotaOptionMenu.ItemClickListener mMenuClickListener = new GotaOptionMenu.ItemClickListener() {

        @Override
        public void onItemClick(int id) {
            if (id == 0) {
                addChoosed();
            }
        }
    };

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The custom menu is shown in place of the system one. Returning false keeps the system
        // menu from appearing.
        if (mAddMenu != null) {
            mAddMenu.showMenu(findViewById(R.id.addmain));
        }
        return false;
    }

    /**
     * Adds the checked contacts as favourite people (the helper replaces one already there) and
     * finishes; with nothing checked it only finishes.
     */
    private void addChoosed() {
        ArrayList<FavoritePeople> peopleInfos = new ArrayList<FavoritePeople>();
        for (MDSContactInfo info : adapter.getMDSContactInfoIds()) {
            // Each checked contact is copied field by field. The type is mapped by enum name, and
            // valueOf throws IllegalArgumentException for a name PeopleType has no constant for.
            FavoritePeople people = new FavoritePeople();
            people.setName(info.getName());
            people.setPhoneNumber(info.getNumber());
            people.setUID(info.getUID());
            // ContactType and PeopleType share their names, not all their ordinals (DM).
            people.setPeopleType(PubFunction.PeopleType.valueOf(info.getType().name()));
            peopleInfos.add(people);
        }
        if (peopleInfos.size() > 0) {
            new FavoritePeopleHelper(this).AddMoreFavoritePeople(peopleInfos);
        }
        finish();
    }
}
