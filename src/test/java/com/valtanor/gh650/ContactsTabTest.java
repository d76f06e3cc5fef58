/*
 * Robolectric tests that drive the main screen's contacts tab as a keypad handset would, against a
 * local DispatchServer built for each test and stopped afterwards along with the app's services.
 * Each test logs in, moves left onto the contacts tab, and then checks one area: the Update
 * contacts dialog and its timeouts, the people, groups and dispatchers lists reached by click or
 * D-pad, the short-number search, or the menus of a detail screen that start a chat, a push call
 * or a pull. Among the helpers, list opens a row's list screen and waits for its rows, and detail
 * opens one row of that list.
 */
package com.valtanor.gh650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.gh650.ui.GMMDSMainActivity;
import com.valtanor.gh650.ui.MDSContactActivity;
import com.valtanor.httpclient.DispatchServer;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The GH650 contacts tab (update, people/groups/dispatchers lists, search, contact detail). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    /**
     * Filled by Handset.dispatchServer with Alice, Bob, the group Team, the desk Desk and the
     * camera Gate. Tests set listsHeld or listsFail on it to shape its answers.
     */
    private DispatchServer server;

    @Before
    public void start() throws Exception {
        // A new server per test, so a flag one test sets cannot carry over into the next.
        server = Handset.dispatchServer();
    }

    @After
    public void end() {
        // Stops the app's services and then the server, so no test starts with either still
        // running.
        AndroidHost.stopServices();
        server.stop();
    }

    /** The contacts tab once the address book the login asked for has arrived. */
    private GMMDSMainActivity contactsTab() throws Exception {
        // Logs in as d3001, the same id as the address book's dispatcher entry Desk.
        GMMDSMainActivity main = Handset.firstRun("d3001");
        // Returns only once the contact store holds all CONTACTS entries, which is five.
        Handset.logInWithContacts(server);
        // The main screen opens on the dispatchers tab, and the contacts tab lies to its left.
        Handset.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        return main;
    }

    private static String dialogText(Dialog d) {
        // The loading dialog's message, which goes from "Update contacts" to "Contacts updated".
        return ((TextView) d.findViewById(R.id.tipTextView)).getText().toString();
    }

    /** Opens a row of the contacts tab and then the contact at that position of its list. */
    private static Activity list(GMMDSMainActivity main, int row, String rows) throws Exception {
        // The click starts the list screen, and Handset.open builds that screen from the started
        // intent.
        main.findViewById(row).performClick();
        Activity list = Handset.open(Handset.next(main));
        ListView lv = list.findViewById(R.id.contacts_list);
        // runUntil lets the app work until the laid-out rows read exactly as expected, one name
        // and a newline per row, e.g. "Alice\nBob\n". If they never do, the expected text becomes
        // the failure message.
        assertTrue(rows, AndroidHost.runUntil(() -> Handset.rows(lv).equals(rows)));
        return list;
    }

    private static Activity detail(Activity list, int position) {
        ListView lv = list.findViewById(R.id.contacts_list);
        // The position also serves as the item id. The child view exists because list already laid
        // the rows out through Handset.rows.
        lv.performItemClick(lv.getChildAt(position), position, position);
        return Handset.open(Handset.next(list));
    }

    @Test
    public void updateFillsThePeopleListItsSearchAndAContactsCallsAndMessage() throws Exception {
        GMMDSMainActivity main = contactsTab();

        // Without the latch the answer could arrive before the dialog is read, and the first
        // assertion would already see "Contacts updated".
        server.listsHeld = new CountDownLatch(1); // the server answers once the waiting dialog was seen
        // Menu item 0 on the contacts tab is the update.
        Handset.menu(main, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Update contacts", dialogText(loading));
        // Releasing the latch lets the held lists answer go out.
        server.listsHeld.countDown();
        assertTrue(AndroidHost.runUntil(() -> "Contacts updated".equals(dialogText(loading))));
        // The dialog stays up showing the result, and one more second on the main looper clock
        // closes it.
        Handset.later(1000);
        assertFalse("closed a second after", loading.isShowing());

        Activity people = list(main, R.id.rluser, "Alice\nBob\n");
        assertEquals("People", people.getTitle().toString());
        // Key 2 searches by short number. Of 1001 and 1002 only Bob's holds a 2, so Alice's row
        // goes.
        Handset.key(people, KeyEvent.KEYCODE_2);
        ListView lv = people.findViewById(R.id.contacts_list);
        assertTrue("short number search", AndroidHost.runUntil(() -> Handset.rows(lv).equals("Bob\n")));

        // After the search Bob is the only row, so he is at position 0.
        Activity bob = detail(people, 0);
        String shown = AndroidHost.screen(bob);
        // Bob's entry was created with status 0 and shows the offline text. Desk, created with 1,
        // shows online in the next test.
        assertTrue(shown, shown.contains(AndroidHost.app().getString(R.string.dms_Contact_detail)) && shown.contains("Bob") && shown.contains("u1002")
                && shown.contains("13800001002") && shown.contains("1002") && shown.contains(AndroidHost.app().getString(R.string.status_off_line)));
        assertEquals("Pull video, Push video, Send message", Handset.menuTexts(bob));

        // Item 2 is Send message. The wait uses peekNextStartedActivity, which leaves the intent
        // in place so Handset.next can still take it.
        Handset.menu(bob, 2);
        assertTrue("after the capability check", AndroidHost.runUntil(() -> shadowOf(bob).peekNextStartedActivity() != null));
        Intent chat = Handset.next(bob);
        assertEquals("com.ztegota.zxtssms.GH650.conversations", chat.getAction());
        assertEquals("u1002", chat.getStringExtra("number"));
        assertEquals("Bob", chat.getStringExtra("person"));
        assertEquals("chat", chat.getStringExtra("chattype"));

        // Item 1, Push video, calls u1002. Handset.call waits until the call reaches the server
        // and the call screen has started.
        Handset.menu(bob, 1);
        LinphoneCall push = Handset.call();
        assertEquals("u1002", push.getRemoteAddress().getUserName());
        // Hanging up also takes bob through pause to resume, as when the call screen closes,
        // before its menu is used again.
        Handset.hangUp(push, bob);

        // Pull video places no call. Instead it sends a message whose text starts with
        // ptxlatejoin, so the loop scans every sent message for one addressed to u1002.
        Handset.menu(bob, 0);
        assertTrue("the pull (late join) reaches the server", AndroidHost.runUntil(() -> {
            for (LinphoneChatMessage m : LinphoneManager.getLc().getSentMessages()) {
                if (m.getMessage().startsWith("ptxlatejoin") && "u1002".equals(m.getPeerAddress().getUserName())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void groupsAndDispatchersListsAGroupIsCalledThroughTheCallIntentADispatcherIsNotPulled() throws Exception {
        GMMDSMainActivity main = contactsTab();
        // No latch here, so the answer may come at once. The dialog is therefore fetched afresh
        // inside the wait.
        Handset.menu(main, 0);
        assertTrue(AndroidHost.runUntil(() -> "Contacts updated".equals(dialogText(ShadowDialog.getLatestDialog()))));
        // Lets the one-second close run before a list is opened on top.
        Handset.later(1000);

        Activity team = detail(list(main, R.id.rlgroup, "Team\n"), 0);
        String shown = AndroidHost.screen(team);
        assertTrue(shown, shown.contains(AndroidHost.app().getString(R.string.dms_Group_detail)) && shown.contains("g2001"));
        assertFalse("no status for a group", shown.contains(AndroidHost.app().getString(R.string.status_off_line)) || shown.contains(AndroidHost.app().getString(R.string.status_on_line)));
        // Item 1 on a group detail does not call directly. It starts an LTE_CALL_PRIVILEGED intent
        // for lte:g2001 with call attribute 1.
        Handset.menu(team, 1);
        Intent callIntent = Handset.next(team);
        assertEquals("com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED", callIntent.getAction());
        assertEquals("lte:g2001", callIntent.getDataString());
        assertEquals(1, callIntent.getIntExtra("lte call attr", 0));
        // The activity that takes the intent finishes straight away, and the group call reaches
        // the server only after it is opened.
        Activity broadcaster = Handset.open(callIntent);
        assertTrue(broadcaster.isFinishing());
        LinphoneCall push = Handset.call();
        assertEquals("g2001", push.getRemoteAddress().getUserName());
        Handset.hangUp(push, team);

        Activity desk = detail(list(main, R.id.rldispatcher, "Desk\n"), 0);
        assertTrue(AndroidHost.screen(desk).contains(AndroidHost.app().getString(R.string.status_on_line)));
        // Item 0 on a dispatcher is the pull. It is refused with a toast and starts no screen.
        Handset.menu(desk, 0);
        assertEquals("Dispatchers cannot be pulled", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(desk).getNextStartedActivity());
    }

    @Test
    public void theRowsAreReachedWithTheDPadAndOpenedWithTheCentreKey() throws Exception {
        GMMDSMainActivity main = contactsTab();
        int[] rows = {R.id.rluser, R.id.rlgroup, R.id.rldispatcher};
        // From the starting focus, each DPAD_DOWN should move focus onto the next row: people,
        // then groups, then dispatchers.
        for (int row = 0; row < rows.length; row++) {
            Handset.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
            View focused = main.getWindow().getDecorView().findFocus();
            // The failure message names the expected row, and a missing focus compares as NO_ID.
            assertEquals(main.getResources().getResourceEntryName(rows[row]), rows[row],
                    focused == null ? View.NO_ID : focused.getId());
            // The list intent is taken off the queue but never opened, so the main screen keeps
            // its focus for the next DPAD_DOWN.
            Handset.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
            Intent list = Handset.next(main);
            assertEquals(MDSContactActivity.class.getName(), list.getComponent().getClassName());
            // contactType runs 0, 1, 2 in row order.
            assertEquals("people, groups, dispatchers", row, list.getIntExtra("contactType", -1));
        }
    }

    @Test
    public void anUpdateTheServerDoesNotAnswerEndsAtItsTimeout() throws Exception {
        GMMDSMainActivity main = contactsTab();
        // The lists request fails, so only the dialog's timeout can close it.
        server.listsFail = true;

        Handset.menu(main, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Checked at 3 s and again at 4 s, on either side of the timeout.
        Handset.later(3000);
        assertTrue(loading.isShowing());
        Handset.later(1000);
        assertFalse("the loading dialog closes at the 4 s timeout", loading.isShowing());
    }

    @Test
    public void anUpdateAskedForAgainAfterBackEndsQuietlyAtBothTimeouts() throws Exception {
        GMMDSMainActivity main = contactsTab();
        server.listsFail = true;

        Handset.menu(main, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Back goes to the dialog itself as a down and up pair.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            loading.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertFalse("Back closes the loading dialog", loading.isShowing());
        // First update at 0 s, second at 2 s. At 4 s the first update's timeout closes the dialog,
        // although the second update is only 2 s old. At 6 s a third update shows a dialog again.
        Handset.later(2000);
        Handset.menu(main, 0);
        // The second update reuses the same dialog object.
        assertTrue(loading.isShowing());
        Handset.later(2000);
        assertFalse("the first update's timeout closes it", loading.isShowing());
        Handset.later(2000);
        Handset.menu(main, 0);
        // The latest dialog is read here rather than loading, so the check holds whether or not
        // the dialog is reused.
        assertTrue("the update can be asked for again", ShadowDialog.getLatestDialog().isShowing());
    }
}
