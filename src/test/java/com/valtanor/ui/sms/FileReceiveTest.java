package com.valtanor.ui.sms;

import static com.valtanor.ui.sms.ChatHost.ALICE;
import static com.valtanor.ui.sms.ChatHost.count;
import static com.valtanor.ui.sms.ChatHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtanor.AndroidHost;
import com.valtanor.R;
import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.sms.SmsProviderHelp;
import com.valtanor.ui.sms.http.view.CommonBaseView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Files other people send over HTTP: the far side announces a file with its download
 * URL on the local file server; a picture downloads at once, a video shows its first frame and
 * downloads when played, a file when asked; a download can be paused, resumed and cancelled
 * from its bubble. Downloads land where the program puts them, /sdcard/MDS/.
 */
@RunWith(RobolectricTestRunner.class)
public class FileReceiveTest {
    private static final String SAVE = "/sdcard/MDS/";
    private ChatHost host;
    /**
     * Base 36 of nanoTime, e.g. 1000000 gives "lfls". It keeps names unique in the shared SAVE
     * directory across runs.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);
    private final List<File> made = new ArrayList<>();
    /**
     * Released mid-test so the paused report's stalled first response can end.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Released only in tearDown, so the log download is still running when it is cancelled.
     */
    private final CountDownLatch never = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        host = new ChatHost();
    }

    @After
    public void tearDown() {
        // Opening both latches here keeps no server handler blocked after the test.
        gate.countDown();
        never.countDown();
        host.stop();
        for (File f : made) {
            f.delete();
        }
    }

    private String serve(String name, byte[] content) {
        // Recorded for deletion, expecting the download to be saved under the same name.
        made.add(new File(SAVE + name));
        host.server.route("/files/" + name, (r, ex) -> {
            // The length is announced, so the client sees the full size.
            ex.sendResponseHeaders(200, content.length);
            ex.getResponseBody().write(content);
        });
        return host.server.base() + "/files/" + name;
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeded with n, so a given length always yields the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }

    /** status and body of the message with this file id */
    private static String row(String fileId) {
        try (Cursor c = AndroidHost.app().getContentResolver().query(SmsProviderHelp.CONTENT_URI_SMS,
                new String[] {"status", "body"}, "fileid = ?", new String[] {fileId}, null)) {
            // Null when no message has this file id, which is how a cancelled message shows it is
            // gone.
            return c.moveToFirst() ? c.getInt(0) + " " + c.getString(1) : null;
        }
    }

    private void openAlice(int messages) throws Exception {
        host.open("Alice");
        waitFor(() -> host.rows().size() == messages);
    }

    /** The body view (PicView, FileView, VideoView) of the message at position, or null while the list reloads. */
    private CommonBaseView bodyAt(int position) {
        // While the list reloads the adapter can be shorter; return null instead of failing.
        if (host.list().getAdapter().getCount() <= position) {
            return null;
        }
        ViewGroup body = host.row(position).findViewById(R.id.message_receive_body);
        return (CommonBaseView) body.getChildAt(0);
    }

    /** The body view of the message at position, once the list shows it. */
    private CommonBaseView bubble(int position) throws Exception {
        waitFor(() -> bodyAt(position) != null);
        return bodyAt(position);
    }

    /** Whether the list shows the message at position with this status. */
    private boolean shows(int position, int status) {
        CommonBaseView bubble = bodyAt(position);
        // Checks the bound view's data, so a pass means the list has redrawn, not just that the
        // database changed.
        return bubble != null && bubble.mData.mStatus == status;
    }

    @Test
    public void aPictureDownloadsAtOnceAVideoWhenPlayedAndAFileWhenAsked() throws Exception {
        host.start();
        byte[] picture = png(64, 48);
        byte[] video = bytes(150_000);
        byte[] document = bytes(70_000);
        String clip = "Clip" + tag;
        ChatHost.file(ALICE, "f-pic", "beach" + tag + ".png", serve("beach" + tag + ".png", picture));
        // Once downloaded, status is 22 and the body holds the saved path.
        waitFor(() -> ("22 " + SAVE + "beach" + tag + ".png").equals(row("f-pic")));
        assertArrayEquals(picture, Files.readAllBytes(new File(SAVE + "beach" + tag + ".png").toPath()));

        // a video: only its first frame (the same path with .jpg) comes now
        String videoUrl = serve(clip + ".mp4", video);
        // The first frame is fetched from the video's URL with .jpg in place of .mp4.
        serve(clip + ".jpg", png(32, 24));
        ChatHost.file(ALICE, "f-vid", clip + ".mp4", videoUrl);
        // A video waits at status 30 with no request for the .mp4 itself.
        waitFor(() -> ("30 " + SAVE + clip + ".mp4").equals(row("f-vid")));
        assertTrue(new File(SAVE + clip + ".jpg").exists());
        assertTrue(host.server.requestsTo("/files/" + clip + ".mp4").isEmpty());

        ChatHost.file(ALICE, "f-doc", "notes" + tag + ".txt", serve("notes" + tag + ".txt", document));
        // A plain file waits at status 24 until "Download" is tapped.
        waitFor(() -> ("24 " + SAVE + "notes" + tag + ".txt").equals(row("f-doc")));
        openAlice(3);

        // the picture shows, the video its first frame with a play button, the file "Download"
        ImageView shown = bubble(0).findViewById(R.id.iv_message_body);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        // Width 64 is the sent picture's width.
        assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        View frame = bubble(1);
        assertTrue(frame.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) frame.getBackground()).getBitmap() != null);
        assertEquals("notes" + tag + ".txt", ((TextView) bubble(2).findViewById(R.id.tv_message_body)).getText().toString());
        TextView down = bubble(2).findViewById(R.id.tv_message_down);
        assertEquals(AndroidHost.app().getString(R.string.message_down), down.getText().toString());

        // play: the whole video downloads
        bubble(1).findViewById(R.id.play).performClick();
        waitFor(() -> ("22 " + SAVE + clip + ".mp4").equals(row("f-vid")));
        assertArrayEquals(video, Files.readAllBytes(new File(SAVE + clip + ".mp4").toPath()));

        // "Download", then "Open" hands the file to the file manager
        down.performClick();
        // Wait on the bubble as well as the row, so the redrawn bubble shows "Open".
        waitFor(() -> ("22 " + SAVE + "notes" + tag + ".txt").equals(row("f-doc")) && shows(2, 22));
        assertArrayEquals(document, Files.readAllBytes(new File(SAVE + "notes" + tag + ".txt").toPath()));
        // Looked up again because the list redrew its views.
        TextView open = bubble(2).findViewById(R.id.tv_message_down);
        assertEquals(AndroidHost.app().getString(R.string.message_open), open.getText().toString());
        open.performClick();
        Intent explorer = host.nextStarted();
        assertEquals("com.valtanor.filemanager.action.FILE_EXPLORER", explorer.getAction());
        assertEquals(SAVE + "notes" + tag + ".txt", explorer.getStringExtra("WHOLEFILENAME"));
    }

    /** Sends the first 60000 bytes, then waits for the gate; a RANGE request gets the rest. */
    private void serveSlowly(String name, byte[] content, CountDownLatch gate) {
        made.add(new File(SAVE + name));
        host.server.route("/files/" + name, LocalHttpServer.stallingFile(content, 60_000, gate));
    }

    private void choose(int first) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(first).performClick();
        // Runs the work the dialog's click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadIsPausedResumedOrCancelledFromItsBubble() throws Exception {
        host.start();
        byte[] report = bytes(200_000);
        serveSlowly("report" + tag + ".pdf", report, gate);
        serveSlowly("log" + tag + ".zip", bytes(90_000), never);
        ChatHost.file(ALICE, "f-rep", "report" + tag + ".pdf", host.server.base() + "/files/report" + tag + ".pdf");
        ChatHost.file(ALICE, "f-log", "log" + tag + ".zip", host.server.base() + "/files/log" + tag + ".zip");
        // Both messages are stored before the chat opens, so it shows two rows.
        waitFor(() -> row("f-log") != null);
        openAlice(2);

        bubble(0).findViewById(R.id.tv_message_down).performClick();
        // Status 20 and exactly one request: the download has started and is held at the gate.
        waitFor(() -> shows(0, 20) && host.server.requestsTo("/files/report" + tag + ".pdf").size() == 1);
        // tap while downloading: "Pause download"
        bubble(0).performClick();
        TextView first = ShadowDialog.getLatestDialog().findViewById(R.id.tv_first);
        assertEquals(AndroidHost.app().getString(R.string.download_pause), first.getText().toString());
        // Pause is chosen while the first response is still held; the gate opens only afterwards.
        choose(R.id.fl_first);
        gate.countDown();
        waitFor(() -> row("f-rep").startsWith("21 ") && shows(0, 21));
        long part = new File(SAVE + "report" + tag + ".pdf").length();
        assertTrue("paused part way: " + part, part > 0 && part < report.length);

        // tap while paused: "Continue download" fetches the rest
        bubble(0).performClick();
        first = ShadowDialog.getLatestDialog().findViewById(R.id.tv_first);
        assertEquals(AndroidHost.app().getString(R.string.download_continue), first.getText().toString());
        choose(R.id.fl_first);
        waitFor(() -> ("22 " + SAVE + "report" + tag + ".pdf").equals(row("f-rep")));
        // The resume asks only from the bytes already saved (e.g. part 60000 gives
        // "bytes=60000-"), so it appends rather than restarting.
        assertEquals("bytes=" + part + "-", host.server.requestsTo("/files/report" + tag + ".pdf").get(1).headers.getFirst("RANGE"));
        assertArrayEquals(report, Files.readAllBytes(new File(SAVE + "report" + tag + ".pdf").toPath()));

        // the other file, cancelled while it downloads: its message goes, the thread keeps the rest
        bubble(1).findViewById(R.id.tv_message_down).performClick();
        waitFor(() -> shows(1, 20) && host.server.requestsTo("/files/log" + tag + ".zip").size() == 1);
        bubble(1).performClick();
        assertEquals(AndroidHost.app().getString(R.string.download_cancel),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_second)).getText().toString());
        // The second option cancels; the log's response never gets past its gate, so it is
        // cancelled mid-download.
        choose(R.id.fl_second);
        // The cancelled message's row is deleted; the report's message stays.
        waitFor(() -> row("f-log") == null && host.rows().size() == 1);
        assertEquals(1, count("sms", "number = ?", ALICE));
    }
}
