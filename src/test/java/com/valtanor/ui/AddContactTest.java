/*
 * Checks contact-book mode 1 against a local DispatchServer whose lists and lookup answers serve()
 * sets before each test: PEOPLE holds a person but must not be requested, DISPATCHERS has one
 * entry, and the lookup table has one number that finds a person and one that finds nobody. Tests
 * start the main screen through ContactsHost, switch to the contacts tab, open the add-contact
 * screen from the list's first row and drive its search box, checking LOOKUP requests, toasts,
 * started activities and the rows shown. One test uses the contacts content provider directly
 * instead of the screens.
 */
package com.valtanor.ui;

import static com.valtanor.httpclient.DispatchServer.DISPATCHERS;
import static com.valtanor.httpclient.DispatchServer.LOOKUP;
import static com.valtanor.httpclient.DispatchServer.PEOPLE;
import static com.valtanor.httpclient.DispatchServer.detail;
import static com.valtanor.httpclient.DispatchServer.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.dataprovider.ContactDefine.Contact;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contact-book mode 1 (the server gives groups and dispatchers, the terminal adds its people):
 * a person found on the server is added, shown and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContactTest {
    private DispatchServer server;

    @Before
    public void serve() throws Exception {
        server = new DispatchServer();
        server.lists.get(PEOPLE).add(person("46001710002", "Bob Wu", "13800000002", "102", 1));
        server.lists.get(DISPATCHERS).add(person("d1", "Desk A", "900001", "1", 1));
        // Looking up "13800000009" returns one detail; "13800000008" returns an empty list, the
        // finds-nobody case.
        server.lookups.put("13800000009", List.of(detail("46001710009", "Dan Ma", "13800000009", "109", 1, 1)));
        server.lookups.put("13800000008", List.of());
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        // Stops the server after the app's services, each test having started its own in serve().
        server.stop();
    }

    @Test
    public void personFoundOnTheServerIsAddedShownAndDeleted() throws Exception {
        ActivitySmsBase main = ContactsHost.start(server, 1, 1);
        assertEquals("people are not asked for in this mode", 0, server.requestsTo(PEOPLE).size());
        // Bottom tab 2 is where the contacts list lives.
        ContactsHost.bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        String add = main.getString(R.string.add_contact);
        // Before anything is added, the list holds only the add-contact row.
        assertTrue(ContactsHost.shows(list, List.of(add)));

        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        header.performClick();
        // Robolectric records started activities without launching them, so each screen is built
        // by hand from the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        MDSAddContactActivity adding = Robolectric.buildActivity(MDSAddContactActivity.class, intent).setup().get();
        AndroidHost.idle();
        ((EditText) adding.findViewById(R.id.searchText)).setText("13800000009");
        adding.findViewById(R.id.searchBtn).performClick();
        // The search runs asynchronously; the detail screen being started marks that the lookup
        // finished.
        assertTrue(AndroidHost.runUntil(() -> shadowOf(adding).peekNextStartedActivity() != null));
        assertEquals("13800000009", server.requestsTo(LOOKUP).get(0).form().get("param"));
        // The toast uses a custom view, so its text is read from the toast_text view.
        assertEquals(adding.getString(R.string.add_contact_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(adding).getNextStartedActivity()).setup().get();
        assertEquals("Dan Ma", ((TextView) detail.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("13800000009", ((TextView) detail.findViewById(R.id.number)).getText().toString());
        assertEquals(detail.getString(R.string.status_on_line),
                ((TextView) detail.findViewById(R.id.status)).getText().toString());

        ContactsHost.kindTab(main, 1);
        assertTrue(ContactsHost.shows(list, List.of(add, "Dan Ma")));
        // Long-clicks row 1, the added person; the dialog's positive button confirms deletion,
        // leaving only the add-contact row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        AndroidHost.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ContactsHost.shows(list, List.of(add)));
    }

    @Test
    public void aContactIsReadRenamedAndDeletedThroughTheAddressItsInsertGives() throws Exception {
        ContentResolver resolver = AndroidHost.app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Contact.NAME, "Eve Xu");
        values.put(Contact.NUMBER, "13800000007");
        // The returned URI addresses just the inserted row, so the query, update and delete
        // through it each touch one row.
        Uri eve = resolver.insert(Contact.ALL_CONTACTS_URI, values);
        try (Cursor c = resolver.query(eve, new String[] {Contact.NAME}, null, null, null)) {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            assertEquals("Eve Xu", c.getString(0));
        }
        values.put(Contact.NAME, "Eve Ma");
        assertEquals(1, resolver.update(eve, values, null, null));
        assertEquals(1, resolver.delete(eve, null, null));
        // Nothing is left in the store after the delete.
        assertEquals(0, ContactsHost.stored());
    }

    @Test
    public void aNumberTheServerFindsNobodyForShowsAnErrorAndOpensNothing() throws Exception {
        MDSAddContactActivity adding = openAddContact();

        ((EditText) adding.findViewById(R.id.searchText)).setText("13800000008");
        adding.findViewById(R.id.searchBtn).performClick();
        String error = adding.getString(R.string.input_number_error);
        // Polls until the error toast appears, since the lookup answers asynchronously.
        assertTrue(AndroidHost.runUntil(() -> ShadowToast.getLatestToast() != null && error.equals(AndroidHost.toast())));
        // Exactly one lookup, and no screen is started for an empty result.
        assertEquals(1, server.requestsTo(LOOKUP).size());
        assertNull(shadowOf(adding).getNextStartedActivity());
    }

    @Test
    public void aSecondMessageWithinASecondOfTheFirstShowsItsOwnText() throws Exception {
        MDSAddContactActivity adding = openAddContact();

        // Search with nothing typed, then at once with a number the server finds nobody for
        adding.findViewById(R.id.searchBtn).performClick();
        // With the box empty the error shows at once, before any request.
        assertEquals(adding.getString(R.string.video_number_is_empty), AndroidHost.toast());
        ((EditText) adding.findViewById(R.id.searchText)).setText("13800000008");
        adding.findViewById(R.id.searchBtn).performClick();
        // Waits for the second toast; the latest text must be the lookup error, not the first
        // message again.
        assertTrue(AndroidHost.runUntil(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(adding.getString(R.string.input_number_error), AndroidHost.toast());
    }

    /** Logs in, shows the contacts tab and opens its add-contact screen from the list's first row. */
    private MDSAddContactActivity openAddContact() throws Exception {
        // Same opening steps as the first test: contacts tab, add-contact row, then the screen
        // built from the started intent.
        ActivitySmsBase main = ContactsHost.start(server, 1, 1);
        ContactsHost.bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        assertTrue(ContactsHost.shows(list, List.of(main.getString(R.string.add_contact))));
        list.getAdapter().getView(0, null, list).performClick();
        MDSAddContactActivity adding = Robolectric.buildActivity(MDSAddContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AndroidHost.idle();
        return adding;
    }
}
