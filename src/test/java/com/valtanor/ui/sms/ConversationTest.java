/*
 * Tests conversations against ChatHost, whose local dispatch server and injected messaging events
 * play the other terminals. Each test starts the program through a fresh ChatHost and feeds texts
 * or calls into it. It then checks both the database, using count, and the rows the shown list
 * renders, moving between the threads list and a chat with open and back. All waits go through
 * ChatHost.waitFor, which moves the app's clock along with real time, so delayed loads, refreshes
 * and call state changes can happen.
 */
package com.valtanor.ui.sms;

import static com.valtanor.ui.sms.ChatHost.ALICE;
import static com.valtanor.ui.sms.ChatHost.BOB;
import static com.valtanor.ui.sms.ChatHost.TEAM;
import static com.valtanor.ui.sms.ChatHost.count;
import static com.valtanor.ui.sms.ChatHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;

/**
 * A conversation opened from the threads list: its newest messages, older ones on a pull,
 * read once left; texts that arrive while it is open land in their own conversation; the
 * calls made from it leave their record there.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    /**
     * Each test gets a new host, built before the test and stopped after it.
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

    /** Opens the chat of the threads list's row whose text starts with name; waits for its messages. */
    private void open(String name, int messages) throws Exception {
        // host.open returns once the chat fragment is showing; this also waits until exactly the
        // given number of message rows has loaded.
        host.open(name);
        waitFor(() -> host.rows().size() == messages);
    }

    private void back() throws Exception {
        // The title bar's left button leaves the chat, and the wait lasts until the threads list
        // fragment is showing again.
        host.main.get().findViewById(R.id.titlebar_left_button).performClick();
        waitFor(() -> host.content() instanceof FragmentThreadsList);
    }

    @Test
    public void aConversationShowsItsNewestMessagesLoadsOlderOnesOnAPullAndIsReadOnceLeft() throws Exception {
        ActivitySmsBase main = host.start();
        // Each text is stored before the next one is sent, so m1 to m10 reach the database in
        // order; n is copied because the lambda needs a value that does not change.
        for (int i = 1; i <= 10; i++) {
            ChatHost.text(ALICE, "m" + i);
            int n = i;
            waitFor(() -> count("sms", "number = ?", ALICE) == n);
        }
        // Once all texts are stored, the threads list shows two rows, with this conversation at
        // position 1 and its hint visible while it has unread texts.
        waitFor(() -> host.rows().size() == 2);
        assertEquals(View.VISIBLE, host.row(1).findViewById(R.id.hint).getVisibility());

        // Only the newest 8 of the 10 texts load, so the first row is m3 and the last is m10.
        open("Alice", 8);
        assertEquals("Alice", ((TextView) main.findViewById(R.id.titlebar_content)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.message_base_bottom).getVisibility());
        List<String> rows = host.rows();
        assertTrue(rows.get(0), rows.get(0).endsWith("| m3 |"));
        assertTrue(rows.get(7), rows.get(7).endsWith("| m10 |"));
        View bubble = host.row(7);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.message_receive).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.message_layout_send).getVisibility());
        // A text received in a one-to-one chat shows the receive bubble, hides the send layout and
        // shows no sender name.
        assertEquals(View.GONE, bubble.findViewById(R.id.person).getVisibility());

        // pulling the list down brings the two older messages in above
        AndroidHost.layout(main);
        AndroidHost.drag(host.content().getView().findViewById(R.id.refresh_layout), 100, 900);
        waitFor(() -> host.rows().size() == 10);
        assertTrue(host.rows().get(0).endsWith("| m1 |"));
        // With the chat open, all ten stored texts have read = 1; after leaving, none do, and the
        // unread hint goes away.
        assertEquals(10, count("sms", "number = ? AND read = 1", ALICE));

        // leaving the conversation marks it read
        back();
        assertEquals(0, count("sms", "number = ? AND read = 1", ALICE));
        waitFor(() -> host.row(1).findViewById(R.id.hint).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_base_bottom).getVisibility());
    }

    @Test
    public void textsArrivingWhileAConversationIsOpenLandInTheirOwnConversation() throws Exception {
        host.start();
        // The sender is given as "name(uid)"; the row then starts with the name alone.
        ChatHost.groupText(TEAM, "Alice(" + ALICE + ")", "meeting at 5");
        waitFor(() -> host.rows().size() == 2);
        open("Team", 1);
        assertTrue(host.rows().get(0), host.rows().get(0).startsWith("Alice |")
                && host.rows().get(0).endsWith("| meeting at 5 |"));

        // in the open group chat: Bob's post shows under his name; his private text goes elsewhere
        ChatHost.groupText(TEAM, "Bob(" + BOB + ")", "ok");
        waitFor(() -> host.rows().size() == 2);
        assertTrue(host.rows().get(1), host.rows().get(1).startsWith("Bob |") && host.rows().get(1).endsWith("| ok |"));
        ChatHost.text(BOB, "see you");
        waitFor(() -> count("sms", "number = ?", BOB) == 1);
        // The private text is stored, but the open group chat still shows only its own two rows.
        assertEquals(2, host.rows().size());

        back();
        // The private text adds a third row. The conversation with the private text sits at 1 with
        // its hint, and the group, already read while open, sits at 2 without one.
        waitFor(() -> host.rows().size() == 3);
        List<String> rows = host.rows();
        assertTrue(rows.get(1), rows.get(1).startsWith("Bob |") && rows.get(1).endsWith("| see you |"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Team |") && rows.get(2).endsWith("| ok |"));
        assertEquals(View.VISIBLE, host.row(1).findViewById(R.id.hint).getVisibility());
        assertEquals(View.GONE, host.row(2).findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void callsMadeFromTheChatLeaveTheirRecordInIt() throws Exception {
        ActivitySmsBase main = host.start();
        ChatHost.text(ALICE, "call me");
        waitFor(() -> host.rows().size() == 2);
        open("Alice", 1);
        // The core also plays the far end here, through remoteAnswer, remoteHangUp and
        // remoteCallFailed.
        LinphoneCore server = LinphoneManager.getLc();

        // the panel's "push video": the call goes out and its record is written while it rings;
        // Alice answers, then hangs up
        main.findViewById(R.id.dms_video_push).performClick();
        // The thread record of type 7 already exists while the call is ringing, before it is
        // answered.
        waitFor(() -> !server.getCalls().isEmpty()
                && count("thread", "number = ? AND type = 7", ALICE) == 1);
        LinphoneCall answered = server.getCalls().get(0);
        server.remoteAnswer(answered);
        waitFor(() -> answered.getState() == LinphoneCall.State.Connected);
        server.remoteHangUp(answered);
        // After the hangup, the call leaves one message with body_type 7 and status 8.
        waitFor(() -> count("sms", "number = ? AND body_type = 7 AND status = 8", ALICE) == 1);

        // a while later a second push, which Alice declines
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.dms_video_push).performClick();
        // The second push has to be a new call object and has to add a second record of body_type
        // 7.
        waitFor(() -> server.getCalls().size() == 1 && server.getCalls().get(0) != answered
                && count("sms", "number = ? AND body_type = 7", ALICE) == 2);
        server.remoteCallFailed(server.getCalls().get(0), "declined");
        // A declined push is stored with status 7, and the chat then shows three rows.
        waitFor(() -> count("sms", "number = ? AND body_type = 7 AND status = 7", ALICE) == 1
                && host.rows().size() == 3);

        List<String> rows = host.rows();
        // Row 0 is the text "call me"; the answered push shows its time as HH:MM, and the declined
        // push shows "Video push cancelled".
        assertTrue(rows.get(1), rows.get(1).matches("Video push \\d\\d:\\d\\d \\|"));
        assertEquals("Video push cancelled |", rows.get(2));
        View record = host.row(2);
        assertEquals(View.VISIBLE, record.findViewById(R.id.message_layout_send).getVisibility());
        assertEquals(View.VISIBLE, record.findViewById(R.id.video_call_type).getVisibility());
        back();
        // Back on the threads list, this conversation's summary now shows "[Video push]" instead
        // of the last text.
        assertTrue(host.rows().get(1), host.rows().get(1).startsWith("Alice |")
                && host.rows().get(1).endsWith("| [Video push] |"));
    }
}
