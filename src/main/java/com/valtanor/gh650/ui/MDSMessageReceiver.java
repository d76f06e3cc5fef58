/*
 * Makes sure the sender of an incoming message broadcast, given by the "number" extra, is stored
 * as a favorite person. If the sender matches the dispatcher id in the default shared preferences,
 * it is added as a dispatcher. Otherwise an existing favorite is left alone. A missing one is
 * built from the contact store, or else from the "u_type" extra, and then added.
 */
package com.valtanor.gh650.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtanor.common.PubFunction;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.dataprovider.FavoritePeopleHelper;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;
import com.valtanor.ui.traffic.MDSVideoCallUtils;

public class MDSMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getIntExtra("thread_id", 0);
        String uid = intent.getStringExtra("number");
        // A missing "u_type" extra counts as 1, so a sender with no contact entry is then typed
        // through the user-type mapping rather than as a dispatcher.
        int usertype = intent.getIntExtra("u_type", 1);

        FavoritePeople favoritePeople = null;
        FavoritePeopleHelper mFavoritePeopleHelper = new FavoritePeopleHelper(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MDSApplication.getContext());
        // The default "000" is also used as the dispatcher phone number below, and only the stored
        // id is trimmed before the comparison.
        String mwssid = sp.getString("key_dispatch_id", "000").trim();
        // sender is the configured dispatcher
        if(mwssid.equals(uid)) {
            favoritePeople = new FavoritePeople(PubFunction.PeopleType.DISPATCHER);
            favoritePeople.setName(uid);
            favoritePeople.setUID(uid);
            favoritePeople.setPhoneNumber("000");
            // This path does not look for an existing favorite first, so every message from the
            // dispatcher calls AddOneFavoritePeople again.
            mFavoritePeopleHelper.AddOneFavoritePeople(favoritePeople);

        } else {
            favoritePeople = mFavoritePeopleHelper.getFavoritePeopleByUid(uid);
            if(favoritePeople == null) {
                ContactHelper contacthelp = new ContactHelper(MDSApplication.getContext());
                MDSContactInfo contact = contacthelp.queryContactByUID(uid);
                favoritePeople = new FavoritePeople();
                if(contact != null) {
                    // The contact's UID goes into the phone number, while the sender's uid becomes
                    // the favorite's UID.
                    favoritePeople.setPhoneNumber(contact.getUID());
                    favoritePeople.setUID(uid);
                    favoritePeople.setName(contact.getName());
                    // PeopleType.fromInt receives the contact type's ordinal, so the resulting
                    // people type depends on the order of the contact type's constants.
                    int type = contact.getType().ordinal();
                   PubFunction.PeopleType people = PubFunction.PeopleType.fromInt(type);
                    favoritePeople.setPeopleType(people);

                } else if((usertype == 1)||(usertype == 5)
                || (usertype == 20))
                {
                    // Only user types 1, 5 and 20 reach this branch; MDSVideoCallUtils supplies
                    // their people type, and the phone number stays empty.
                    Log.d("MDSMessageReceiver", "usertype == "+usertype);
                    favoritePeople.setName(uid);
                    favoritePeople.setUID(uid);
                    PubFunction.PeopleType peopletype =MDSVideoCallUtils.UserType2PeopleType(usertype);
                    favoritePeople.setPeopleType(peopletype);
                    favoritePeople.setPhoneNumber("");
                }  else {
                    // any other user type is treated as a dispatcher
                    Log.d("MDSMessageReceiver", "usertype == USERTYPE_DISPATCHER");
                    favoritePeople.setName(uid);
                    favoritePeople.setUID(uid);
                    favoritePeople.setPeopleType(PubFunction.PeopleType.DISPATCHER);
                    favoritePeople.setPhoneNumber("000");
                }

                if(favoritePeople != null) {
                    Log.d("MDSMessageReceiver","a new message"+favoritePeople.getUID());
                    mFavoritePeopleHelper.AddOneFavoritePeople(favoritePeople);
                }
            }
            else
            {

                // A stored favorite is not refreshed; the message only produces this log entry.
                Log.i("MDSMessageReceiver", " find favorite " + uid);
            }
        }

    }

}
