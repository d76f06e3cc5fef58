/*
 * Drives the cameras tab against a DispatchServer seeded with three cameras, whose last camera
 * argument is 1 for the two the test treats as reachable and 0 for the one it expects to be
 * offline. The single test checks three things. The list shows the cameras sorted by name, and the
 * search box narrows it while emptied text restores it. Tapping the 0 camera only toasts the
 * offline error and sends no ptxlatejoin message, while tapping a 1 camera ends in a late-join for
 * its uid.
 */
package com.valtanor.ui;

import static com.valtanor.httpclient.DispatchServer.CAMERAS;
import static com.valtanor.httpclient.DispatchServer.camera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cameras tab of the main screen: the camera list, its search, and pulling a camera's video. */
@RunWith(RobolectricTestRunner.class)
public class CameraContactsTest {
    private DispatchServer server;

    @Before
    public void serve() throws Exception {
        server = new DispatchServer();
        // The cameras go in as Gate, Yard, Dock, so the Dock, Gate, Yard order asserted later
        // comes from the app's sorting, not from insertion order.
        server.lists.get(CAMERAS).add(camera("c1", "Gate cam", 1));
        server.lists.get(CAMERAS).add(camera("c2", "Yard cam", 0));
        server.lists.get(CAMERAS).add(camera("c3", "Dock cam", 1));
    }

    @After
    public void end() {
        // Each test builds its own server in serve, so both the app's services and that server are
        // stopped here after every test.
        AndroidHost.stopServices();
        server.stop();
    }

    /**
     * Finds the row by the text ContactsHost.rows reads and clicks the view at that index, passing
     * the position also as the row id; idle then runs the work the click posts.
     */
    private static void tap(ListView list, String name) {
        int position = ContactsHost.rows(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AndroidHost.idle();
    }

    @Test
    public void camerasAreListedSearchedAndAnOnlineOnePulled() throws Exception {
        // Contact-book mode 0, and start waits until 3 entries are stored, one per seeded camera.
        ActivitySmsBase main = ContactsHost.start(server, 0, 3);
        ContactsHost.bottomTab(main, 1);
        assertEquals(main.getString(R.string.dms_CameraContact_title), main.getTitle().toString());
        ListView list = main.findViewById(R.id.contacts_list);
        assertTrue(ContactsHost.shows(list, List.of("Dock cam", "Gate cam", "Yard cam")));

        EditText search = main.findViewById(R.id.search_edit);
        // "ga" matches only Gate cam even though the name starts with an upper-case G.
        search.setText("ga");
        assertTrue(ContactsHost.shows(list, List.of("Gate cam")));
        search.setText("");
        assertTrue(ContactsHost.shows(list, List.of("Dock cam", "Gate cam", "Yard cam")));

        // Yard cam was seeded with 0; the app answers with the offline toast, and the next assert
        // checks that no ptxlatejoin message left the core.
        tap(list, "Yard cam");
        assertEquals(main.getString(R.string.acll_error_camera_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(LinphoneManager.getLc().getSentMessages().stream()
                .noneMatch(m -> m.getMessage().startsWith("ptxlatejoin")));

        tap(list, "Gate cam");
        // runUntil polls until a ptxlatejoin sent to uid c1 shows up among the core's sent
        // messages.
        assertTrue("the pull request reaches the server", AndroidHost.runUntil(() -> ContactsHost.lateJoinTo("c1")));
    }
}
