package com.valtanor.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.system.GotaCallManager;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valvotor.ValvotorWrapper;

/**
 * Rules of the messages database (SmsProviderHelp over SmsProvider) that the chat rests on
 * and that no chat test shows: a message taken out of a thread rolls the thread back to the one
 * before or removes the thread with its last message; a transfer's status and progress are
 * written, but a finished transfer is never turned back; the messaging layer's failure report for a
 * sent message marks it failed (and says when the sender is not in the group).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsProviderHelpTest {
    private final Context ctx = AndroidHost.app();

    @After
    public void tearDown() {
        AndroidHost.stopServices();
    }

    /** The new message's id (insertMessage answers thread id to message id). */
    private static int id(Map<Integer, Integer> inserted) {
        // insertMessage's map is expected to hold exactly one entry. An empty map throws
        // NoSuchElementException here.
        return inserted.values().iterator().next();
    }

    private static int thread(Map<Integer, Integer> inserted) {
        return inserted.keySet().iterator().next();
    }

    /**
     * Returns the thread's snippet and date, or null once the thread row is gone.
     */
    private String[] threadRow(int threadId) {
        try (Cursor c = ctx.getContentResolver().query(SmsProviderHelp.CONTENT_URI_THREAD,
                new String[] {"snippet", "date"}, "_id = ?", new String[] {String.valueOf(threadId)}, null)) {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        }
    }

    /**
     * Returns the asked columns as strings in the order asked, or null when no message has this
     * id.
     */
    private String[] smsRow(int id, String... columns) {
        try (Cursor c = ctx.getContentResolver().query(SmsProviderHelp.CONTENT_URI_SMS, columns, "_id = ?",
                new String[] {String.valueOf(id)}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        }
    }

    @Test
    public void takingAMessageOutRollsItsThreadBackOrRemovesTheThread() throws Exception {
        Map<Integer, Integer> first = SmsProviderHelp.insertMessage(ctx, "8001", "first", 0, 4, null, "chat", 1);
        String firstDate = threadRow(thread(first))[1];
        // Gives the second message a later date than the first, so the thread's date after the
        // rollback tells the two apart.
        Thread.sleep(5);
        Map<Integer, Integer> second = SmsProviderHelp.insertMessage(ctx, "8001", "second", 0, 4, null, "chat", 1);
        int tid = thread(first);
        assertEquals(tid, thread(second));
        assertEquals("second", threadRow(tid)[0]);

        // Removing the latest message puts the previous one's snippet and date back on the thread.
        SmsProviderHelp.deleteOneSmsById(ctx, id(second), tid);
        assertEquals("first", threadRow(tid)[0]);
        assertEquals(firstDate, threadRow(tid)[1]);

        // Removing the thread's last message removes the thread row as well.
        SmsProviderHelp.deleteOneSmsById(ctx, id(first), tid);
        assertNull(threadRow(tid));
    }

    @Test
    public void aMessageStoredWithoutAThreadJoinsTheThreadOfItsNumber() {
        ContentValues values = new ContentValues();
        values.put("number", "8002");
        values.put("body", "first");
        // Inserted straight through the provider with no thread_id. The provider finds or makes
        // the thread from "number", so both rows share one thread and the address has one thread
        // row.
        int first = Integer.parseInt(ctx.getContentResolver().insert(SmsProviderHelp.CONTENT_URI_SMS, values)
                .getLastPathSegment());
        values.put("body", "second");
        int second = Integer.parseInt(ctx.getContentResolver().insert(SmsProviderHelp.CONTENT_URI_SMS, values)
                .getLastPathSegment());

        String tid = smsRow(first, "thread_id")[0];
        assertEquals(tid, smsRow(second, "thread_id")[0]);
        try (Cursor c = ctx.getContentResolver().query(SmsProviderHelp.CONTENT_URI_THREAD, null, "address = ?",
                new String[] {"8002"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(tid, c.getString(c.getColumnIndex("_id")));
        }
    }

    @Test
    public void aFinishedTransferKeepsItsStatus() {
        // A new transfer message starts with status 10.
        int id = id(SmsProviderHelp.insertMessage(ctx, "8001", "/sdcard/MDS/a.jpg", 1, 4, null, "chat", 1));
        assertEquals("10", smsRow(id, "status")[0]);

        // -88 leaves a column as it is
        SmsProviderHelp.updateHttpUploadDownloadValues(ctx, id, "F1", -88, 40);
        assertEquals("F1 10 40", String.join(" ", smsRow(id, "fileid", "status", "seen")));
        // Status 12 with progress 100 is the finished transfer that later reports must not change.
        SmsProviderHelp.updateHttpUploadDownloadValues(ctx, id, null, 12, 100);
        assertEquals("12 100", String.join(" ", smsRow(id, "status", "seen")));
        // a late failure or pause report does not undo the finished upload
        SmsProviderHelp.updateHttpUploadDownloadValues(ctx, id, null, 13, 20);
        assertEquals("12 100", String.join(" ", smsRow(id, "status", "seen")));
    }

    @Test
    public void theMessagingLayersFailureReportMarksTheSentMessageFailed() throws Exception {
        // the program's start with the settings at 127.0.0.1; then the native library is up
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("key_ip", "127.0.0.1")
                .putString("key_port", "5080").commit();
        AndroidHost.runServices();
        ValvotorWrapper.getInstance();
        String me = GotaCallManager.getInstance().GetUserInfo().getId();
        // Two messages in one thread: only the one whose id the report names may change.
        int sent = id(SmsProviderHelp.insertMessage(ctx, "8001", "are you there?", 0, 4, null, "chat", 1));
        int other = id(SmsProviderHelp.insertMessage(ctx, "8001", "hello?", 0, 4, null, "chat", 1));

        // The last argument is the message id as a string. It is what ties the report to the row.
        AndroidHost.messagingEvent("1", "8001", me, "chat", "text", "", "", "", "", String.valueOf(sent));
        // The report is handled asynchronously, so the status is polled rather than read once.
        assertTrue(AndroidHost.runUntil(() -> "25".equals(smsRow(sent, "status")[0])));
        // The other message keeps the status insertMessage gave it.
        assertEquals("12", smsRow(other, "status")[0]);

        // "406" of type "error": the sender is not in the group
        int group = id(SmsProviderHelp.insertMessage(ctx, "9001", "hi all", 0, 4, null, "groupchat", 2));
        AndroidHost.messagingEvent("1", "9001", me, "error", "text", "406", "", "", "", String.valueOf(group));
        assertTrue(AndroidHost.runUntil(() -> "25".equals(smsRow(group, "status")[0])));
        assertTrue(AndroidHost.runUntil(() -> ctx.getString(R.string.send_error_not_ingroup)
                .equals(ShadowToast.getTextOfLatestToast())));
    }
}
