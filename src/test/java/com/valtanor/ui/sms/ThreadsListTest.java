/*
 * Tests of the main screen's message threads through ChatHost, which starts the screen, sends
 * texts as if from the far side and reads the list rows. Incoming texts are stored one at a time,
 * and the results are read from the list rows, counts in the sms and thread tables, and the unread
 * total. One test deletes checked threads from the bottom bar and then clears a contact's whole
 * conversation from the chat's detail screen. Another test checks that the main screen adds one
 * text listener and one file listener, and removes both when it is destroyed.
 */
package com.valtanor.ui.sms;

import static com.valtanor.ui.sms.ChatHost.ALICE;
import static com.valtanor.ui.sms.ChatHost.BOB;
import static com.valtanor.ui.sms.ChatHost.TEAM;
import static com.valtanor.ui.sms.ChatHost.count;
import static com.valtanor.ui.sms.ChatHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.system.MDSSystem;
import com.valtanor.system.RegistrantList;
import com.valtanor.ui.traffic.MDSVideoCallEventHandler;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's message threads and deleting conversations: threads
 * arrive from the far side, the list shows them newest first with their unread mark; the bottom
 * bar deletes checked threads, and the chat's detail screen clears everything with a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadsListTest {
    /**
     * A fresh host for each test, stopped after it.
     */
    private ChatHost host;

    @Before
    public void setUp() throws Exception {
        host = new ChatHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The far side sends; each text is stored before the next so their order is plain. */
    private static void receive(Runnable send, String number, int n) throws Exception {
        send.run();
        // Waits until that number's stored texts reach n, then sleeps briefly so the next text
        // comes later in time.
        waitFor(() -> count("sms", "number = ?", number) == n);
        Thread.sleep(3);
    }

    private boolean unreadMark(int position) {
        // The unread mark is the row's hint view being visible.
        return host.row(position).findViewById(R.id.hint).getVisibility() == View.VISIBLE;
    }

    @Test
    public void threadsShowNewestFirstWithTheirUnreadMarkAndFollowNewMessages() throws Exception {
        host.start();
        assertEquals("only the dispatcher's place", 1, host.rows().size());

        receive(() -> ChatHost.text(ALICE, "hello"), ALICE, 1);
        receive(() -> ChatHost.text(BOB, "hi"), BOB, 1);
        receive(() -> ChatHost.groupText(TEAM, "Alice(" + ALICE + ")", "meeting at 5"), TEAM, 1);
        // The dispatcher's row plus one row for each of the three threads.
        waitFor(() -> host.rows().size() == 4);

        List<String> rows = host.rows();
        // A row reads "name | … | last text |"; the group text shows under the group, not its
        // sender.
        assertTrue(rows.get(1), rows.get(1).startsWith("Team |") && rows.get(1).endsWith("| meeting at 5 |"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Bob |") && rows.get(2).endsWith("| hi |"));
        assertTrue(rows.get(3), rows.get(3).startsWith("Alice |") && rows.get(3).endsWith("| hello |"));
        assertTrue(unreadMark(1) && unreadMark(2) && unreadMark(3));
        // All three texts are unread.
        assertEquals(3, MDSSystem.getInstance().queryMessagesUnread(AndroidHost.app().getContentResolver(), -1));

        // Alice writes again: her thread (the same one) comes to the top with the new text
        receive(() -> ChatHost.text(ALICE, "are you there?"), ALICE, 2);
        waitFor(() -> host.rows().get(1).startsWith("Alice |"));
        rows = host.rows();
        assertTrue(rows.get(1), rows.get(1).endsWith("| are you there? |"));
        // Alice moves to the top and the rest keep their order, Team before Bob.
        assertTrue(rows.get(2).startsWith("Team |") && rows.get(3).startsWith("Bob |"));
        // Still one thread row for her number, and the unread total rises to 4.
        assertEquals(1, count("thread", "number = ?", ALICE));
        assertEquals(4, MDSSystem.getInstance().queryMessagesUnread(AndroidHost.app().getContentResolver(), -1));
    }

    @Test
    public void checkedThreadsAndAContactsWholeConversationAreDeleted() throws Exception {
        ActivitySmsBase main = host.start();
        receive(() -> ChatHost.text(ALICE, "hello"), ALICE, 1);
        receive(() -> ChatHost.text(BOB, "hi"), BOB, 1);
        waitFor(() -> host.rows().size() == 3);

        // the bottom bar's delete: delete mode, Bob checked, delete again, confirmed
        main.findViewById(R.id.message_delete_ibt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Bob's thread is row 1, being the newest; the checkbox shows only in delete mode.
        CheckBox bob = host.row(1).findViewById(R.id.common_delete);
        assertEquals(View.VISIBLE, bob.getVisibility());
        bob.performClick();
        // A second tap on delete asks for confirmation; the positive button deletes.
        main.findViewById(R.id.message_delete_ibt).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> host.rows().size() == 2);
        assertTrue(host.rows().get(1).startsWith("Alice |"));
        assertEquals(0, count("sms", "number = ?", BOB));
        // Both Bob's messages and his thread row are removed.
        assertEquals(0, count("thread", "number = ?", BOB));

        // Back leaves delete mode; Alice's chat, its detail screen, "clear messages"
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Back hides the checkboxes again.
        assertEquals(View.GONE, host.row(1).findViewById(R.id.common_delete).getVisibility());
        ListView list = host.list();
        list.performItemClick(host.row(1), 1, 1);
        // Opening Alice's thread switches the content to her chat, which has one row.
        waitFor(() -> host.content() instanceof FragmentMessagesList && host.rows().size() == 1);
        main.findViewById(R.id.titlebar_right_button).performClick();
        Intent detail = host.nextStarted();
        assertEquals(ActivityMessageDetail.class.getName(), detail.getComponent().getClassName());
        ActivityController<ActivityMessageDetail> details = Robolectric.buildActivity(ActivityMessageDetail.class, detail).setup();
        String shown = AndroidHost.screen(details.get());
        // Each TextView line of the screen dump ends with a newline, so these checks match whole
        // texts.
        assertTrue(shown, shown.contains("TextView: Alice\n") && shown.contains("TextView: " + ALICE + "\n")
                && shown.contains("TextView: 5001\n") && shown.contains("TextView: 501\n"));
        details.get().findViewById(R.id.clear_message).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion posted after the confirmation before the tables are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("sms", "number = ?", ALICE));
        assertEquals(0, count("thread", "number = ?", ALICE));

        // Back from the detail screen brings the threads list back without Alice
        details.get().findViewById(R.id.titlebar_left_button).performClick();
        // The detail screen's back button starts the conversations-list action, which is then
        // delivered to the running main screen as a new intent.
        Intent threads = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(ActivitySmsBase.ACTION_CONVERSATIONS_LIST, threads.getAction());
        host.main.newIntent(threads);
        waitFor(() -> host.content() instanceof FragmentThreadsList && host.rows().size() == 1);
        // Only the dispatcher's row is left.
        assertFalse(host.rows().get(0).contains("Alice"));
    }

    @Test
    public void theClosedMainScreenNoLongerListensForArrivingMessagesAndFiles() throws Exception {
        RegistrantList texts = MDSVideoCallEventHandler.getInstance().getRegisterTextMessageArrivedList();
        RegistrantList files = MDSVideoCallEventHandler.getInstance().getRegisterFileMessageArrivedList();
        // The sizes are read before start, so the check is relative to any listeners already on
        // the shared handler.
        int textsBefore = texts.size();
        int filesBefore = files.size();
        host.start();
        assertTrue(host.content() instanceof FragmentThreadsList);
        // Showing the threads list adds one text listener and one file listener.
        assertEquals(textsBefore + 1, texts.size());
        assertEquals(filesBefore + 1, files.size());

        host.main.pause().stop().destroy();
        // Runs what is left queued after destroy, before the sizes are read again.
        AndroidHost.idle();
        assertEquals("listeners for texts after the screen closed", textsBefore, texts.size());
        assertEquals("listeners for files after the screen closed", filesBefore, files.size());
    }
}
