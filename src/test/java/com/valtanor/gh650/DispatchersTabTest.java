/*
 * Robolectric test of the dispatchers tab's favourites list, which opens with the fixed rows Add
 * dispatcher and Dispatch desk and lists the favourites after them. The test adds Alice and Team
 * from the full address book and opens the desk's and Team's detail screens. It selects Alice with
 * the D-pad to place a push call, then deletes her on the delete screen, waiting after each change
 * for the list to follow.
 */
package com.valtanor.gh650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.gh650.ui.AddDispatcherActivity;
import com.valtanor.gh650.ui.ContactDetailActivity;
import com.valtanor.gh650.ui.DelDispatcherActivity;
import com.valtanor.gh650.ui.DispatcherDetailActivity;
import com.valtanor.gh650.ui.GMMDSMainActivity;
import com.valtanor.httpclient.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.RobolectricTestRunner;

/** The GH650 dispatchers tab (favourites, add, delete, dispatcher detail). */
@RunWith(RobolectricTestRunner.class)
public class DispatchersTabTest {
    private DispatchServer server;

    @Before
    public void start() throws Exception {
        server = Handset.dispatchServer();
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        server.stop();
    }

    private static void click(ListView list, int position) {
        // Lays the list out first, so the child view at that position exists before the click.
        Handset.rows(list);
        list.performItemClick(list.getChildAt(position), position, position);
        // Lets the work the click started settle before the caller looks at the result.
        AndroidHost.idle();
    }

    /**
     * Takes the next started intent, checks that it names the expected screen class, and opens it.
     */
    private static Activity opened(Activity from, Class<? extends Activity> expected) {
        Intent i = Handset.next(from);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Handset.open(i);
    }

    @Test
    public void addFavouritesOpenThemAndTheDispatchDeskCallOneDeleteOne() throws Exception {
        GMMDSMainActivity main = Handset.firstRun("d3001");
        Handset.logInWithContacts(server);
        ListView list = main.findViewById(R.id.lvDispatcher);
        // The address book arrives after login, so the rows are awaited.
        assertTrue(Handset.rows(list), AndroidHost.runUntil(() -> Handset.rows(list).equals("Add dispatcher\nDispatch desk\n")));

        click(list, 0);
        Activity add = opened(main, AddDispatcherActivity.class);
        ListView all = add.findViewById(R.id.lvAddDispatcher);
        // The add screen lists every contact, groups and cameras included. Clicking positions 1
        // and 2 checks Team and Alice.
        assertEquals("every contact", "Desk\nTeam\nAlice\nBob\nGate\n", Handset.rows(all));
        click(all, 1);
        click(all, 2);
        assertEquals("Add to dispatchers", Handset.menuTexts(add));
        Handset.menu(add, 0);
        assertTrue(add.isFinishing());
        // Favourites are shown as Alice then Team, not in the order the add screen listed them.
        assertTrue("the list follows the favourites table", AndroidHost.runUntil(() -> Handset.rows(list).equals(
                "Add dispatcher\nDispatch desk\nAlice\nTeam\n")));

        click(list, 1);
        String desk = AndroidHost.screen(opened(main, DispatcherDetailActivity.class));
        // The Dispatch desk row opens a fixed screen: the title, the name and two 000 lines, with
        // nothing else.
        assertEquals("  TextView: " + AndroidHost.app().getString(R.string.dms_contact_dispatcher_person_detail)
                + "\n  TextView: Dispatch desk\n  TextView: 000\n  TextView: 000\n", desk);

        // Row 3 is Team, a group, which opens the general contact detail screen.
        click(list, 3);
        String team = AndroidHost.screen(opened(main, ContactDetailActivity.class));
        assertTrue(team, team.contains(AndroidHost.app().getString(R.string.dms_Group_detail)) && team.contains("Team") && team.contains("g2001"));

        // After three DPAD_DOWN presses the selected row is Alice, at position 2.
        Handset.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        Handset.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        Handset.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Alice", ((com.valtanor.dataprovider.FavoritePeople) list.getSelectedItem()).getName());
        assertEquals("Push video, Pull video, Send message, Delete", Handset.menuTexts(main));
        // Push video on the selected favourite calls u1001.
        Handset.menu(main, 0);
        LinphoneCall push = Handset.call();
        assertEquals("u1001", push.getRemoteAddress().getUserName());
        Handset.hangUp(push, main);

        // Item 3, Delete, opens a screen that lists only the favourites.
        Handset.menu(main, 3);
        Activity del = opened(main, DelDispatcherActivity.class);
        ListView dl = del.findViewById(R.id.lvDelDispatcher);
        assertTrue(AndroidHost.runUntil(() -> Handset.rows(dl).equals("Alice\nTeam\n")));
        assertEquals("Delete all", Handset.menuTexts(del));
        click(dl, 0);
        // Delete selected appears only once a row is checked.
        assertEquals("Delete all, Delete selected", Handset.menuTexts(del));
        Handset.menu(del, 1);
        assertTrue(del.isFinishing());
        // Only Team is left after the two fixed rows.
        assertTrue(AndroidHost.runUntil(() -> Handset.rows(list).equals("Add dispatcher\nDispatch desk\nTeam\n")));
    }
}
