/*
 * Tests MessageCache built from a one-row MatrixCursor shaped like the sms table. The checks cover
 * columns read by name, a zero date replaced by the load time and a missing column failing the
 * row. They also cover the box type deciding the outgoing, failed and sending states, and the
 * cached text being reset. Media and video bodies load a bitmap, with sizes that show how pictures
 * are scaled down to the bubble.
 */
package com.valtanor.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One message row of the sms table as the message list shows it. */
@RunWith(RobolectricTestRunner.class)
public class MessageCacheTest {
    /**
     * Holds the pictures written by the tests and is removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    // _id first (read by index), the rest in another order than the constructor reads them.
    private static final String[] COLUMNS = {"_id", "thread_id", "date", "seen", "fileid", "service",
            "status", "body", "body_type", "number", "type", "person"};

    private static MatrixCursor row(String[] columns, int box, int bodyType, String body, long date) {
        MatrixCursor c = new MatrixCursor(columns);
        // Values line up by position with the columns given, so box lands in type and bodyType in
        // body_type, and seen holds 60.
        c.addRow(new Object[] {17, 4, date, 60, "F9", "svc", 1, body, bodyType, "8001", box, "Anna"});
        // The constructor reads the current row, so the cursor is moved to it first.
        c.moveToFirst();
        return c;
    }

    private MessageCache message(int box, int bodyType, String body) throws Exception {
        return new MessageCache(ctx, row(COLUMNS, box, bodyType, body, 1700000000000L));
    }

    private File png(String name, int w, int h) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a blank PNG of the requested size for the media tests to decode.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void rowIsReadByColumnName() throws Exception {
        MessageCache m = message(1, SmsUtil.BODY_TYPE_TEXT, "hello");
        assertEquals(17, m.mID);
        assertEquals(4, m.mThreadId);
        assertEquals(60, m.mPercent);
        assertEquals("F9", m.mFileId);
        assertEquals("svc", m.mSerice);
        assertEquals(1, m.mStatus);
        assertEquals("hello", m.mBody);
        assertEquals("8001", m.mNumber);
        assertEquals(1, m.mBoxId);
        assertEquals("Anna", m.mPerson);
        assertEquals(1700000000000L, m.mDate);
        // mTimestamp is the date formatted by SmsUtil for this context.
        assertEquals(SmsUtil.formatTimeStampString(ctx, 1700000000000L), m.mTimestamp);
        assertNull(m.mBitmap);
    }

    @Test
    public void zeroDateShowsTheTimeTheRowWasLoaded() throws Exception {
        long before = System.currentTimeMillis();
        MessageCache m = new MessageCache(ctx, row(COLUMNS, 1, 0, "hi", 0));
        assertTrue(m.mDate >= before && m.mDate <= System.currentTimeMillis());
    }

    @Test
    public void missingColumnFailsTheRow() {
        String[] noSeen = COLUMNS.clone();
        // Renaming seen makes the lookup by name fail, which must throw instead of reading a wrong
        // column.
        noSeen[3] = "other";
        assertThrows(RuntimeException.class, () -> new MessageCache(ctx, row(noSeen, 1, 0, "hi", 1)));
    }

    @Test
    public void boxTypeDecidesOutgoingSendingAndFailed() throws Exception {
        for (int box = 1; box <= 7; box++) {
            MessageCache m = message(box, 0, "x");
            // Boxes 2, 3 and 5 count as outgoing; only 5 is failed, so 2 and 3 are sending.
            boolean out = box == 2 || box == 3 || box == 5;
            assertEquals("box " + box, out, m.isOutgoingMessage());
            assertEquals("box " + box, box == 5, m.isFailedMessage());
            assertEquals("box " + box, out && box != 5, m.isSending());
        }
    }

    @Test
    public void cachedTextIsDroppedWhenSendingStateChanges() throws Exception {
        MessageCache sending = message(SmsUtil.SMS_TYPE_OUTBOX, 0, "x");
        // For an outbox message the first cached text is dropped and reads back null; the second
        // is kept.
        sending.setCachedFormattedMessage("a");
        assertNull(sending.getCachedFormattedMessage());
        sending.setCachedFormattedMessage("b");
        assertEquals("b", sending.getCachedFormattedMessage());

        MessageCache received = message(SmsUtil.SMS_TYPE_INBOX, 0, "x");
        received.setCachedFormattedMessage("c");
        assertEquals("c", received.getCachedFormattedMessage());
    }

    @Test
    public void landscapePictureIsScaledToTheBubble() throws Exception {
        // 2000x1000 against 200x150: factors round(10) and round(6.67) -> 10
        MessageCache m = message(1, SmsUtil.BODY_TYPE_MEDIA, png("wide.png", 2000, 1000).getPath());
        // 2000 / 10 = 200 and 1000 / 10 = 100.
        assertEquals(200, m.mBitmap.getWidth());
        assertEquals(100, m.mBitmap.getHeight());
    }

    @Test
    public void portraitPictureIsScaledWithTheBubbleTurned() throws Exception {
        // 900x1950 against 150x200: factors 6 and round(9.75) -> 10 (unturned it would be 13)
        MessageCache m = message(1, SmsUtil.BODY_TYPE_MEDIA, png("tall.png", 900, 1950).getPath());
        // 900 / 10 = 90 and 1950 / 10 = 195.
        assertEquals(90, m.mBitmap.getWidth());
        assertEquals(195, m.mBitmap.getHeight());
    }

    @Test
    public void videoShowsTheJpgBesideIt() throws Exception {
        // Only clip.jpg exists; clip.mp4 is never written, yet the bitmap comes from the jpg with
        // the same base name.
        png("clip.jpg", 40, 30);
        MessageCache m = message(1, SmsUtil.BODY_TYPE_VIDEO, new File(tmp.getRoot(), "clip.mp4").getPath());
        assertNotNull(m.mBitmap);
        assertEquals(40, m.mBitmap.getWidth());
    }

    @Test
    public void videoBodyWithoutExtensionFailsTheRow() {
        // A body with no dot has no extension to replace, so building the jpg path throws.
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> message(1, SmsUtil.BODY_TYPE_VIDEO, "noextension"));
    }
}
