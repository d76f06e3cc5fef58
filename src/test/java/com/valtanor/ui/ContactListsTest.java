package com.valtanor.ui;

import static com.valtanor.ui.ContactServer.DISPATCHERS;
import static com.valtanor.ui.ContactServer.GROUPS;
import static com.valtanor.ui.ContactServer.PEOPLE;
import static com.valtanor.ui.ContactServer.group;
import static com.valtanor.ui.ContactServer.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.httpclient.LocalHttpServer;

import java.time.Duration;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab of the main screen: browsing by kind, searching, pull-down refresh. */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {
    private ContactServer server;

    @Before
    public void serve() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = new ContactServer();
        server.lists.get(PEOPLE).add(person(ContactsHost.SELF, "Me", "13800000000", "100", 1));
        server.lists.get(PEOPLE).add(person("46001710002", "Bob Wu", "13800000002", "102", 0));
        server.lists.get(PEOPLE).add(person("46001710001", "Ann Lee", "13800000001", "101", 1));
        server.lists.get(PEOPLE).add(person("46001710003", "张三", "13800000003", "103", 1));
        server.lists.get(PEOPLE).add(person("46001710004", "amy", "13800000004", "104", 1));
        server.lists.get(DISPATCHERS).add(person("d1", "Desk A", "900001", "1", 1));
        server.lists.get(DISPATCHERS).add(person("d3", "Desk C", "900003", "3", 3));
        server.lists.get(DISPATCHERS).add(person("d2", "Desk B", "900002", "2", 0));
        server.lists.get(GROUPS).add(group("g1", "Team One", "501"));
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        server.stop();
    }

    @Test
    public void contactsAreBrowsedByKindWithDispatchersInStatusOrder() throws Exception {
        ActivitySmsBase main = ContactsHost.start(server, 0, 9);
        ContactsHost.bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        assertTrue("people by name (initials for Chinese names), without the terminal itself",
                ContactsHost.shows(list, List.of("amy", "Ann Lee", "Bob Wu", "张三")));
        ContactsHost.kindTab(main, 0);
        assertTrue("offline, online, in a video call",
                ContactsHost.shows(list, List.of("Desk B", "Desk A", "Desk C")));
        ContactsHost.kindTab(main, 2);
        assertTrue(ContactsHost.shows(list, List.of("Team One")));
    }

    @Test
    public void searchFindsPeopleByNameInitialsOrShortNumber() throws Exception {
        ActivitySmsBase main = ContactsHost.start(server, 0, 9);
        ContactsHost.bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        EditText search = main.findViewById(R.id.search_edit);

        search.setText("zs");
        assertTrue("initials of a Chinese name", ContactsHost.shows(list, List.of("张三")));
        search.setText("a");
        assertTrue("names, in the order of their upper-cased initials",
                ContactsHost.shows(list, List.of("amy", "Ann Lee")));
        search.setText("102");
        assertTrue("short number", ContactsHost.shows(list, List.of("Bob Wu")));
        search.setText("xyz");
        assertTrue("no match: an empty list", ContactsHost.shows(list, List.of()));
        search.setText("");
        assertTrue(ContactsHost.shows(list, List.of("amy", "Ann Lee", "Bob Wu", "张三")));
    }

    @Test
    public void pullDownRefreshesTheBookAndAFailedRefreshSaysSo() throws Exception {
        ActivitySmsBase main = ContactsHost.start(server, 0, 9);
        ContactsHost.bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        TextView banner = main.findViewById(R.id.result_for_update);
        assertTrue(ContactsHost.shows(list, List.of("amy", "Ann Lee", "Bob Wu", "张三")));

        server.http.route(PEOPLE, (r, ex) -> LocalHttpServer.send(ex, 500, "busy"));
        int asked = server.http.requestsTo(PEOPLE).size();
        ContactsHost.pullDown(list);
        assertEquals(main.getString(R.string.dms_Contact_Update_title), banner.getText().toString());
        assertTrue(ContactsHost.waitFor(() -> server.http.requestsTo(PEOPLE).size() > asked));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(main.getString(R.string.dms_Contact_Update_Timeout), banner.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the banner goes", View.GONE, main.findViewById(R.id.updated_result_view).getVisibility());

        server.lists.get(PEOPLE).add(person("46001710005", "Cai Li", "13800000005", "105", 1));
        server.http.route(PEOPLE, (r, ex) -> LocalHttpServer.send(ex, 200,
                "{\"success\":true,\"obj\":{\"data\":[" + String.join(",", server.lists.get(PEOPLE)) + "]}}"));
        ContactsHost.pullDown(list);
        assertTrue(ContactsHost.waitFor(() -> banner.getText().toString()
                .equals(main.getString(R.string.dms_Contact_Update_Success))));
        assertTrue(ContactsHost.shows(list, List.of("amy", "Ann Lee", "Bob Wu", "Cai Li", "张三")));
    }
}
