/*
 * Robolectric tests of DownloadManager downloading from a LocalHttpServer. Each test makes 300000
 * fixed pseudo-random bytes and serves them with stallingFile. The response stops after 120000
 * bytes until the shared gate opens, so a test can pause while a download is part way. A
 * Listener's latches let the test thread wait for callbacks that arrive on the manager's threads.
 * freshDao() reads the DOWNLOAD rows through a new session to see what the manager saved.
 */
package com.valtanor.httpclient.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.httpclient.database.DataBaseManager;
import com.valtanor.httpclient.database.DaoSession;
import com.valtanor.httpclient.database.DownloadDBEntity;
import com.valtanor.httpclient.database.DownloadDao;
import com.valtanor.httpclient.database.UploadDBEntity;
import com.valtanor.httpclient.database.UploadDao;
import com.valtanor.httpclient.upload.UploadManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fetching a received file (J10/J11): DownloadManager gives the download its DOWNLOAD row before it
 * starts, pause stops it with its progress saved, resume asks the server for the rest (RANGE) and
 * the finished download removes its row. Deleting a conversation drops the transfer rows (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {

    /**
     * Larger than the 120000-byte stall point, so a pause lands with part of the file written.
     */
    private static final int SIZE = 300_000;

    private LocalHttpServer server;
    private Context context;
    private String saveDir;
    private byte[] content;
    /**
     * One gate for the whole test; opening it releases every stalled response at once.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    /** Records the callbacks of one listener (they arrive on the pool thread). */
    static class Listener implements DownloadTaskListener {
        /**
         * progressed opens at the first progress callback. finished opens at the first pause,
         * cancel, completion or error.
         */
        final CountDownLatch progressed = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * A counter rather than a flag, so a second completion would show.
         */
        final AtomicInteger completed = new AtomicInteger();
        volatile boolean paused;
        volatile Integer error;
        volatile String fileName;

        @Override public void onPrepare(DownloadTask t) { }
        @Override public void onStart(DownloadTask t) { }
        @Override public void onDownloading(DownloadTask t) { progressed.countDown(); }
        @Override public void onPause(DownloadTask t) { paused = true; finished.countDown(); }
        @Override public void onCancel(DownloadTask t) { finished.countDown(); }
        @Override public void onCompleted(DownloadTask t) {
            fileName = t.getFileName();
            completed.incrementAndGet();
            finished.countDown();
        }
        @Override public void onError(DownloadTask t, int code) { error = code; finished.countDown(); }

        void await(CountDownLatch latch) throws InterruptedException {
            // Fails the test after 20 s without the callback, rather than hanging.
            assertTrue("no callback", latch.await(20, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "MDS");
        dir.mkdirs();
        // The trailing "/" matters because the tests join file names straight onto it.
        saveDir = dir.getPath() + "/";
        content = new byte[SIZE];
        // Seed 7 gives the same bytes each run; the checks compare whole files with this array.
        new Random(7).nextBytes(content);
        server = new LocalHttpServer(0);
        server.route("/files/clip.mp4", LocalHttpServer.stallingFile(content, 120_000, gate));
    }

    @After
    public void tearDown() {
        // Opening the gate before stopping ends any response still stalled in stallingFile,
        // instead of leaving it up to 20 s.
        gate.countDown();
        server.stop();
    }

    @Test
    public void aPausedDownloadKeepsItsProgressAndResumeFetchesOnlyTheRest() throws Exception {
        // a file of that name is already there: the download takes a free name and leaves it alone
        Files.write(new File(saveDir + "clip.mp4").toPath(), "older".getBytes());
        DownloadManager manager = DownloadManager.getInstance(context);
        Listener first = new Listener();
        manager.addDownloadTask(new DownloadTask.Builder().setFileId("dl-1").setFileName("clip.mp4")
                .setUrl(server.base() + "/files/clip.mp4").setSavePath(saveDir).setSenderId("peer01").build(), first);
        // The row must exist as soon as addDownloadTask returns, before any bytes arrive.
        assertNotNull("row before the download runs", freshDao().load("dl-1"));

        first.await(first.progressed);
        // The pause comes while the response is stalled at 120000 bytes, and the gate opens only
        // afterwards. The stalled answer then goes on and the task can stop on its pause.
        manager.pause("dl-1");
        gate.countDown();
        first.await(first.finished);
        assertTrue(first.paused);

        DownloadDBEntity row = freshDao().load("dl-1");
        assertEquals(Integer.valueOf(DownloadStatus.DOWNLOAD_STATUS_PAUSE), row.getDownloadStatus());
        // clip.mp4 already exists, so the download saves as "clip(1).mp4" and the older file keeps
        // "older".
        assertEquals("clip(1).mp4", row.getFileName());
        assertEquals(Long.valueOf(SIZE), row.getToolSize());
        long done = row.getCompletedSize();
        // Completed must lie strictly between 0 and 300000 and match the bytes on disk, so resume
        // can start from that offset.
        assertTrue("paused part way: " + done, done > 0 && done < SIZE);
        assertEquals(done, new File(saveDir + "clip(1).mp4").length());
        assertEquals("older", new String(Files.readAllBytes(new File(saveDir + "clip.mp4").toPath())));

        Listener second = new Listener();
        // Resume takes a new listener; the first one gets no completion, as checked below.
        manager.resume("dl-1", second);
        second.await(second.finished);

        assertNull(second.error);
        assertEquals(1, second.completed.get());
        assertEquals(0, first.completed.get());
        assertEquals("clip(1).mp4", second.fileName);
        List<LocalHttpServer.Recorded> asked = server.requestsTo("/files/clip.mp4");
        assertEquals(2, asked.size());
        // The first request already says "bytes=0-", which stallingFile treats as a full answer.
        assertEquals("bytes=0-", asked.get(0).headers.getFirst("RANGE"));
        // The second request asks from the saved offset and gets a 206 with only the rest.
        assertEquals("bytes=" + done + "-", asked.get(1).headers.getFirst("RANGE"));
        assertArrayEquals(content, Files.readAllBytes(new File(saveDir + "clip(1).mp4").toPath()));
        // The finished download removes its row, so the resume below finds nothing to restart.
        assertNull(freshDao().load("dl-1"));
        // resuming a finished download does nothing
        manager.resume("dl-1", new Listener());
        // Without a callback to wait for, a short sleep gives a wrongly started resume time to
        // send a request.
        Thread.sleep(200);
        assertEquals(2, server.requestsTo("/files/clip.mp4").size());
    }

    @Test
    public void aRefusedDownloadReportsTheStatusKeepsItsRowAndResumeRetriesIt() throws Exception {
        // The gate opens first so nothing stalls; the path has no route yet and gets a 404.
        gate.countDown();
        DownloadManager manager = DownloadManager.getInstance(context);
        Listener first = new Listener();
        String url = server.base() + "/files/later.bin";
        manager.addDownloadTask(new DownloadTask.Builder().setFileId("dl-2").setFileName("later.bin")
                .setUrl(url).setSavePath(saveDir).setSenderId("peer02").build(), first);
        first.await(first.finished);

        // The error code passed to onError is the HTTP status.
        assertEquals(Integer.valueOf(404), first.error);
        // onError comes before the task writes its final status
        DownloadDBEntity row = freshDao().load("dl-2");
        // The status is polled for up to 20 s, with a new session each time, until it reads ERROR.
        for (long end = System.currentTimeMillis() + 20000;
                row.getDownloadStatus() != DownloadStatus.DOWNLOAD_STATUS_ERROR && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            row = freshDao().load("dl-2");
        }
        assertEquals(Integer.valueOf(DownloadStatus.DOWNLOAD_STATUS_ERROR), row.getDownloadStatus());
        assertEquals(Long.valueOf(0), row.getCompletedSize());

        // The path now serves the file, and resume retries it. Since nothing was saved (0
        // completed), the request asks from 0 and gets the full answer.
        server.route("/files/later.bin", LocalHttpServer.stallingFile(content, 120_000, gate));
        Listener second = new Listener();
        manager.resume("dl-2", second);
        second.await(second.finished);
        assertNull(second.error);
        assertEquals("later.bin", second.fileName);
        assertArrayEquals(content, Files.readAllBytes(new File(saveDir + "later.bin").toPath()));
        assertNull(freshDao().load("dl-2"));
    }

    @Test
    public void aDownloadWithoutAContentLengthCompletesWholeAlsoAfterAPause() throws Exception {
        // rest answers every request except "bytes=0-", which means the resumed ranged request.
        LocalHttpServer.Route rest = LocalHttpServer.stallingFile(content, 120_000, gate);
        server.route("/files/live.mp4", (r, ex) -> {
            if (!"bytes=0-".equals(r.headers.getFirst("RANGE"))) {
                rest.answer(r, ex);
                return;
            }
            // A length of 0 makes the JDK server send the body chunked, with no Content-Length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(content, 0, 120_000);
            ex.getResponseBody().flush();
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.getResponseBody().write(content, 120_000, SIZE - 120_000);
        });
        DownloadManager manager = DownloadManager.getInstance(context);
        Listener first = new Listener();
        manager.addDownloadTask(new DownloadTask.Builder().setFileId("dl-3").setFileName("live.mp4")
                .setUrl(server.base() + "/files/live.mp4").setSavePath(saveDir).setSenderId("peer03").build(), first);
        first.await(first.progressed);
        manager.pause("dl-3");
        gate.countDown();
        first.await(first.finished);
        assertTrue(first.paused);

        Listener second = new Listener();
        manager.resume("dl-3", second);
        second.await(second.finished);
        assertNull(second.error);
        assertEquals(1, second.completed.get());
        // "bytes=[1-9]\d*-" requires a positive offset without leading zeros, so the resume did
        // not start over from 0.
        assertTrue(server.requestsTo("/files/live.mp4").get(1).headers.getFirst("RANGE").matches("bytes=[1-9]\\d*-"));
        assertArrayEquals(content, Files.readAllBytes(new File(saveDir + "live.mp4").toPath()));

        Listener whole = new Listener();
        // The gate is open now, so this new download of the same path gets the chunked answer in
        // one go and must still save the whole file.
        manager.addDownloadTask(new DownloadTask.Builder().setFileId("dl-4").setFileName("whole.mp4")
                .setUrl(server.base() + "/files/live.mp4").setSavePath(saveDir).setSenderId("peer04").build(), whole);
        whole.await(whole.finished);
        assertNull(whole.error);
        assertEquals(1, whole.completed.get());
        assertArrayEquals(content, Files.readAllBytes(new File(saveDir + "whole.mp4").toPath()));
        assertNull(freshDao().load("dl-4"));
    }

    @Test
    public void deletingAConversationDropsTheTransferRowsOfThatNumberOnly() {
        DownloadManager.getInstance(context);
        UploadManager.getInstance(context);
        DaoSession session = DataBaseManager.getInstance(context).getDaoMaster().newSession();
        DownloadDao downloads = session.getDownloadDao();
        UploadDao uploads = session.getUploadDao();
        // Two downloads and two uploads: d-a and u-a name peer09 where the delete looks. u-b holds
        // peer09 only in an earlier field and must survive.
        downloads.insertOrReplace(new DownloadDBEntity("d-a", 10L, 5L, "u", saveDir, "a.jpg", "peer09", 6));
        downloads.insertOrReplace(new DownloadDBEntity("d-b", 10L, 5L, "u", saveDir, "b.jpg", "peer10", 6));
        uploads.insertOrReplace(new UploadDBEntity("u-a", 3, 2, "http://127.0.0.1", "/x/a.jpg", "me", "peer09", 6));
        uploads.insertOrReplace(new UploadDBEntity("u-b", 3, 2, "http://127.0.0.1", "/x/b.jpg", "peer09", "peer10", 6));

        // Only rows whose number field is peer09 go: d-a and u-a, but not u-b, which names peer09
        // elsewhere.
        DataBaseManager.deleteByNumber("peer09");

        // A new session reads the tables themselves rather than entities cached by the earlier
        // session.
        DaoSession fresh = DataBaseManager.getInstance(context).getDaoMaster().newSession();
        assertNull(fresh.getDownloadDao().load("d-a"));
        assertNotNull(fresh.getDownloadDao().load("d-b"));
        assertNull(fresh.getUploadDao().load("u-a"));
        assertNotNull(fresh.getUploadDao().load("u-b"));
        // the manager no longer resumes a deleted download
        assertFalse(resumeStarts("d-a"));
    }

    private boolean resumeStarts(String id) {
        // True if any final callback arrives within 500 ms. An interrupt also counts as started,
        // so the assertFalse above fails rather than passes.
        Listener l = new Listener();
        DownloadManager.getInstance(context).resume(id, l);
        try {
            return l.finished.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return true;
        }
    }

    /**
     * Each call opens a new session.
     */
    private DownloadDao freshDao() {
        // a new session reads the table itself, not the manager's cached entities
        return DataBaseManager.getInstance(context).getDaoMaster().newSession().getDownloadDao();
    }
}
