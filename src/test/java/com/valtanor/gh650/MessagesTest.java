/*
 * Robolectric tests of the GH650 messaging screens against a local dispatch server. Each test
 * starts the handset on its first run with dispatcher d3001 and logs in with the server's
 * contacts. It then injects incoming texts as messaging events. The tests check three things: the
 * count of rows in the SMS provider, the rows the open lists show, and which fragment fills the
 * SMS screen. start() makes a new server before each test, and end() stops the services before
 * that server.
 */
package com.valtanor.gh650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.gh650.sms.ActivitySmsBase;
import com.valtanor.gh650.sms.FragmentMessagesList;
import com.valtanor.gh650.sms.FragmentNewMessage;
import com.valtanor.gh650.ui.GMMDSMainActivity;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.system.GotaCallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GH650 messages, and a message from a dispatcher making a favourite. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * A new server for each test; end() stops it after the services that talk to it.
     */
    private DispatchServer server;

    @Before
    public void start() throws Exception {
        // the notification sound MessageHelp plays for each incoming message (Android's part)
        AndroidHost.notificationSound(300);
        server = Handset.dispatchServer();
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        server.stop();
    }

    /** A text someone sends this terminal, as the native messaging library reports it. */
    private static void text(String from, String text) {
        // The recipient is the logged-in user's id, so this only works after a login has set
        // GotaCallManager's user info.
        AndroidHost.messagingEvent("0", from, GotaCallManager.getInstance().GetUserInfo().getId(), "chat", "text",
                text, "", "", "", "");
    }

    private static int messages() {
        // Counts every row in the SMS provider, whatever its direction; try-with-resources closes
        // the cursor even when the count throws.
        try (Cursor c = AndroidHost.app().getContentResolver().query(SmsProviderHelp.CONTENT_URI_SMS, null, null,
                null, null)) {
            return c.getCount();
        }
    }

    private static ListView list(Activity sms) {
        // One list id serves both screens, the conversation and the threads list, so the same
        // helper reads either.
        return sms.findViewById(R.id.sms_base_list);
    }

    private static Object content(Activity sms) {
        // The fragment in the content container tells the conversation list (FragmentMessagesList)
        // from the compose screen (FragmentNewMessage).
        return sms.getFragmentManager().findFragmentById(R.id.message_base_content);
    }

    @Test
    public void aConversationShowsWhatArrivesItsNewMessageSendStopsAtTheMissingMessagingLogin() throws Exception {
        GMMDSMainActivity main = Handset.firstRun("d3001");
        Handset.logInWithContacts(server);
        text("u1001", "Hello from Alice");
        // Incoming events are stored asynchronously, so the test waits for the first row before
        // opening any screen.
        assertTrue(AndroidHost.runUntil(() -> messages() == 1));

        // the people list's "send message" on Alice opens her conversation
        Handset.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        // The people row on the left tab starts the contacts activity; Handset.next picks up the
        // intent it started.
        main.findViewById(R.id.rluser).performClick();
        Activity people = Handset.open(Handset.next(main));
        ListView contacts = people.findViewById(R.id.contacts_list);
        assertTrue(AndroidHost.runUntil(() -> Handset.rows(contacts).equals("Alice\nBob\n")));
        assertEquals(0, contacts.getSelectedItemPosition()); // the keypad's selection starts on Alice
        assertEquals("Push video, Send message, Pull video", Handset.menuTexts(people));
        // Index 1 is "Send message" in the menu order checked just above.
        Handset.menu(people, 1);
        Intent chat = Handset.next(people);
        assertEquals(ActivitySmsBase.ACTION_CONVERSATIONS, chat.getAction());
        Activity sms = Handset.open(chat);
        assertTrue(content(sms) instanceof FragmentMessagesList);
        assertEquals("Alice", sms.getTitle().toString());
        // The rows are the failure message, so a miss shows what the list held.
        assertTrue(Handset.rows(list(sms)), AndroidHost.runUntil(() -> Handset.rows(list(sms)).contains("Hello from Alice")));

        text("u1001", "Are you there?");
        assertTrue("the open conversation follows", AndroidHost.runUntil(
                () -> Handset.rows(list(sms)).split("\n").length == 2 && Handset.rows(list(sms)).contains("Are you there?")));

        // The compose button replaces the conversation fragment; idle() lets that fragment
        // transaction run before the checks.
        sms.findViewById(R.id.message_newsms_ibt).performClick();
        AndroidHost.idle();
        assertTrue(content(sms) instanceof FragmentNewMessage);
        assertEquals(sms.getString(R.string.compose_msg_title), sms.getTitle().toString());
        // Composing from a conversation fills the recipient with the conversation's name.
        assertEquals("Alice", ((TextView) sms.findViewById(R.id.message_recipient_edt)).getText().toString());
        ((EditText) sms.findViewById(R.id.message_content_edt)).setText("On my way");
        sms.findViewById(R.id.message_sendbt).performClick();
        AndroidHost.idle();
        assertEquals("the eChat build never logs in to the messaging server",
                sms.getString(R.string.server_unregister), AndroidHost.toast());
        // Still 2: the two incoming texts; the refused send adds no row.
        assertEquals(2, messages());

        // Back leaves compose and returns to the conversation fragment, not out of the activity.
        Handset.key(sms, KeyEvent.KEYCODE_BACK);
        assertTrue(content(sms) instanceof FragmentMessagesList);

        // the threads list (its action's only way in): the dispatcher's thread first, then Alice's
        Activity threads = Handset.open(new Intent(ActivitySmsBase.ACTION_CONVERSATIONS_LIST));
        // The regex needs exactly two rows, d3001 first, then Alice's row as name, something, last
        // text, split by " | ". For example, "Alice | x | Are you there?".
        assertTrue(Handset.rows(list(threads)), AndroidHost.runUntil(() -> Handset.rows(list(threads))
                .matches("d3001\nAlice \\| .* \\| Are you there\\?\n")));
        // Position 1 is Alice's row, the second one; the same number is passed as the item id.
        list(threads).performItemClick(list(threads).getChildAt(1), 1, 1);
        AndroidHost.idle();
        assertTrue(content(threads) instanceof FragmentMessagesList);
        assertEquals("Alice", threads.getTitle().toString());
        assertTrue(AndroidHost.runUntil(() -> Handset.rows(list(threads)).contains("Are you there?")));
    }

    @Test
    public void aMessageFromTheDispatcherOrAnotherSenderAddsThemToTheFavouritesOnce() throws Exception {
        GMMDSMainActivity main = Handset.firstRun("d3001");
        Handset.logInWithContacts(server);
        // The main screen's favourites list; its first two rows are fixed entries.
        ListView favourites = main.findViewById(R.id.lvDispatcher);

        text("d3001", "Desk here");
        // The dispatcher's text alone adds "d3001" below the two fixed rows.
        assertTrue(Handset.rows(favourites), AndroidHost.runUntil(() -> Handset.rows(favourites).equals(
                "Add dispatcher\nDispatch desk\nd3001\n")));
        text("u1002", "Bob here");
        text("x9", "Who is this?");
        // Each new sender goes on top: x9 last in, then Bob, then d3001. Bob is shown by name,
        // while x9 is not in the contacts and keeps its number.
        assertTrue(Handset.rows(favourites), AndroidHost.runUntil(() -> Handset.rows(favourites).equals(
                "Add dispatcher\nDispatch desk\nx9\nBob\nd3001\n")));
        text("u1002", "Bob again");
        // Waiting for all 4 messages to be stored, then a short pause, gives a duplicate entry
        // time to appear before the rows are compared.
        assertTrue(AndroidHost.runUntil(() -> messages() == 4));
        Handset.later(100);
        assertEquals("Add dispatcher\nDispatch desk\nx9\nBob\nd3001\n", Handset.rows(favourites));
    }
}
