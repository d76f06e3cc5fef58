/*
 * Tests the whole chunked upload path against a local HTTP server with three routes. The
 * receiveChunks route stores each multipart chunk under its fileId and chunk number. The
 * checkChunk route answers isExist 1 only for a stored chunk of the posted size. The mergeChunks
 * route joins chunks 1..n and replies with a url. The handlers write into maps shared with the
 * tests, which read them only after awaitDone has seen a callback. refuseCheckOfChunk makes one
 * check fail once, and rowAtMerge captures the database row as merge arrives. setUp writes the
 * settings before starting the services, and only then points the core's HTTP port at the server.
 */
package com.valtanor.httpclient.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.valtanor.AndroidHost;
import com.valtanor.httpclient.LocalHttpServer;
import com.valtanor.httpclient.database.DataBaseManager;
import com.valtanor.httpclient.database.UploadDBEntity;
import com.valtanor.httpclient.database.UploadDao;
import com.valtanor.httpclient.download.DownloadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sending a file to the file server (J6): 1 MiB chunks posted as multipart, each confirmed by
 * checkChunk, then mergeChunks; the UPLOAD row tracks the next chunk so an upload resumes.
 * The server listens where UploadTask sends: 127.0.0.1 (the settings) at the HTTP port the core
 * hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChunkedUploadTest {

    /**
     * Sizes in the tests are built from this so the chunk counts follow, e.g. 2 * MIB + MIB / 2
     * gives chunks of 1 MiB, 1 MiB and 0.5 MiB.
     */
    private static final int MIB = 1024 * 1024;

    private LocalHttpServer server;
    private Context context;
    /** fileId -> chunk number -> bytes the server stored */
    private final Map<String, Map<Integer, byte[]>> stored = new ConcurrentHashMap<>();
    /**
     * fileId -> chunks 1..n joined in order at merge time, compared byte for byte with the file
     * that was written.
     */
    private final Map<String, byte[]> merged = new ConcurrentHashMap<>();
    /**
     * Form fields of merge requests; putAll keeps adding across uploads, so a later request
     * overwrites keys of the same name.
     */
    private final Map<String, String> mergeForm = new ConcurrentHashMap<>();
    /**
     * fileId -> filename attribute of the last file part posted for it, which should be the base
     * name, not the full path.
     */
    private final Map<String, String> fileNames = new ConcurrentHashMap<>();
    /**
     * The row is loaded from the database while the merge request is being handled, so a test can
     * see its state before the upload finishes and removes it.
     */
    private final AtomicReference<UploadDBEntity> rowAtMerge = new AtomicReference<>();
    /**
     * -1 means no check is refused; setting a chunk number makes the next check of that chunk
     * answer 0 once, because compareAndSet puts it back to -1.
     */
    private final AtomicInteger refuseCheckOfChunk = new AtomicInteger(-1);

    /** Records the callbacks of one upload (some arrive on the pool thread, some on the main looper). */
    static class Listener implements UploadTaskListener {
        /**
         * Volatile because these fields are written from callback threads and read by the polling
         * test thread.
         */
        volatile String url;
        volatile Integer error;
        /**
         * Stays -1 until the first progress callback.
         */
        volatile int lastPercent = -1;

        @Override public void onCancel(DownloadTask task) { }
        @Override public void onPrepare(DownloadTask task) { }
        @Override public void onStart(DownloadTask task) { }
        @Override public void onPause(UploadTask task) { }
        @Override public void onError(UploadTask task, int code) { error = code; }
        @Override public void onUploading(UploadTask task, int progress) { lastPercent = progress; }
        @Override public void onCompleted(UploadTask task, String downloadUrl) { url = downloadUrl; }

        /**
         * runUntil polls this, so either a completed url or an error code ends the wait.
         */
        boolean done() { return url != null || error != null; }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the program's start, its settings at 127.0.0.1; the core's HTTP port then points at
        // the local file server
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_ip", "127.0.0.1")
                .putString("key_port", "5080").commit();
        // Runs after the settings are committed, so they are already in place when the services
        // start.
        AndroidHost.runServices();
        // Port 0 leaves the choice of a free port to the system; server.port() supplies the one
        // chosen.
        server = new LocalHttpServer(0);
        LinphoneManager.getLc().setHttpPort(server.port());
        server.route("/mdcs/fileUploadController/receiveChunks", this::receiveChunk);
        server.route("/mdcs/fileUploadController/checkChunk", (r, ex) -> {
            Map<String, String> f = r.form();
            int chunk = Integer.parseInt(f.get("chunk"));
            // An unknown fileId falls back to an empty map, so got is null and the answer is 0
            // instead of a NullPointerException.
            byte[] got = stored.getOrDefault(f.get("fileId"), Map.of()).get(chunk);
            // Because && short-circuits, compareAndSet runs only for a stored chunk of the right
            // size. Example: with 2 set, the first check of chunk 2 answers 0 and resets the
            // value; the next check of chunk 2 answers 1.
            boolean ok = got != null && got.length == Long.parseLong(f.get("chunkSize"))
                    && !refuseCheckOfChunk.compareAndSet(chunk, -1);
            LocalHttpServer.send(ex, 200, "{\"isExist\":\"" + (ok ? "1" : "0") + "\"}");
        });
        server.route("/mdcs/fileUploadController/mergeChunks", (r, ex) -> {
            Map<String, String> f = r.form();
            mergeForm.putAll(f);
            // A fresh session reads the row before the reply is sent, so the client has not yet
            // reacted to a merge result.
            rowAtMerge.set(freshDao().load(f.get("fileId")));
            Map<Integer, byte[]> chunks = stored.get(f.get("fileId"));
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // Chunks are keyed from 1, so walking 1..size() rebuilds the file in order; three
            // chunks join as 1, 2, 3.
            for (int i = 1; i <= chunks.size(); i++) {
                all.write(chunks.get(i));
            }
            merged.put(f.get("fileId"), all.toByteArray());
            // The url is /files/<fileId>/<fileName>, which the tests compare with the onCompleted
            // argument, e.g. /files/up-1/clip.mp4.
            LocalHttpServer.send(ex, 200, "{\"result\":\"1\",\"url\":\"/files/" + f.get("fileId") + "/"
                    + f.get("fileName") + "\"}");
        });
    }

    @After
    public void tearDown() {
        // The server stops before the services, each after its test.
        server.stop();
        AndroidHost.stopServices();
    }

    @Test
    public void aFileGoesUpInCheckedChunksAndIsMergedThenItsRowIsGone() throws Exception {
        byte[] content = randomBytes(2 * MIB + MIB / 2);
        File file = writeFile("clip.mp4", content);
        Listener listener = new Listener();

        // The task id up-1 is the fileId the server routes key on, as the stored and merged
        // lookups show.
        UploadManager.getInstance(context).addUploadTask(new UploadTask.Builder().setId("up-1")
                .setUrl("http://127.0.0.1").setFileAllPath(file.getPath()).setSenderId("me01")
                .setReceiverId("peer01").setListener(listener).build());
        awaitDone(listener);

        assertNull(listener.error);
        assertEquals("/files/up-1/clip.mp4", listener.url);
        assertEquals(100, listener.lastPercent);
        // three chunks, 1-based, each posted once with the file's base name and checked with its size
        assertEquals(3, server.requestsTo("/mdcs/fileUploadController/receiveChunks").size());
        assertEquals(1 * MIB, stored.get("up-1").get(1).length);
        assertEquals(MIB / 2, stored.get("up-1").get(3).length);
        assertEquals(3, server.requestsTo("/mdcs/fileUploadController/checkChunk").size());
        // Index 2 is the third check, for the last chunk, whose size is MIB / 2 = 524288.
        assertEquals(String.valueOf(MIB / 2),
                server.requestsTo("/mdcs/fileUploadController/checkChunk").get(2).form().get("chunkSize"));
        assertEquals("clip.mp4", fileNames.get("up-1"));
        assertArrayEquals(content, merged.get("up-1"));
        assertEquals("clip.mp4", mergeForm.get("fileName"));
        assertEquals("me01", mergeForm.get("senderId"));
        assertEquals("peer01", mergeForm.get("receiverId"));
        // while merging, the row said: 3 chunks, all sent (next chunk 4)
        assertEquals(Integer.valueOf(3), rowAtMerge.get().getChunks());
        // Chunk counts from 1, so after all 3 chunks the next chunk is 4.
        assertEquals(Integer.valueOf(4), rowAtMerge.get().getChunk());
        assertEquals(file.getPath(), rowAtMerge.get().getFileName());
        // A fresh session finds no row once the upload has completed.
        assertNull(freshDao().load("up-1"));
    }

    @Test
    public void aChunkTheServerDeniesStopsTheUploadAndResumeSendsOnlyTheRest() throws Exception {
        // 2 MiB plus 1000 bytes: chunks 1 and 2 are full, and chunk 3 holds 1000 bytes.
        byte[] content = randomBytes(2 * MIB + 1000);
        File file = writeFile("photo.jpg", content);
        // Only the first check of chunk 2 is refused, so the resumed run can succeed.
        refuseCheckOfChunk.set(2);
        Listener first = new Listener();
        UploadManager manager = UploadManager.getInstance(context);
        manager.addUploadTask(new UploadTask.Builder().setId("up-2").setUrl("http://127.0.0.1")
                .setFileAllPath(file.getPath()).setSenderId("me01").setReceiverId("peer02")
                .setListener(first).build());
        awaitDone(first);

        assertEquals(Integer.valueOf(UploadTaskListener.UPLOAD_ERROR_FILE_BLOCK_TRANSFER_FAILED), first.error);
        UploadDBEntity row = freshDao().load("up-2");
        assertNotNull(row);
        // The row keeps 2 as the next chunk, so resume starts from the chunk that was refused.
        assertEquals(Integer.valueOf(2), row.getChunk());
        assertEquals(Integer.valueOf(3), row.getChunks());
        assertEquals(Integer.valueOf(UploadStatus.UPLOAD_STATUS_ERROR), row.getUploadStatus());
        assertTrue(merged.isEmpty());

        Listener second = new Listener();
        manager.resume("up-2", second);
        awaitDone(second);

        assertNull(second.error);
        assertEquals("/files/up-2/photo.jpg", second.url);
        // Indexed by chunk number; slot 0 is never used since chunks start at 1.
        int[] posts = new int[4];
        for (LocalHttpServer.Recorded r : server.requestsTo("/mdcs/fileUploadController/receiveChunks")) {
            posts[chunkOf(r)]++;
        }
        // Chunk 1 posted once, chunk 2 twice (refused, then resent), and chunk 3 once in the
        // resumed run.
        assertArrayEquals(new int[] {0, 1, 2, 1}, posts);
        assertArrayEquals(content, merged.get("up-2"));
        assertNull(freshDao().load("up-2"));
    }

    @Test
    public void anUploadWhoseFileIsGoneOrThatTheServerWillNotMergeReportsAnError() throws Exception {
        UploadManager manager = UploadManager.getInstance(context);
        Listener gone = new Listener();
        // This path is never written, so the upload fails on opening the file before any merge
        // request.
        manager.addUploadTask(new UploadTask.Builder().setId("up-3").setUrl("http://127.0.0.1")
                .setFileAllPath(new File(context.getFilesDir(), "MDS/gone.jpg").getPath()).setSenderId("me01")
                .setReceiverId("peer03").setListener(gone).build());
        awaitDone(gone);

        assertEquals(Integer.valueOf(UploadTaskListener.UPLOAD_ERROR_FILE_OPEN_FAILED), gone.error);
        assertTrue(server.requestsTo("/mdcs/fileUploadController/mergeChunks").isEmpty());

        // Replacing the merge route makes the server answer result 0, which the upload must report
        // as a request failure.
        server.route("/mdcs/fileUploadController/mergeChunks", (r, ex) -> LocalHttpServer.send(ex, 200, "{\"result\":\"0\"}"));
        Listener refused = new Listener();
        manager.addUploadTask(new UploadTask.Builder().setId("up-4").setUrl("http://127.0.0.1")
                .setFileAllPath(writeFile("note.txt", randomBytes(1000)).getPath()).setSenderId("me01")
                .setReceiverId("peer04").setListener(refused).build());
        awaitDone(refused);

        assertEquals(Integer.valueOf(UploadTaskListener.UPLOAD_ERROR_REQUEST_FAILED), refused.error);
        assertNull(refused.url);
        // This single merge request is the one refused for up-4; up-3 sent none.
        assertEquals(1, server.requestsTo("/mdcs/fileUploadController/mergeChunks").size());
    }

    private void awaitDone(Listener listener) throws Exception {
        // After done is seen, idle lets callbacks still queued run before the assertions read
        // shared state.
        assertTrue("upload did not finish", AndroidHost.runUntil(listener::done));
        AndroidHost.idle();
    }

    private UploadDao freshDao() {
        // a new session reads the table itself, not the manager's cached entities
        return DataBaseManager.getInstance(context).getDaoMaster().newSession().getUploadDao();
    }

    private File writeFile(String name, byte[] content) throws IOException {
        File dir = new File(context.getFilesDir(), "MDS");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // Seeding with n makes the content of a given size the same on every run.
        new Random(n).nextBytes(b);
        return b;
    }

    private void receiveChunk(LocalHttpServer.Recorded r, HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = multipart(r);
        String fileId = new String(parts.get("fileId"), StandardCharsets.UTF_8);
        int chunk = Integer.parseInt(new String(parts.get("chunk"), StandardCharsets.UTF_8));
        // A resent chunk overwrites its earlier copy, so the merge uses the last bytes posted for
        // each number.
        stored.computeIfAbsent(fileId, k -> new ConcurrentHashMap<>()).put(chunk, parts.get("file"));
        fileNames.put(fileId, new String(parts.get("file.filename"), StandardCharsets.UTF_8));
        LocalHttpServer.send(ex, 200, "{}");
    }

    private static int chunkOf(LocalHttpServer.Recorded r) {
        return Integer.parseInt(new String(multipart(r).get("chunk"), StandardCharsets.UTF_8));
    }

    /** name -> content of each part of a multipart/form-data body (and name.filename -> a file part's name). */
    private static Map<String, byte[]> multipart(LocalHttpServer.Recorded r) {
        // The boundary is everything after boundary= in the header, as the client sends it.
        String type = r.headers.getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char and back, so binary chunk data survives the split
        // and getBytes unchanged.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delim = new String(delimiter, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        // The preamble and the closing "--" piece contain no blank line, so they are skipped
        // below.
        for (String part : body.split(java.util.regex.Pattern.quote(delim))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            // Group 1 is the part name; group 3, present only for a file part, is its filename.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("; name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
            m.find();
            String name = m.group(1);
            if (m.group(3) != null) {
                parts.put(name + ".filename", m.group(3).getBytes(StandardCharsets.ISO_8859_1));
            }
            String content = part.substring(headerEnd + 4, part.length() - 2); // drop the CRLF before the delimiter
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
