package com.valtanor.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.dataprovider.ContactDefine;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneChatMessage;
import org.robolectric.Robolectric;

/**
 * Starts the app as the start tests do (first-run guide with 127.0.0.1, main screen, the services
 * the app started) with a DispatchServer as the dispatch server, and reads what the contact
 * screens show.
 */
final class ContactsHost {
    /** The terminal's own IMSI as the guide stores it. */
    static final String SELF = "46001710065";

    private ContactsHost() {
    }

    /**
     * The guide's Enter opens the main screen; as soon as the core exists the far side hands out
     * its HTTP port and contact-book mode; then the terminal logs in, asks for the contact book
     * and stores it (expected entries).
     */
    static ActivitySmsBase start(DispatchServer server, int contactsMode, int expected) throws Exception {
        // The callback runs once the core exists, so port and mode are set before the login.
        ActivitySmsBase main = AndroidHost.firstRun(core -> {
            core.setHttpPort(server.port());
            core.setContactsMode(contactsMode);
        }).get();
        AndroidHost.logIn();
        // Waits until the stored count equals expected, which includes every stored entry, the
        // terminal itself too.
        AndroidHost.contactBookStored(() -> stored() == expected);
        return main;
    }

    static int stored() {
        try (Cursor c = AndroidHost.app().getContentResolver().query(
                ContactDefine.Contact.ALL_CONTACTS_URI, null, null, null, null)) {
            // A null cursor gives -1, which never equals an expected count.
            return c == null ? -1 : c.getCount();
        }
    }

    /** Taps a bottom tab of the main screen (0 messages, 1 cameras, 2 contacts). */
    static void bottomTab(ActivitySmsBase main, int index) {
        ViewGroup bottom = main.findViewById(R.id.message_base_bottom);
        ((ViewGroup) bottom.getChildAt(0)).getChildAt(index).performClick();
        AndroidHost.idle();
    }

    /** Taps a contact-kind tab of the contacts title (0 dispatchers, 1 people, 2 groups). */
    static void kindTab(ActivitySmsBase main, int index) {
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        tabs.getChildAt(index).performClick();
        AndroidHost.idle();
    }

    /** The names the list shows, header rows included. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A list without an adapter yields an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            // Header rows are bare TextViews, while contact rows carry a contact_name view.
            TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.contact_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    static boolean shows(ListView list, List<String> expected) throws Exception {
        // Polls until both order and contents match exactly.
        return AndroidHost.runUntil(() -> rows(list).equals(expected));
    }

    /** Opens the contacts tab and taps a person's row; returns the detail screen it opens. */
    static ContactDetailActivity openDetail(ActivitySmsBase main, String name) throws Exception {
        bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        assertTrue(AndroidHost.runUntil(() -> rows(list).contains(name)));
        // The position counts header rows, so it must come from rows() and not from a count of
        // contacts only.
        int position = rows(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // This takes the started intent away, so a later call returns the next one or null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        AndroidHost.idle();
        return detail;
    }

    /** Whether the terminal sent the server a late-join (pull) request for uid. */
    static boolean lateJoinTo(String uid) {
        for (LinphoneChatMessage m : LinphoneManager.getLc().getSentMessages()) {
            // The peer's user name is the uid the pull targets.
            if (m.getMessage().startsWith("ptxlatejoin") && uid.equals(m.getPeerAddress().getUserName())) {
                return true;
            }
        }
        return false;
    }
}
