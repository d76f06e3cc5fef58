/*
 * Exercises the contacts tab with a server holding five people, one of them the terminal itself
 * (SELF), plus three dispatchers and one group. That makes nine records, which is why start waits
 * for nine stored entries. The tests cover the order each kind tab lists, search by name, Chinese
 * initials or short number, a pull-down refresh that first fails and then succeeds, and contact
 * records the core receives as a ptxpushuserdetail message. Lists are compared whole and in order
 * through ContactsHost.shows, which polls until the rows equal the expected list.
 */
package com.valtanor.ui;

import static com.valtanor.httpclient.DispatchServer.DISPATCHERS;
import static com.valtanor.httpclient.DispatchServer.GROUPS;
import static com.valtanor.httpclient.DispatchServer.PEOPLE;
import static com.valtanor.httpclient.DispatchServer.group;
import static com.valtanor.httpclient.DispatchServer.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts tab of the main screen: browsing by kind, searching, refreshing the book from the
 * server (pull-down) and the contact details the server pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {
    private DispatchServer server;

    @Before
    public void serve() throws Exception {
        server = new DispatchServer();
        // SELF is stored along with the rest but, as the first test asserts, is left out of the
        // people list.
        server.lists.get(PEOPLE).add(person(ContactsHost.SELF, "Me", "13800000000", "100", 1));
        server.lists.get(PEOPLE).add(person("46001710002", "Bob Wu", "13800000002", "102", 0));
        server.lists.get(PEOPLE).add(person("46001710001", "Ann Lee", "13800000001", "101", 1));
        server.lists.get(PEOPLE).add(person("46001710003", "张三", "13800000003", "103", 1));
        server.lists.get(PEOPLE).add(person("46001710004", "amy", "13800000004", "104", 1));
        // Dispatchers go in with statuses 1, 3 and 0, and are expected back as B, A, C, which is
        // status order 0, 1, 3 rather than insertion or name order.
        server.lists.get(DISPATCHERS).add(person("d1", "Desk A", "900001", "1", 1));
        server.lists.get(DISPATCHERS).add(person("d3", "Desk C", "900003", "3", 3));
        server.lists.get(DISPATCHERS).add(person("d2", "Desk B", "900002", "2", 0));
        server.lists.get(GROUPS).add(group("g1", "Team One", "g1", "501"));
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        server.stop();
    }

    @Test
    public void contactsAreBrowsedByKindWithDispatchersInStatusOrder() throws Exception {
        ActivitySmsBase main = ContactsHost.start(server, 0, 9);
        // Bottom tab 2 opens the contacts tab, and it shows people without any kind tab being
        // tapped.
        ContactsHost.bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        // The expected order fits sorting by upper-cased initials. "amy" gives AMY, before ANN LEE
        // and BOB WU, and the Chinese name gives ZS (from getPinYinHeadChar's "zs"), so it comes
        // last.
        assertTrue("people by name (initials for Chinese names), without the terminal itself",
                ContactsHost.shows(list, List.of("amy", "Ann Lee", "Bob Wu", "张三")));
        // Kind tab 0 lists dispatchers as offline (0), online (1), then in a video call (3).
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

        // "zs" matches only the Chinese name, through its pinyin initials.
        search.setText("zs");
        assertTrue("initials of a Chinese name", ContactsHost.shows(list, List.of("张三")));
        // "a" matches amy and Ann Lee; amy comes first because AMY sorts before ANN LEE.
        search.setText("a");
        assertTrue("names, in the order of their upper-cased initials",
                ContactsHost.shows(list, List.of("amy", "Ann Lee")));
        // "102" is the second person's short number and appears in no name, so only that person
        // remains.
        search.setText("102");
        assertTrue("short number", ContactsHost.shows(list, List.of("Bob Wu")));
        // A term that matches nothing leaves zero rows; the empty text that follows brings all
        // four people back.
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

        // listsFail makes the server fail the contact-list requests. asked holds the count of
        // PEOPLE requests made so far, so the runUntil below waits for the one the drag triggers.
        server.listsFail = true;
        int asked = server.requestsTo(PEOPLE).size();
        // Dragging the list down starts a refresh, and the banner shows dms_Contact_Update_title
        // at once.
        AndroidHost.drag(list, 50, 400);
        assertEquals(main.getString(R.string.dms_Contact_Update_title), banner.getText().toString());
        assertTrue(AndroidHost.runUntil(() -> server.requestsTo(PEOPLE).size() > asked));
        // Ten seconds of main-looper time pass without a successful answer, after which the banner
        // reads the timeout text; one second more and the result view is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(main.getString(R.string.dms_Contact_Update_Timeout), banner.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the banner goes", View.GONE, main.findViewById(R.id.updated_result_view).getVisibility());

        // A new person is added before the second drag, so the success can be seen in the list as
        // well as in the banner.
        server.lists.get(PEOPLE).add(person("46001710005", "Cai Li", "13800000005", "105", 1));
        server.listsFail = false;
        AndroidHost.drag(list, 50, 400);
        assertTrue(AndroidHost.runUntil(() -> banner.getText().toString()
                .equals(main.getString(R.string.dms_Contact_Update_Success))));
        assertTrue(ContactsHost.shows(list, List.of("amy", "Ann Lee", "Bob Wu", "Cai Li", "张三")));
    }

    @Test
    public void contactDetailsPushedByTheServerJoinTheBook() throws Exception {
        ActivitySmsBase main = ContactsHost.start(server, 0, 9);
        // The pushed message holds two records on a single page (totalpage 1). Both are stored,
        // taking the count from 9 to 11, and both then appear in the people list in name order.
        LinphoneManager.getLc().serverMessage("sip:server@127.0.0.1", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ptxpushuserdetail><totalrecord>2</totalrecord><totalpage>1</totalpage><pageindex>1</pageindex>"
                + "<record><uid>46001710007</uid><utype>1</utype><name>Eve Qi</name><number>13800000007</number>"
                + "<shortnum>107</shortnum><status>1</status></record>"
                + "<record><uid>46001710008</uid><utype>1</utype><name>Fay Xu</name><number>13800000008</number>"
                + "<shortnum>108</shortnum><status>0</status></record></ptxpushuserdetail>", null);
        assertTrue("both records of the push are stored", AndroidHost.runUntil(() -> ContactsHost.stored() == 11));
        ContactsHost.bottomTab(main, 2);
        ListView list = main.findViewById(R.id.contacts_list);
        assertTrue(ContactsHost.shows(list, List.of("amy", "Ann Lee", "Bob Wu", "Eve Qi", "Fay Xu", "张三")));
    }
}
