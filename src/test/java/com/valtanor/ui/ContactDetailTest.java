/*
 * Opens a contact's detail screen from the contacts tab and checks its fields, its push, pull,
 * chat and clear-messages actions, and how its status text follows presence notifications fed to
 * the core. The DispatchServer holds two people. The first test toggles server.capable to steer
 * the server's capability answer and reads back the form fields the server recorded. Message rows
 * are inserted straight into the app's SMS provider so that the clear action has something to
 * delete, and messagesWith counts what is left for each number.
 */
package com.valtanor.ui;

import static com.valtanor.httpclient.DispatchServer.CAPABILITY;
import static com.valtanor.httpclient.DispatchServer.PEOPLE;
import static com.valtanor.httpclient.DispatchServer.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.DispatchServer;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.ui.sms.ActivitySmsBase;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A contact's detail screen, opened from the contacts list: what it shows and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
    /**
     * uid of the person seeded with status 1; the chat intent and the stored messages are keyed by
     * this same value.
     */
    private static final String ANN = "46001710001";
    private DispatchServer server;

    @Before
    public void serve() throws Exception {
        server = new DispatchServer();
        server.lists.get(PEOPLE).add(person(ANN, "Ann Lee", "13800000001", "101", 1));
        server.lists.get(PEOPLE).add(person("46001710002", "Bob Wu", "13800000002", "102", 0));
    }

    @After
    public void end() {
        AndroidHost.stopServices();
        server.stop();
    }

    /**
     * Reads a TextView of the detail screen by view id; the cast requires that the id belongs to a
     * TextView.
     */
    private static String text(ContactDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows in the SMS provider whose number column equals number; try-with-resources closes
     * the cursor.
     */
    private static int messagesWith(String number) {
        try (Cursor c = AndroidHost.app().getContentResolver().query(SmsProviderHelp.CONTENT_URI_SMS, null,
                "number = ?", new String[] {number}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void detailShowsTheContactAndStartsCallsChatAndClearing() throws Exception {
        // Mode 0, and start waits for 2 stored entries, one per seeded person.
        ActivitySmsBase main = ContactsHost.start(server, 0, 2);
        ContactDetailActivity detail = ContactsHost.openDetail(main, "Ann Lee");
        assertEquals("Ann Lee", text(detail, R.id.contact_name));
        assertEquals("13800000001", text(detail, R.id.number));
        assertEquals("101", text(detail, R.id.short_number));
        assertEquals(ANN, text(detail, R.id.UID));
        assertEquals(detail.getString(R.string.status_on_line), text(detail, R.id.status));

        // push: the call request goes to the server, which answers that Ann cannot take it
        server.capable = false;
        detail.findViewById(R.id.detail_video_push).performClick();
        assertTrue(AndroidHost.runUntil(() -> server.requestsTo(CAPABILITY).size() == 1));
        // form() gives the request's form fields: toUid is the contact on screen, and fromUid is
        // the terminal's own IMSI as the first-run guide stored it.
        Map<String, String> asked = server.requestsTo(CAPABILITY).get(0).form();
        assertEquals(ANN, asked.get("toUid"));
        assertEquals(ContactsHost.SELF, asked.get("fromUid"));
        assertTrue(AndroidHost.runUntil(() -> detail.getString(R.string.no_capability_error)
                .equals(ShadowToast.getTextOfLatestToast())));

        // pull (a second later: quicker taps count as one): the late-join request reaches the core
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.capable = true;
        detail.findViewById(R.id.detail_video_pull).performClick();
        // The pull shows up as a ptxlatejoin message that the core sent to ANN's uid.
        assertTrue(AndroidHost.runUntil(() -> ContactsHost.lateJoinTo(ANN)));

        // chat: the messaging screen for Ann's number
        detail.findViewById(R.id.detail_send_message).performClick();
        // Pops the intent the chat button started; resolving it through the package manager then
        // checks that ACTION_NEW_MESSAGE for this intent lands on ActivitySmsBase.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivitySmsBase.ACTION_NEW_MESSAGE, chat.getAction());
        assertEquals(ANN, chat.getStringExtra("number"));
        assertEquals(ActivitySmsBase.class.getName(), AndroidHost.app().getPackageManager()
                .resolveActivity(chat, 0).activityInfo.name);

        // clear messages: Ann's conversation goes, Bob's stays
        String[] numbers = {ANN, "46001710002"};
        // Builds two threads with ids 1 and 2, one per number, each holding two messages "hello 0"
        // and "hello 1". The thread_id values rely on the provider giving the inserted threads ids
        // 1 and 2 in that order.
        for (int thread = 1; thread <= 2; thread++) {
            ContentValues t = new ContentValues();
            t.put("number", numbers[thread - 1]);
            t.put("address", numbers[thread - 1]);
            AndroidHost.app().getContentResolver().insert(SmsProviderHelp.CONTENT_URI_THREAD, t);
            for (int i = 0; i < 2; i++) {
                ContentValues v = new ContentValues();
                v.put("thread_id", thread);
                v.put("number", numbers[thread - 1]);
                v.put("body", "hello " + i);
                AndroidHost.app().getContentResolver().insert(SmsProviderHelp.CONTENT_URI_SMS, v);
            }
        }
        // Clearing asks for confirmation first: idle lets the dialog appear, then its positive
        // button is clicked, and the second idle lets the deletion run.
        detail.findViewById(R.id.clear_message).performClick();
        AndroidHost.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.idle();
        // Only ANN's two rows are removed; the other number keeps both of its messages.
        assertEquals(0, messagesWith(ANN));
        assertEquals(2, messagesWith("46001710002"));
    }

    @Test
    public void onlineStateFollowsWhatTheCoreReports() throws Exception {
        ActivitySmsBase main = ContactsHost.start(server, 0, 2);
        ContactDetailActivity detail = ContactsHost.openDetail(main, "Bob Wu");
        // The second person was seeded with status 0, so the screen opens showing status_off_line.
        assertEquals(detail.getString(R.string.status_off_line), text(detail, R.id.status));

        // serverNotify feeds the core a presence document for that uid. Status 1 is expected to
        // show as status_on_line and, next, 3 as status_traffic. runUntil polls because the text
        // changes only once the app has handled the notify.
        LinphoneManager.getLc().serverNotify("<presence><uid>46001710002</uid><status>1</status></presence>");
        assertTrue(AndroidHost.runUntil(() -> detail.getString(R.string.status_on_line).equals(text(detail, R.id.status))));
        LinphoneManager.getLc().serverNotify("<presence><uid>46001710002</uid><status>3</status></presence>");
        assertTrue(AndroidHost.runUntil(() -> detail.getString(R.string.status_traffic).equals(text(detail, R.id.status))));
    }
}
